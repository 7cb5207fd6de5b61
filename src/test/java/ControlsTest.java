/*
 * Drives the shared sketch as a user would, through synthetic mouse and key events and direct
 * calls of its handlers. It then checks controller values, preview pixels, setting.txt and label
 * texts. Each test begins with SketchRunner.reset(), but the sketch is one object for the whole
 * run, so state that reset() leaves alone carries from test to test. Clicks go to the stub
 * controlP5, which calls the sketch method named like the controller under the point, so the
 * coordinates follow the sketch's layout.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The controls, used as a user uses them.
class ControlsTest {

	sketch_toycamera_21 s;
	/**
	 * A new empty folder for each test, holding the photos and preset files that test writes.
	 */
	@TempDir
	File dir;

	@BeforeEach
	void reset() throws Exception {
		s = SketchRunner.reset();
	}

	/**
	 * Drops a 300x200 gradient PNG, which makes the sketch build its preview, and returns a copy
	 * of the preview pixels so a later check compares against this moment even if the sketch
	 * refills the same array.
	 */
	int[] openPhoto() throws Exception {
		SketchRunner.drop(s, SketchRunner.photo(dir, "a.png", 300, 200));
		return s.previeweffimg.pixels.clone();
	}

	float value(String name) {
		return s.controlP5.controller(name).value();
	}

	void click(int x, int y) {
		SketchRunner.click(s, x, y, MouseEvent.BUTTON1);
	}

	/**
	 * Only KEY_PRESSED events reach the stub's text handling, and only the field holding focus
	 * takes the character; the stub clears focus at every press, so the field must be clicked
	 * first.
	 */
	void type(char c) {
		s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	void draggingASliderRecomputesThePreview() throws Exception {
		int[] before = openPhoto();
		// The stub slider maps the click's offset from its left edge over its width onto min..max,
		// so a click this far right is what yields a value above 200.
		click(365 + 270, 270 + 7); // Contrast
		assertTrue(value("slider_ctl6") > 200);
		assertFalse(Arrays.equals(before, s.previeweffimg.pixels));
	}

	@Test
	void presetsSetTheControls() throws Exception {
		// The first press opens the root entry of the list; the second hits a child, which calls
		// the sketch method named after it and closes the list.
		click(40, 45); // "preset" opens its list
		click(140, 44); // "High key"
		assertEquals(63, value("slider_ctl0"));
		assertEquals(230, value("slider_ctl7"));
		s.preset10(20);
		assertEquals(1, s.futamode);
		assertEquals(1, s.futadir);
		assertEquals(2, s.futatype);
		float[] before = { value("slider_ctl1"), value("slider_ctl2"), value("slider_ctl3") };
		// 18 is the control character Ctrl-R produces, R being the 18th letter; the check only
		// needs one of the three sliders to change.
		s.key = 18; // Ctrl-R
		s.keyPressed();
		assertFalse(Arrays.equals(before, new float[] { value("slider_ctl1"), value("slider_ctl2"), value("slider_ctl3") }));
	}

	@Test
	void blackAndWhiteHasItsOwnTab() throws Exception {
		click(368, 450); // "process B&W"
		assertEquals(6, value("radio"));
		assertEquals(false, SketchRunner.field(s.controlP5.tab("bwsettings"), "hidden"));
		s.bwpreset2();
		assertEquals(58.6f, value("slider_bw1"));
		SketchRunner.set(s, "slider_bw0", 50);
		assertEquals("TOTAL 120", SketchRunner.field(s.label_bwtotal, "text"));
	}

	@Test
	void coverOpenAddsALightLeak() throws Exception {
		int[] before = openPhoto();
		click(607, 366); // "cover open"
		assertEquals(1, s.futamode);
		assertFalse(Arrays.equals(before, s.previeweffimg.pixels));
	}

	@Test
	void optionsAreKeptWhenGoingBackToMain() throws Exception {
		click(50, 8); // "options"
		click(380, 98); // "save as jpeg"
		click(380, 165); // "resize"
		click(430, 165); // max size
		for (char c : "\b\b\b640".toCharArray()) type(c);
		// A press at y below 16 lands on the tab bar; the sketch hears of it only when that tab
		// has activateEvent set, and setting.txt must be written by then for the reads below.
		click(5, 8); // "main"
		Properties p = new Properties();
		p.load(Files.newInputStream(new File(s.sketchPath, "setting.txt").toPath()));
		assertEquals("1", p.getProperty("jpg"));
		assertEquals("1", p.getProperty("resize"));
		assertEquals("640", p.getProperty("maxsize"));
		SketchRunner.set(s, "radiojpg", 0);
		SketchRunner.set(s, "resize", 0);
		s.loadproperty();
		assertEquals(1, value("radiojpg"));
		assertEquals(1, value("resize"));
		assertEquals("640", s.editmaxsize.getText());
	}

	@Test
	void aWrongOrShortKeyLeavesTheDemo() throws Exception {
		s.editname.setValue("someone");
		for (String key : new String[] { "0123456789abcdef", "" }) {
			s.editserial.setValue(key);
			s.regist();
			assertEquals(0, s.regist);
			assertEquals("Status : DEMO", SketchRunner.field(s.label_regist, "text"));
		}
	}

	@Test
	void helpAndPurchaseOpenTheBrowser() throws Exception {
		// A fake gnome-open under target/bin appends each argument line it gets to opened.txt, so
		// the test reads which pages the sketch asked to open.
		File bin = new File("target/bin");
		bin.mkdirs();
		File log = new File(bin, "opened.txt");
		File launcher = new File(bin, "gnome-open");
		Files.writeString(launcher.toPath(), "#!/bin/sh\necho \"$@\" >> " + log.getAbsolutePath() + "\n");
		launcher.setExecutable(true);
		s.help();
		s.regist_web();
		// The launcher runs apart from the test, so this polls up to 100 times at 50 ms, about 5
		// s, until the second page shows up.
		for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("#buy")); i++) Thread.sleep(50);
		assertTrue(Files.readString(log.toPath()).contains("http://www.camera-app.example/\n"));
		assertTrue(Files.readString(log.toPath()).contains("http://www.camera-app.example/#buy"));
	}

	// right click, then the menu entry; the file dialog gets the file, or else the message is closed
	void presetMenu(String entry, File file, String message) throws Exception {
		SketchRunner.click(s, 700, 460, MouseEvent.BUTTON3);
		JMenuItem item = null;
		for (Window w : Window.getWindows()) {
			JPopupMenu menu = SketchRunner.find(w, JPopupMenu.class);
			if (menu != null && menu.isShowing()) {
				for (int i = 0; i < menu.getComponentCount(); i++) {
					if (((JMenuItem) menu.getComponent(i)).getText().equals(entry)) item = (JMenuItem) menu.getComponent(i);
				}
				menu.setVisible(false);
			}
		}
		String shown = null;
		CountDownLatch done = new CountDownLatch(1);
		JMenuItem chosen = item;
		// doClick() runs on the event thread and stays there while a modal dialog it opens is
		// shown, so the test thread polls and closes that dialog itself.
		EventQueue.invokeLater(() -> {
			chosen.doClick();
			done.countDown();
		});
		// Every 100 ms until the click returns, a showing file dialog is given file's folder and
		// name and then hidden, which ends it as if that file were chosen.
		while (!done.await(100, TimeUnit.MILLISECONDS)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) {
					((FileDialog) w).setDirectory(file.getParent());
					((FileDialog) w).setFile(file.getName());
					w.setVisible(false);
				}
				// A JDialog with a JOptionPane inside is a message box: its text is kept and the
				// box hidden; with no box, shown stays null, which callers pass when they expect
				// no message.
				JOptionPane pane = SketchRunner.find(w, JOptionPane.class);
				if (w instanceof JDialog && w.isShowing() && pane != null) {
					shown = (String) pane.getMessage();
					w.setVisible(false);
				}
			}
		}
		assertEquals(message, shown);
	}

	@Test
	void presetFilesKeepEverySetting() throws Exception {
		openPhoto();
		s.preset7(0);
		File preset = new File(dir, "p.txt");
		presetMenu("Save preset ...", preset, null);
		s.preset1(0);
		s.mouseReleased();
		int[] before = s.previeweffimg.pixels.clone();
		presetMenu("Load preset ...", preset, null);
		assertEquals(137, value("slider_ctl0"));
		assertEquals(89, value("slider_ctl2"));
		assertFalse(Arrays.equals(before, s.previeweffimg.pixels));
		Files.writeString(preset.toPath(), "slider_ctl0=abc\n");
		presetMenu("Load preset ...", preset, "load preset error");
	}
}
