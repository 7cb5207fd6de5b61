/*
 * Tests effect() one rule at a time. Before each test the nine slider_ctl controls are set to
 * neutral values. A small synthetic image then goes through effect(), and single pixels are
 * checked, within 3 where rounding matters. Settings go through controlP5 so the sketch's handlers
 * run as after a user's change.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PImage;

// The rules effect() rests on, each alone, with the other controls at values that leave a pixel as it is.
class EffectTest {

	sketch_toycamera_21 s;

	@BeforeEach
	void neutral() throws Exception {
		s = SketchRunner.reset();
		// Values for slider_ctl0 to slider_ctl8, in that order.
		float[] v = { 255, 0, 0, 0, 0, 0, 0, 255, 1 };
		for (int i = 0; i < v.length; i++) SketchRunner.set(s, "slider_ctl" + i, v[i]);
	}

	// the effected picture of a w x h one in the colour rgb, or in the colours rgb pixel by pixel
	PImage effect(int w, int h, int... rgb) {
		PImage src = new PImage(w, h);
		// One colour fills the whole image; several give one per pixel, and then at least w*h are
		// needed. Alpha is forced to opaque.
		for (int i = 0; i < w * h; i++) src.pixels[i] = 0xff000000 | rgb[rgb.length > 1 ? i : 0];
		PImage dest = new PImage(w, h);
		s.effect(src, dest);
		return dest;
	}

	int[] rgb(PImage img, int x, int y) {
		int c = img.pixels[x + y * img.width];
		return new int[] { (int) s.red(c), (int) s.green(c), (int) s.blue(c) };
	}

	@Test
	void blackAndWhiteMixesTheChannelsByTheirWeights() {
		SketchRunner.set(s, "radio", 6);
		SketchRunner.set(s, "slider_bw0", 30);
		SketchRunner.set(s, "slider_bw1", 60);
		SketchRunner.set(s, "slider_bw2", 10);
		int[] c = rgb(effect(4, 4, 0x64c832), 1, 1);
		assertEquals(c[0], c[1]);
		assertEquals(c[0], c[2]);
		assertEquals(155, c[0], 3); // 100 * 0.3 + 200 * 0.6 + 50 * 0.1
	}

	@Test
	void amountDarkensTheCornersAgainstTheCentre() {
		SketchRunner.set(s, "slider_ctl0", 0);
		SketchRunner.set(s, "slider_ctl1", 255);
		PImage img = effect(101, 101, 0x808080);
		assertEquals(128, rgb(img, 50, 50)[0], 3);
		assertTrue(rgb(img, 0, 0)[0] < 100);
		assertTrue(rgb(img, 100, 100)[2] < 100);
	}

	@Test
	void levelAboveOneBrightens() {
		SketchRunner.set(s, "slider_ctl8", 1.5f);
		assertTrue(rgb(effect(2, 2, 0x646464), 0, 0)[1] > 120);
	}

	@Test
	void hslGivesTheColourBack() {
		int[][] colours = { { 200, 50, 100 }, { 10, 240, 60 }, { 30, 60, 250 }, { 90, 90, 90 }, { 255, 255, 0 } };
		for (int[] c : colours) {
			float[] hsl = s.rgb2hsl(c[0], c[1], c[2]);
			int[] back = s.hsl2rgb(hsl[0], hsl[1], hsl[2]);
			for (int i = 0; i < 3; i++) assertEquals(c[i], back[i], 3);
		}
	}

	@Test
	void blurReachesEveryBorderPixelOfASmallImage() {
		SketchRunner.set(s, "slider_ctl0", 0);
		int w = 0xffffff;
		for (int blur : new int[] { 60, 200 }) {
			SketchRunner.set(s, "slider_ctl2", blur);
			// Only the top-left pixel is black; white must reach it and black must reach every
			// other listed pixel, the centre (index 4) left out, at both blur strengths.
			PImage img = effect(3, 3, 0, w, w, w, w, w, w, w, w);
			assertTrue(rgb(img, 0, 0)[0] > 100);
			for (int i : new int[] { 1, 2, 3, 5, 6, 7, 8 }) assertTrue(s.red(img.pixels[i]) < 254, "pixel " + i);
		}
	}
}
