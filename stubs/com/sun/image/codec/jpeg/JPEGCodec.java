// Stand-in for com.sun.image.codec.jpeg.JPEGCodec, gone from the JDK since Java 7: only what the
// sketch calls; the encoding is handed to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
