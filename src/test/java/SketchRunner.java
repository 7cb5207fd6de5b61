/*
 * Starts the sketch through PApplet.main in a given folder, waits for its window, and gives tests
 * helpers that act as a user: setting controls, clicking, dropping files, making photos, reading
 * private fields and finding nested components. sketch() keeps one instance for the whole run and
 * reset() returns it to the default preset and options; StartTest calls start() itself for a
 * sketch with its own setting.txt.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import dropP5.DropEvent;
import processing.core.PApplet;

// Starts the sketch as its main() does, and drives it as a user does.
class SketchRunner {

	static sketch_toycamera_21 shared;

	static sketch_toycamera_21 start(File folder) throws Exception {
		PApplet.main(new String[] { "--bgcolor=#ddd9d3", "--sketch-path=" + folder.getAbsolutePath(), "sketch_toycamera_21" });
		// Polls 600 times at 50 ms, about 30 s, for a frame whose first component is a sketch with
		// this exact path and at least one frame counted, so a sketch in another folder is never
		// returned.
		for (int i = 0; i < 600; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.getComponentCount() > 0 && f.getComponent(0) instanceof sketch_toycamera_21) {
					sketch_toycamera_21 s = (sketch_toycamera_21) f.getComponent(0);
					if (folder.getAbsolutePath().equals(s.sketchPath) && s.frameCount > 0) return s;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the sketch did not start");
	}

	// one sketch for the whole test run, in a new folder with no setting.txt
	static synchronized sketch_toycamera_21 sketch() throws Exception {
		if (shared == null) shared = start(Files.createTempDirectory("sketch").toFile());
		return shared;
	}

	// the shared sketch with the default preset and options
	static sketch_toycamera_21 reset() throws Exception {
		sketch_toycamera_21 s = sketch();
		s.preset12(0);
		for (String name : new String[] { "togglepola", "radiojpg", "resize" }) set(s, name, 0);
		return s;
	}

	/**
	 * Goes through the controller so the stub broadcasts the value to the sketch method of that
	 * name and to controlEvent, as a user's change would; sliders clamp and radios turn unknown
	 * values to -1 first.
	 */
	static void set(sketch_toycamera_21 s, String name, float v) {
		s.controlP5.controller(name).setValue(v);
	}

	static void click(Component c, int x, int y, int button) {
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		long now = System.currentTimeMillis();
		// Press and release share one time stamp; popupTrigger is true for any button but the left
		// one.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, button != MouseEvent.BUTTON1, button));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, button != MouseEvent.BUTTON1, button));
	}

	// a file dropped on the window
	static void drop(sketch_toycamera_21 s, File f) {
		DropTargetDropEvent e = new DropTargetDropEvent(s.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
		s.dropEvent(new DropEvent(f, e));
	}

	static File photo(File dir, String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			// Red grows with x and green with y, blue fixed at 120; for w = 300, x = 150 gives red
			// 150*255/300 = 127 by integer division.
			for (int x = 0; x < w; x++) img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 120);
		}
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return f;
	}

	// what a control shows, which its library keeps to itself
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// The search walks up the superclasses and rethrows only once Object itself lacks
				// the field.
				if (c == Object.class) throw e;
			}
		}
	}

	static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
