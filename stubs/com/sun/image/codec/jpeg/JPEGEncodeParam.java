// Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam (see JPEGCodec.java): the quality to encode at.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline) {
		// forceBaseline is ignored here. In the real codec, true keeps the quantization table
		// values in the baseline range.
		this.quality = quality;
	}
}
