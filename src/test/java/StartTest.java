/*
 * Starts a new sketch in each test's own folder, with setting.txt written first, checks window
 * size and controls, and disposes the frame at the end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The window, its controls and the settings of setting.txt in the sketch folder.
class StartTest {

	@TempDir
	File dir;

	sketch_toycamera_21 start(String settings) throws Exception {
		Files.writeString(new File(dir, "setting.txt").toPath(), settings);
		return SketchRunner.start(dir);
	}

	@Test
	void startsWithTheStoredSettings() throws Exception {
		sketch_toycamera_21 s = start("zoom=1.2\njpg=1\nresize=1\nmaxsize=800\n");
		// The width follows zoom: 730 * 1.2 = 876, and the zoom of 3 below gives 1095 = 730 * 1.5.
		assertEquals(876, s.width);
		assertEquals(571, s.height);
		assertEquals(s.title, s.frame.getTitle());
		assertEquals(1, s.controlP5.controller("radiojpg").value());
		assertEquals(1, s.controlP5.controller("resize").value());
		assertEquals("800", s.editmaxsize.getText());
		assertEquals(1.2f, s.controlP5.controller("slider_zoom").value());
		s.frame.dispose();
	}

	@Test
	void holdsTheZoomToAtMostOneAndAHalf() throws Exception {
		sketch_toycamera_21 s = start("zoom=3\n");
		assertEquals(1095, s.width);
		s.frame.dispose();
	}
}
