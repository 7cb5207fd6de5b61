/*
 * Checks the file side of the sketch: dropping files, saving the effected image under new names in
 * the chosen format and size, the pola frame, and copy and paste through the system clipboard.
 * Each test starts from SketchRunner.reset() with its photos in a fresh folder, and reads results
 * back with ImageIO or from the window title.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opening, saving, copying and pasting a photo.
class PhotoTest {

	sketch_toycamera_21 s;
	@TempDir
	File dir;

	@BeforeEach
	void reset() throws Exception {
		s = SketchRunner.reset();
	}

	@Test
	void dropOpensAPhotoAndNothingElse() throws Exception {
		File f = SketchRunner.photo(dir, "a.png", 600, 400);
		SketchRunner.drop(s, f);
		// A 600x400 photo gives a 300x200 preview, half on each side.
		assertEquals(300, s.previeweffimg.width);
		assertEquals(200, s.previeweffimg.height);
		assertTrue(s.frame.getTitle().endsWith(f.getAbsolutePath()));
		s.srcimg = null;
		File txt = new File(dir, "b.txt");
		Files.writeString(txt.toPath(), "no picture");
		SketchRunner.drop(s, txt);
		assertNull(s.srcimg);
	}

	@Test
	void saveWritesANewFileOfTheChosenTypeAndSize() throws Exception {
		SketchRunner.drop(s, SketchRunner.photo(dir, "a.png", 600, 400));
		s.savefile(0);
		// The second save finds a.png_effected.png taken and writes a.png_effected-001.png instead
		// of overwriting it.
		s.savefile(0);
		assertTrue(new File(dir, "a.png_effected.png").exists());
		BufferedImage png = ImageIO.read(new File(dir, "a.png_effected-001.png"));
		assertEquals(600, png.getWidth());
		// the demo mark brightens the bottom-right corner
		assertTrue((png.getRGB(599, 399) & 0xff) > (png.getRGB(430, 399) & 0xff) + 60);

		SketchRunner.set(s, "radiojpg", 1);
		s.savefile(0);
		assertEquals(400, ImageIO.read(new File(dir, "a.png_effected.jpg")).getHeight());
		SketchRunner.set(s, "resize", 1);
		s.editmaxsize.setValue("100");
		// With resize on and a maximum of 100, the 600-wide photo comes out 100 wide; as
		// a.png_effected.jpg exists, this one is named -001.
		s.savefile(0);
		assertEquals(100, ImageIO.read(new File(dir, "a.png_effected-001.jpg")).getWidth());
	}

	@Test
	void polaFrameGoesRoundTheSavedAndCopiedPhoto() throws Exception {
		SketchRunner.set(s, "togglepola", 1);
		SketchRunner.drop(s, SketchRunner.photo(dir, "a.png", 600, 400));
		assertEquals(217, s.previeweffimg.width);
		s.savefile(0);
		BufferedImage saved = ImageIO.read(new File(dir, "a.png_effected.png"));
		assertEquals(491, saved.getWidth());
		assertEquals(600, saved.getHeight());
		assertEquals(0xffffff, saved.getRGB(5, 5) & 0xffffff);
		assertTrue((saved.getRGB(245, 250) & 0xffffff) != 0xffffff);
		s.copy();
		s.paste();
		assertEquals(491, s.srcimg.width);
	}

	@Test
	void copyAndPasteGoThroughTheSystemClipboard() throws Exception {
		// With no source image, copy() reports at the end of the title instead of failing.
		s.srcimg = null;
		s.copy();
		assertTrue(s.frame.getTitle().endsWith("can not copy. image is empty."));
		SketchRunner.drop(s, SketchRunner.photo(dir, "a.png", 400, 300));
		s.copy();
		s.srcimg = null;
		s.paste();
		assertEquals(400, s.srcimg.width);
		// A successful paste puts the bare title back.
		assertEquals(s.title, s.frame.getTitle().trim());
		// a picture copied in another program comes as a byte raster
		BufferedImage other = new BufferedImage(50, 40, BufferedImage.TYPE_3BYTE_BGR);
		// Puts a 3-byte BGR image on the clipboard through the sketch's ImageSelection, so paste()
		// must read that raster as well as its own copies.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s.new ImageSelection(other), null);
		s.paste();
		assertEquals(50, s.srcimg.width);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("no picture"), null);
		s.paste();
		assertTrue(s.frame.getTitle().endsWith("can not paste."));
	}
}
