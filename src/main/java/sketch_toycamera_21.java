/*
 * Runs a Processing desktop sketch that gives a dropped or pasted photo a toy-camera film look,
 * then saves the result to disk or copies it to the clipboard. An image comes in through dropEvent
 * or paste, which keep the full picture and build a small preview pair. Control handlers only
 * raise the editing flag; mouseReleased then reruns effect on the preview. savefile and copy run
 * the same effect on a full-size, resized or pola-framed copy. effect snapshots the controls into
 * ctls and passes each pixel through these stages in order: lens, vignette and blur, grain,
 * contrast, process table, light leak, monochrome or desaturation, and gamma. The vals scratch
 * slots carry values between the stages. Settings live in a setting.txt properties file that setup
 * reads and store and stop write, and presets are either built-in methods or properties files
 * handled by a right-click menu.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.MultiList;
import controlP5.MultiListButton;
import controlP5.Radio;
import controlP5.Textfield;
import controlP5.Textlabel;

import dropP5.DropEvent;
import dropP5.DropP5;

import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Processing calls setup once, and after that it calls draw only when a handler calls redraw.
 * controlP5 and dropP5 call the public methods whose names match controllers, list items and drop
 * events. All of these share their state through the fields below.
 */
public class sketch_toycamera_21 extends PApplet {

	float[][] matrix2;
	PGraphics pg;
	PGraphics previewg;
	ControlP5 controlP5;
	DropP5 dropP5;

	PFont fontA;
	/**
	 * srcimg is the full-size input, and previewsrcimg and previeweffimg are the preview pair,
	 * which are always created together at one size. polaframe and grain are swapped for other
	 * files by effect, savefile and copy, which load the preview versions back when they finish.
	 */
	PImage srcimg, previeweffimg, previewsrcimg, logo, drop, demo, pola, polaframe, futa, lens, grain, xp;
	/**
	 * Absolute path of the current input, or empty after a paste. savefile opens a dialog when it
	 * is empty and names its outputs after it.
	 */
	String filename = "";
	String title = "Toycamera Analogcolor :";
	/**
	 * Dirty flag: control handlers set it, and mouseReleased or the load-preset menu reruns effect
	 * on the preview and clears it, so a whole drag costs one pass at release.
	 */
	int editing = 0;
	/**
	 * Becomes 1 only at the end of setup. Save, copy, paste and the B&W total label check it, so
	 * callbacks fired while controls are still being built do nothing.
	 */
	int loaded = 0;
	/**
	 * Scratch registers for effect's per-channel formulas, written with put and read with get.
	 * Slots 0–13 are reused for red, then green, then blue of each pixel.
	 */
	float vals[] = new float[100];

	Textfield editmaxsize;
	Textfield editname;
	Textfield editserial;
	/**
	 * Set to 1 by regist when the name and key match. While it is 0, effect stamps the demo image
	 * on outputs larger than 350 pixels, and the pola paths load the demo frames.
	 */
	int regist = 0;
	Textlabel label_regist, label_name, label_bwtotal;
	/**
	 * 1 while the pola frame toggle is on. It changes the preview crop, the draw layout and both
	 * the save and copy paths.
	 */
	int polamode = 0;
	/**
	 * 1 while the cover-open toggle is on; effect then screen-blends a tile of futaall.jpg over
	 * every pixel.
	 */
	int futamode = 0;
	/**
	 * futadir (0–3), futatype and futarot choose which 200x200 light-leak tile effect cuts and how
	 * it is flipped. keyPressed, togglefuta, presets and preset files set them.
	 */
	int futadir = 1;
	float futawoffset = 0;
	int futatype = 0;
	int futarot = 0; // 0:portrate 1:landscape

	MultiList presetlist, bwpresetlist;
	int default_window_width = 730;
	int default_window_height = 476;
	int default_previewsize = 300;
	float zoom = 1.0f;
	int bwsettings = 0;
	/**
	 * Evaluated while zoom is still 1.0, so setup computes it again after loadzoom.
	 */
	float previewsize = round(default_previewsize * zoom);


	/**
	 * Builds the window and every control in an order that the callbacks depend on, and loads
	 * settings and lookup tables last.
	 */
	public void setup()
	{	
		// Reads zoom from setting.txt before size(), so the window and all control positions scale
		// by it. The clamp keeps it inside the zoom slider's 0.8–1.5 range; for example a stored
		// 1.2 gives an 876x571 window and a 360-pixel preview.
		loadzoom();
		if (zoom > 1.5f) zoom = 1.5f;
		if (zoom < 0.8f) zoom = 0.8f;
		previewsize = round(default_previewsize * zoom);
		size(round(default_window_width * zoom), round(default_window_height * zoom));
		// Sets the channel range to 0–256, so every later red(), green(), blue() and color() call
		// works on that scale.
		colorMode(RGB, 1.0f * 256);
		background(128);
		noStroke();
		fill(0, 255, 255);
		int x=round(365 * zoom);

		ImageIcon   icon = new ImageIcon(loadBytes("16icon.gif"));

		frame.setIconImage(icon.getImage());
		setpopupmenu();
		// Because draw no longer repeats, every mouse and key handler ends with redraw to refresh
		// the screen.
		noLoop();  // optimize draw(), no animation.

		fontA           = loadFont("FranklinGothic-Medium-12.vlw");
		textFont(fontA, 12);
		dropP5          = new DropP5(this);
		controlP5 = new ControlP5(this);
		frame.setTitle(title);

		// yy is the row pitch and py the top of the slider column; slider rows sit at py + yy*row.
		int yy = round(35 * zoom);
		int py = round(60 * zoom);

		// controlP5 calls the sketch method of the same name on each change, so slider_ctl0..8
		// each have a handler that raises editing. These starting values match recall_preset, so
		// the default preset reproduces the startup state.
		controlP5.addSlider("slider_ctl0", 0, 255, 170, x, py + yy * 0, round(290 * zoom), round(14 * zoom)).setLabel("start");
		controlP5.addSlider("slider_ctl1", 0, 255, 100, x, py + yy * 1, round(290 * zoom), round(14 * zoom)).setLabel("Amount");
		controlP5.addSlider("slider_ctl2", 0, 255, 34, x, py + yy * 2, round(290 * zoom), round(14 * zoom)).setLabel("Blur");
		controlP5.addSlider("slider_ctl3", 0, 255, 85, x, py + yy * 3, round(290 * zoom), round(14 * zoom)).setLabel("Noize");
		controlP5.addSlider("slider_ctl4", 0, 255, 129, x, py + yy * 4, round(290 * zoom), round(14 * zoom)).setLabel("Dodge");
		// Color is the only signed slider; effect adds ctl5/12 to green and subtracts ctl5/4 from
		// blue.
		controlP5.addSlider("slider_ctl5", -127, 127, 0, x, py + yy * 5, round(290 * zoom), round(14 * zoom)).setLabel("Color");
		controlP5.addSlider("slider_ctl6", 0, 255, 000, x, py + yy * 6, round(290 * zoom), round(14 * zoom)).setLabel("Contrast");
		// X is placed in row 8 and LEVEL in row 7, so on screen LEVEL sits above X although its
		// index is higher. LEVEL's 0.1–1.9 float range is the gamma passed to setgamma.
		controlP5.addSlider("slider_ctl7", 0, 255, 255, x, py + yy * 8, round(290 * zoom), round(14 * zoom)).setLabel("X");
		controlP5.addSlider("slider_ctl8", 0.1f, 1.9f, 1.0f, x, py + yy * 7, round(290 * zoom), round(14 * zoom)).setLabel("LEVEL");

		// The radio value becomes type in effect. Values 0–5 pick a 768-entry block of xp1.png as
		// the process table, 5 also lowers saturation, and 6 mixes to monochrome.
		Radio r = controlP5.addRadio("radio", x, py + yy * 8 + round(22 * zoom), round(10 * zoom), round(10 * zoom), round(14 * zoom));
		r.add("process type1", 0);
		r.add("process type2", 1);
		r.add("process type3", 2);
		r.add("process type4", 3);
		r.add("process type5", 4);
		r.add("process e6c41", 5);
		r.add("process B&W", 6);
		// Starts on process type2, the same value recall_preset restores.
		controlP5.controller("radio").setValue(1.0f);

		// radiolens 0 skips the lens stage; 1 selects the second 768-entry block of lens.png.
		Radio rlens = controlP5.addRadio("radiolens", x + 120, py + yy * 8 + round(22 * zoom), round(10 * zoom), round(10 * zoom), round(14 * zoom));
		rlens.add("normal lens", 0);
		rlens.add("f.zuiko lens", 1);
		controlP5.controller("radiolens").setValue(0.0f);

		// Selecting an item calls the sketch method named like the item, so preset1..preset13,
		// presetbw and presetbwhi must stay in step with these names.
		presetlist = controlP5.addMultiList("myList", 30, round(39 * zoom), 100, round(14 * zoom));
		  presetlist.closeDelay=7;
		  

		  MultiListButton b = presetlist.add("preset", 1);
		  b.add("preset1", 11).setLabel("High key");
		  b.add("preset2", 12).setLabel("warm room");
		  b.add("preset3", 13).setLabel("randomize");
		  b.add("preset4", 14).setLabel("sunny day");
		  b.add("preset5", 15).setLabel("white room");
		  b.add("preset6", 16).setLabel("toy camera");
		  b.add("preset7", 17).setLabel("green pola");
		  b.add("preset8", 18).setLabel("blue pola");
		  b.add("preset9", 19).setLabel("yellow pola");
		  b.add("preset10", 20).setLabel("yellow pola2");
		  b.add("preset11", 21).setLabel("strong contrast");
		  // preset11, preset13 and preset12 share value 21; the method that runs is found by each
		  // item's name, not by this value.
		  b.add("preset13", 21).setLabel("fake lomo");
		  b.add("presetbw", 22).setLabel("B&W contrast");
		  b.add("presetbwhi", 23).setLabel("B&W Hi contrast");
		  b.add("preset12", 21).setLabel("default");
		// draw reads this toggle to show the effected preview (on) or the untouched one (off).
		controlP5.addToggle("preview", true, 30, round(60 * zoom) + previewsize + round(12 * zoom), round(20 * zoom), round(20 * zoom));
		// The savefile, copy and paste buttons sit under the preview; their positions derive from
		// previewsize, so they follow the zoom.
		controlP5.addButton("savefile", 50, round(30 + previewsize - round(80 * zoom) + 1), round(round(60 * zoom) + previewsize + round(12 * zoom)), round(80 * zoom), round(20 * zoom));
		controlP5.addButton("copy", 50, 30 + round(50 * zoom), round(round(60 * zoom) + previewsize + round(12 * zoom)), round(50 * zoom), round(20 * zoom));
		controlP5.addButton("paste", 50, 30 + round(110 * zoom), round(round(60 * zoom) + previewsize + round(12 * zoom)), round(50 * zoom), round(20 * zoom));
		logo = loadImage("logo.png");
		drop = loadImage("drop.png");
		demo = loadImage("demo.png");
		// xp1.png is the process lookup table; effect reads entry value + channel*256 + type*768
		// from its flat pixel array.
		xp = loadImage("xp1.png");

		// --------- SET COLOR
		controlP5.setColorBackground(color(60));
		// Colors here are given on the 0–256 scale set by colorMode.
		controlP5.setColorActive(color(2, 189, 211));
		controlP5.controller("radiolens").setColorForeground(color(71, 79, 20));
		controlP5.controller("radiolens").setColorActive(color(178, 216, 56));
		controlP5.controller("slider_ctl0").setColorForeground(color(204, 189, 20));
		controlP5.controller("slider_ctl1").setColorForeground(color(151, 196, 52));
		controlP5.controller("slider_ctl2").setColorForeground(color(81, 204, 94));
		controlP5.controller("slider_ctl3").setColorForeground(color(27, 204, 131));
		controlP5.controller("slider_ctl4").setColorForeground(color(6, 188, 153));
		controlP5.controller("slider_ctl5").setColorForeground(color(1, 163, 168));
		controlP5.controller("slider_ctl6").setColorForeground(color(0, 143, 178));
		controlP5.controller("slider_ctl8").setColorForeground(color(120, 120, 120));
		controlP5.controller("slider_ctl0").setColorActive(color(244.8f, 226.8f, 24));
		controlP5.controller("slider_ctl1").setColorActive(color(181.2f, 235.2f, 62.4f));
		controlP5.controller("slider_ctl2").setColorActive(color(97.2f, 244.8f, 112.8f));
		controlP5.controller("slider_ctl3").setColorActive(color(32.4f, 244.8f, 157.2f));
		controlP5.controller("slider_ctl4").setColorActive(color(7.2f, 225.6f, 183.6f));
		controlP5.controller("slider_ctl5").setColorActive(color(1.2f, 195.6f, 201.6f));
		controlP5.controller("slider_ctl6").setColorActive(color(0.0f, 171.6f, 213.6f));
		controlP5.controller("slider_ctl8").setColorActive(color(144, 144, 144));

		// activateEvent makes tab clicks arrive in controlEvent, which saves settings when the
		// main tab is chosen. The B&W tab stays hidden until mouseReleased sees process B&W
		// selected.
		controlP5.tab("settings").setColorForeground(0xffff0000);
		controlP5.tab("settings").setLabel("options");
		controlP5.tab("default").setLabel("main");
		controlP5.tab("default").activateEvent(true);
		controlP5.tab("settings").activateEvent(true);
		controlP5.tab("bwsettings").setLabel("B&W settings");
		controlP5.tab("bwsettings").activateEvent(true);
		controlP5.tab("bwsettings").hide();
		controlP5.addButton("help", 50, 220, 0, 26, 16).setColorBackground(color(30));  
		controlP5.controller("help").setLabel("help");
		controlP5.controller("help").setColorLabel(color(90));
		// The B&W list items call bwpreset1..bwpreset5 by name; those methods fill only the three
		// weight sliders.
		bwpresetlist = controlP5.addMultiList("bwList", x, py + yy * 3, 100, round(14 * zoom));
		bwpresetlist.moveTo("bwsettings");
		
		  bwpresetlist.closeDelay=7;
		  MultiListButton bb = bwpresetlist.add("b&W preset", 1);
		  bb.add("bwpreset1", 1).setLabel("default");
		  bb.add("bwpreset2", 2).setLabel("NTSC");
		  bb.add("bwpreset3", 3).setLabel("TRI-X");
		  bb.add("bwpreset4", 4).setLabel("Ilford FP4"); 
		  bb.add("bwpreset5", 5).setLabel("Agfapan 100");
		  
		// Shows the sum of the three B&W weights; the slider_bw handlers rewrite it, for example
		// 36+36+28 gives TOTAL 100.
		label_bwtotal = controlP5.addTextlabel("labelbwtotal", "TOTAL 100", x + round(290 * zoom), py + yy * 3 + 5);
		label_bwtotal.moveTo("bwsettings");

		// Weights are percentages from -150 to 150. effect divides them by 100 and sums r, g and b
		// with them under process B&W, so a total above 100 brightens the result and one below 100
		// darkens it.
		controlP5.addSlider("slider_bw0", -150, 150, 36, x, py + yy * 0, round(290 * zoom), round(14 * zoom)).setSliderMode(0);
		controlP5.controller("slider_bw0").moveTo("bwsettings");
		controlP5.controller("slider_bw0").setLabel("R (%)");
		controlP5.controller("slider_bw0").setColorForeground(color(199, 55, 31));
		controlP5.controller("slider_bw0").setColorActive(color(238.8f, 66, 37.2f));
		controlP5.addSlider("slider_bw1", -150, 150, 36, x, py + yy * 1, round(290 * zoom), round(14 * zoom)).setSliderMode(0);
		controlP5.controller("slider_bw1").moveTo("bwsettings");
		controlP5.controller("slider_bw1").setLabel("G (%)");
		controlP5.controller("slider_bw1").setColorForeground(color(148, 200, 35));
		controlP5.controller("slider_bw1").setColorActive(color(177.6f, 240, 42));
		controlP5.addSlider("slider_bw2", -150, 150, 28, x, py + yy * 2, round(290 * zoom), round(14 * zoom)).setSliderMode(0);
		controlP5.controller("slider_bw2").moveTo("bwsettings");
		controlP5.controller("slider_bw2").setLabel("B (%)");
		controlP5.controller("slider_bw2").setColorForeground(color(0, 177, 182));
		controlP5.controller("slider_bw2").setColorActive(color(0, 212.4f, 218.4f));

		// 0 saves PNG and 1 saves JPEG through savejpg; the value is stored as the jpg property.
		Radio rjpg = controlP5.addRadio("radiojpg", x + 10, 80);
		rjpg.add("save as png", 0);
		rjpg.add("save as jpeg", 1);
		controlP5.controller("radiojpg").moveTo("settings");
		controlP5.addTextlabel("label0", "File type >", x, 60).moveTo("settings");
		controlP5.addTextlabel("label1", "Resize image >", x, 140).moveTo("settings");
		// With resize on and a positive number in maxsize, savefile scales the longer side down to
		// that number; the pola paths use the same number as the frame height.
		controlP5.addToggle("resize", false, x + 10, 160, 10, 10).moveTo("settings");
		editmaxsize = controlP5.addTextfield("maxsize", x + 60, 160, 80, 20);
		editmaxsize.setValue("500");
		editmaxsize.setLabel("MAX SIZE ( PIXEL )");
		editmaxsize.moveTo("settings");
		// setAutoClear(false) keeps the typed text after Enter, so later getText calls still read
		// it.
		editmaxsize.setAutoClear(false);

		controlP5.addTextlabel("label2", "License Informations >", x, 220).moveTo("settings");
		editname = controlP5.addTextfield("name", x + 10, 260, 160, 20);
		editname.moveTo("settings");
		editname.setAutoClear(false);

		editserial = controlP5.addTextfield("License Key", x + 10, 300, 160, 20);
		editserial.moveTo("settings");
		editserial.setAutoClear(false);

		// The regist button calls regist(), which compares the key with an MD5 hash of the name.
		controlP5.addButton("regist", 50, x + 170 + 10, 300, 50, 20).moveTo("settings");
		label_regist = controlP5.addTextlabel("label3", "Status : DEMO", x + 10, 240);
		label_regist.moveTo("settings");
		label_regist.setColorValue(color(250, 60, 60));
		controlP5.addButton("regist_web", 50, x + 10 + 170, 220, 50, 20).moveTo("settings");
		controlP5.controller("regist_web").setLabel("purchase");
		controlP5.controller("regist_web").setColorBackground(color(255, 0, 132));
		// The zoom only takes effect on the next start, because setup reads it once. mouseReleased
		// stores the settings as soon as this slider differs from zoom.
		controlP5.addSlider("slider_zoom", .8f, 1.5f, 1.0f, x, 360, 180, 14).setSliderMode(0);
		controlP5.controller("slider_zoom").moveTo("settings");
		controlP5.controller("slider_zoom").setLabel("WINDOW ZOOM (restart to apply)");
		controlP5.controller("slider_zoom").setValue(zoom);

		// These toggles call togglepola and togglefuta on every change.
		controlP5.addToggle("togglepola", false, x + round(238 * zoom), py + yy * 8 + round(52 * zoom), round(10 * zoom), round(10 * zoom)).setLabel("pola Frame");
		controlP5.addToggle("togglefuta", false, x + round(238 * zoom), py + yy * 8 + round(22 * zoom), round(10 * zoom), round(10 * zoom)).setLabel("cover open");

		// Empty until regist succeeds, then shows the licensee name under the preview.
		label_name = controlP5.addTextlabel("labelname", "", 30, py + yy * 8 + round(100 * zoom));
		controlP5.controller("labelname").setColorValue(color(35));
		label_name.setValue("");

		// loadproperty writes into the radiojpg, resize, maxsize, name and key controls, so it
		// must follow their creation. maketaitable fills the tables that cnvtai reads, so it must
		// come before any image is processed. loaded flips to 1 only after both.
		loadproperty();
		maketaitable();
		loaded = 1;
		// The small preview frame and the small grain tile are the defaults that savefile, copy
		// and effect load back after swapping in other files.
		polaframe = loadImage("polaframe2.png");
		grain = loadImage("grain_1000_small.jpg");
	}


	/**
	 * Float 3x3 convolution. The centre pixel gets cv5 and neighbours C1–C9 (row-major, C5 being
	 * the centre) get their weights, then the sum is divided by dd. Pixels on the outer border are
	 * returned unchanged.
	 */
	public int cnvo(PImage src, int n, float cv1, float cv2, float cv3, float cv4, float cv5, float cv6, float cv7, float cv8, float cv9, float dd)
	{

		int pixz = src.pixels[n];
		float r = red(pixz) * cv5;
		float g = green(pixz) * cv5;
		float b = blue(pixz) * cv5;
		// n is a flat index, so x = n mod width and y = n div width; for example n=605 in a
		// 300-wide image is x=5, y=2.
		int x = (n % src.width);
		int y = floor(n / src.width);
		if (x != 0 && y != 0 && x != src.width - 1 && y != src.height - 1)
		{

			int ww = src.width;
			pixz = src.pixels[n - ww - 1]; // C1
			r = (r + red(pixz) * cv1);
			g = (g + green(pixz) * cv1);
			b = (b + blue(pixz) * cv1);
			pixz = src.pixels[n - ww];  // C2
			r = (r + red(pixz) * cv2);
			g = (g + green(pixz) * cv2);
			b = (b + blue(pixz) * cv2);
			pixz = src.pixels[n - ww + 1];  // C3
			r = (r + red(pixz) * cv3);
			g = (g + green(pixz) * cv3);
			b = (b + blue(pixz) * cv3);
			pixz = src.pixels[n - 1];       // C4
			r = (r + red(pixz) * cv4);
			g = (g + green(pixz) * cv4);
			b = (b + blue(pixz) * cv4);

			pixz = src.pixels[n + 1];       // C6
			r = (r + red(pixz) * cv6);
			g = (g + green(pixz) * cv6);
			b = (b + blue(pixz) * cv6);
			pixz = src.pixels[n + ww - 1];  // C7
			r = (r + red(pixz) * cv7);
			g = (g + green(pixz) * cv7);
			b = (b + blue(pixz) * cv7);
			pixz = src.pixels[n + ww];      // C8
			r = (r + red(pixz) * cv8);
			g = (g + green(pixz) * cv8);
			b = (b + blue(pixz) * cv8);
			pixz = src.pixels[n + ww + 1];       // C9
			r = (r + red(pixz) * cv9);
			g = (g + green(pixz) * cv9);
			b = (b + blue(pixz) * cv9);
			return color(PApplet.parseInt(r / dd), PApplet.parseInt(g / dd), PApplet.parseInt(b / dd));

		}
		else
		{
			return pixz;
		}
	}


/**
 * Integer 3x3 convolution of pixel n with weights C1–C9 in row-major order. Unlike cnvo, it also
 * processes border pixels, by moving the neighbour window inward.
 */
public int         cnv(PImage src, int n, int cv1, int cv2, int cv3, int cv4, int cv5, int cv6, int cv7, int cv8, int cv9, int dd)
    {

        int dit = 0;
        int x   = n % src.width;
        int y   = PApplet.parseInt( n / src.width);
        int pixz = src.pixels[n];   
        int r     = PApplet.parseInt(red(pixz)) * cv5;
        int g     = PApplet.parseInt(green(pixz)) * cv5;
        int b     = PApplet.parseInt(blue(pixz)) * cv5;
        int c5 = cv5;

        // shift the 3x3 window inwards at the image borders
        if (x == 0) dit += 1;

        // At x=0 the eight neighbours are read around column 1, and at the right edge around
        // column width-2. The y tests shift by whole rows, so a corner pixel shifts diagonally.
        // The centre term still uses pixel n itself.
        if (x == src.width - 1) dit -= 1;

        if (y == 0) dit = dit + src.width;

        if (y == src.height - 1) dit = dit - src.width;

        int ww  = src.width;

        pixz    = src.pixels[n - ww - 1 + dit];  // C1
        r       = (int) (r + red(pixz) * cv1);
        g       = (int) (g + green(pixz) * cv1);
        b       = (int) (b + blue(pixz) * cv1);
        // c5 accumulates all nine weights for the final divisor.
        c5      = c5 + cv1;
        pixz    = src.pixels[n - ww     + dit];  // C2
        r       = (int) (r + red(pixz) * cv2);
        g       = (int) (g + green(pixz) * cv2);
        b       = (int) (b + blue(pixz) * cv2);
        c5      = c5 + cv2;

        pixz    = src.pixels[n - ww + 1 + dit];  // C3
        r       = (int) (r + red(pixz) * cv3);
        g       = (int) (g + green(pixz) * cv3);
        b       = (int) (b + blue(pixz) * cv3);
        c5      = c5 + cv3;
        pixz    = src.pixels[n - 1         + dit];       // C4
        r       = (int) (r + red(pixz) * cv4);
        g       = (int) (g + green(pixz) * cv4);
        b       = (int) (b + blue(pixz) * cv4);
        c5      = c5 + cv4;

        pixz    = src.pixels[n + 1         + dit];       // C6
        r       = (int) (r + red(pixz) * cv6);
        g       = (int) (g + green(pixz) * cv6);
        b       = (int) (b + blue(pixz) * cv6);
        c5      = c5 + cv6;

        pixz    = src.pixels[n + ww - 1 + dit];  // C7
        r       = (int) (r + red(pixz) * cv7);
        g       = (int) (g + green(pixz) * cv7);
        b       = (int) (b + blue(pixz) * cv7);
        c5      = c5 + cv7;

        pixz    = src.pixels[n + ww     + dit];      // C8
        r       = (int) (r + red(pixz) * cv8);
        g       = (int) (g + green(pixz) * cv8);
        b       = (int) (b + blue(pixz) * cv8);
        c5      = c5 + cv8;

        pixz    = src.pixels[n + ww + 1 + dit];       // C9
        r       = (int) (r + red(pixz) * cv9);
        g       = (int) (g + green(pixz) * cv9);
        b       = (int) (b + blue(pixz) * cv9);
        c5      = c5 + cv9;
        if (y == src.height - 1 && x == 0)println("dd=" + c5);

        // The divisor is the weight sum in c5, not dd. The 1-2-1/2-2-2/1-2-1 kernel sums to 14 and
        // the lens kernel 0-1-0/1-4-1/0-1-0 sums to 8, matching what callers pass. The weights
        // must not sum to zero.
        return color(r / c5, g / c5, b / c5);
    }

 /**
  * Same border-shifted 3x3 convolution as cnv, but in an exponential domain. Each channel goes
  * through sen2tai (1.04^v) before weighting, and the weighted mean comes back through tai2sen
  * (log base 1.04), so bright pixels dominate the blur.
  */
 public int         cnvtai(PImage src, int n, int cv1, int cv2, int cv3, int cv4, int cv5, int cv6, int cv7, int cv8, int cv9, int dd)
    {
        int x=n%src.width;
        int y = PApplet.parseInt(n / src.width);
        int pixz = src.pixels[n];
        int r = sen2tai[intc(red(pixz))] * cv5;
        int g = sen2tai[intc(green(pixz))] * cv5;
        int b = sen2tai[intc(blue(pixz))] * cv5;
        int c5 = cv5;
        // shift the 3x3 window inwards at the image borders
        int dit = 0;
        if (x == 0) dit += 1;
        if (x == src.width - 1) dit -= 1;
        if (y == 0) dit = dit + src.width;
        if (y == src.height - 1) dit = dit - src.width;
        int ww  = src.width;

        pixz    = src.pixels[n - ww - 1 + dit]; // C1
        r       = (r + sen2tai[intc(red(pixz))] * cv1);
        g       = (g + sen2tai[intc(green(pixz))] * cv1);
        b       = (b + sen2tai[intc(blue(pixz))] * cv1);
        c5      = c5 + cv1;
        pixz    = src.pixels[n - ww + dit];  // C2
        r       = (r + sen2tai[intc(red(pixz))] * cv2);
        g       = (g + sen2tai[intc(green(pixz))] * cv2);
        b       = (b + sen2tai[intc(blue(pixz))] * cv2);
        c5      = c5 + cv2;
        pixz    = src.pixels[n - ww + 1 + dit]; // C3
        r       = (r + sen2tai[intc(red(pixz))] * cv3);
        g       = (g + sen2tai[intc(green(pixz))] * cv3);
        b       = (b + sen2tai[intc(blue(pixz))] * cv3);
        c5      = c5 + cv3;
        pixz    = src.pixels[n - 1 + dit];       // C4
        r       = (r + sen2tai[intc(red(pixz))] * cv4);
        g       = (g + sen2tai[intc(green(pixz))] * cv4);
        b       = (b + sen2tai[intc(blue(pixz))] * cv4);
        c5      = c5 + cv4;
        pixz    = src.pixels[n + 1 + dit];       // C6
        r       = (r + sen2tai[intc(red(pixz))] * cv6);
        g       = (g + sen2tai[intc(green(pixz))] * cv6);
        b       = (b + sen2tai[intc(blue(pixz))] * cv6);
        c5      = c5 + cv6;
        pixz    = src.pixels[n + ww - 1 + dit]; // C7
        r       = (r + sen2tai[intc(red(pixz))] * cv7);
        g       = (g + sen2tai[intc(green(pixz))] * cv7);
        b       = (b + sen2tai[intc(blue(pixz))] * cv7);
        c5      = c5 + cv7;
        pixz    = src.pixels[n + ww + dit];      // C8
        r       = (r + sen2tai[intc(red(pixz))] * cv8);
        g       = (g + sen2tai[intc(green(pixz))] * cv8);
        b       = (b + sen2tai[intc(blue(pixz))] * cv8);
        c5      = c5 + cv8;
        pixz    = src.pixels[n + ww + 1 + dit];  // C9
        r       = (r + sen2tai[intc(red(pixz))] * cv9);
        g       = (g + sen2tai[intc(green(pixz))] * cv9);
        b       = (b + sen2tai[intc(blue(pixz))] * cv9);
        c5      = c5 + cv9;
        if (y == src.height - 1 && x == 0)println("dd=" + c5);
        // Worked case: averaging 0 and 255 with equal weight gives (1 + about 22050)/2 ≈ 11025,
        // and tai2sen of that is about 237, far above the linear 127. The clamp to TMAX-1 keeps
        // the index inside tai2sen.
        return  color(tai2sen[constrain2(r / c5, 0, TMAX - 1)],
                tai2sen[constrain2(g / c5, 0, TMAX - 1)],
                tai2sen[constrain2(b / c5, 0, TMAX - 1)]);
    }

int m[] = new int[49];

/**
 * 5x5 form of cnvtai that takes its 25 weights from mm in row-major order (mm[5*row+col], centre
 * mm[12]). A neighbour that falls outside the image is mirrored back in, instead of the window
 * being shifted.
 */
public int         cnvtai5(PImage src, int n, int mm[] , int dd)
    {
        int x=n%src.width;
        int y = PApplet.parseInt(n / src.width);
        int pixz = src.pixels[n];
        int r = sen2tai[intc(red(pixz))] * mm[12];
        int g = sen2tai[intc(green(pixz))] * mm[12];
        int b = sen2tai[intc(blue(pixz))] * mm[12];
        int c5 = mm[12];
        int dit = 0;
        if (x == 0) dit = +2;
        if (x == src.width - 1) dit = -2;
        if (y == 0) dit = dit + src.width * 2;
        if (y == src.height - 1) dit = dit - src.width * 2;
        int ww  = src.width;
        for (int i = 0 ; i < 5; i++){
			for (int t = 0 ; t < 5; t++){
				int ii=i-2;
				int tt=t-2;
				
			// mirror the 5x5 window at the image borders
			int ix=n%src.width;
			// ix and iy are the pixel's own column and row. An offset that would leave the image
			// is reflected; for example at x=0 an offset of -2 becomes +2.
			int iy=n/src.width;

			if (ix+ii<0){
				ii=abs(ii);
			} 
			if (iy+tt<0){
				tt=abs(tt);
			} 
			if (ix+ii>=src.width){
				ii=-abs(ii);
			} 
			if (iy+tt>=src.height){
				tt=-abs(tt);
			} 
			int i1 = n + (tt * (src.width) + ii);
			if(i1>=90000)println("ii="+i1);	
				pixz    = src.pixels[i1 ];  
				r       =  r + sen2tai[intc(red(pixz))] * mm[5*t+i];
				g       =  g + sen2tai[intc(green(pixz))] * mm[5*t+i];
				b       =  b + sen2tai[intc(blue(pixz))] * mm[5*t+i];
				c5      =  c5 + mm[5*t+i];    
       
			}
			
		} 
        if (y == src.height - 1 && x == 0)println("dd=" + c5);

        return  color(tai2sen[constrain2(r / c5, 0, TMAX - 1)],
                tai2sen[constrain2(g / c5, 0, TMAX - 1)],
                tai2sen[constrain2(b / c5, 0, TMAX - 1)]);
    }
	
/**
 * Truncates a float channel and clamps it to 0–255, the valid index range of sen2tai.
 */
public int  intc(float a)
    {
        return constrain2(PApplet.parseInt(a), 0, 255);
    }
/**
 * Stores a in scratch slot n and returns it, so a computed value can be saved and used in one
 * expression.
 */
public float put(float a, int n)
    {
        vals[n] = a;
        return a;
    }

public float  get(int n)
    {
        return vals[n];
    }


int ctls[] = new int[64];

/**
 * Returns the slider value that effect copied into ctls at the start of the pass.
 */
public int ctl(int n)
{
  return ctls[n];
}
		
	/**
	 * Linear blend: rate/max of a plus the rest of b. For example mix(0, 100, 100, 255) =
	 * 100*155/255 ≈ 60.8; rate 0 gives b and rate max gives a.
	 */
	public float mix(float a, float b, float rate, float max)
	{
		return a * rate / max + b * (max - rate) / max;
	}

	// mapping without curve
	public float val(int n, float valmin, float valmax)
	{
		// Maps a 0–255 slider snapshot linearly onto valmin..valmax; for example ctl0=170 with
		// range 0..180 gives 120.
		return map(ctl(n), 0, 255, valmin, valmax);
	}
	
public int mapi(int val, int valmin, int valmax, int min, int max)
    {
        return min + (max - min) * ((val - valmin) / (valmax - valmin));
    }

/**
 * Absolute value without a branch. value>>31 is 0 for non-negative values and -1 (all bits set)
 * for negative ones, and (v^mask)-mask negates in the second case: -5 gives (-5 ^ -1) = 4, then 4
 * - (-1) = 5. Integer.MIN_VALUE maps to itself.
 */
public int fastabs(int value) {
    int mask = value >> 31;
    return (value ^ mask) - mask;
}

/**
 * Integer clamp used for table indices; min is applied before max.
 */
public int constrain2(int  value, int min, int max) {
    if (value < min) value = min;
    if (value > max) value = max;
    return value;
}

	/**
	 * Renders the film look from src into dest pixel by pixel. Both images must have the same
	 * size, because one index i addresses both. Returns at once if either is null, which is the
	 * case before any image is loaded.
	 */
	public void effect(PImage src, PImage dest)
	{
		if (src == null || dest == null) return;

int[] effectmatrix = new int[] {1,2,2,2,1,
								2,2,2,2,2,
								2,2,2,2,2,
								2,2,2,2,2,
								1,2,2,2,1
								};

	    // Slider values are snapshotted as truncated ints, so every ctl(n) read stays fixed for
	    // the whole pass.
	    ctls[0] = PApplet.parseInt(controlP5.controller("slider_ctl0").value());
		ctls[1] = PApplet.parseInt(controlP5.controller("slider_ctl1").value());
		ctls[2] = PApplet.parseInt(controlP5.controller("slider_ctl2").value());
		ctls[3] = PApplet.parseInt(controlP5.controller("slider_ctl3").value());
		ctls[4] = PApplet.parseInt(controlP5.controller("slider_ctl4").value());
		ctls[5] = PApplet.parseInt(controlP5.controller("slider_ctl5").value());
		ctls[6] = PApplet.parseInt(controlP5.controller("slider_ctl6").value());
		ctls[7] = PApplet.parseInt(controlP5.controller("slider_ctl7").value());
		// Percentages become factors, so 36 becomes 0.36.
		float bwr = controlP5.controller("slider_bw0").value() / 100;
		float bwg = controlP5.controller("slider_bw1").value() / 100;
		float bwb = controlP5.controller("slider_bw2").value() / 100;

		long stt = System.currentTimeMillis();

		// The radio value 0–6 selects the process-table block and the type-5 and type-6 steps.
		int type = round( controlP5.controller("radio").value());
		// Stays blank when light leaks are off; it is read only under futamode 1.
		PImage futaimg = new PImage(dest.width, dest.height);

		if (futamode == 1)
		{
			// futaall.jpg is reloaded on every pass and copied into an ARGB BufferedImage, so
			// Java2D can scale a tile of it to the output size.
			futa = loadImage("futaall.jpg");
			BufferedImage destimg  = new BufferedImage(dest.width, dest.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D gx           = destimg.createGraphics();
			BufferedImage img2      = new BufferedImage(futa.width, futa.height, BufferedImage.TYPE_INT_ARGB);
			img2.setRGB(0, 0, futa.width, futa.height, futa.pixels, 0, futa.width);

			// source corners of the 200x200 light leak tile, flipped by futadir
			int x2      = futatype * 200 + 0 + round(futadir / (4.0f)) * 200;
			// Tiles lie on a 200-pixel grid: futatype picks the column and futarot adds a
			// 200-pixel row. round(futadir/4) is 1 for futadir 2 and 3, which swaps the x corners,
			// and odd futadir swaps the y corners. Example: futatype 2, futadir 1, futarot 0 gives
			// x 400 to 600 and y 200 to 0, a vertical flip.
			int y2      = 0 + futadir % (2) * 200 + futarot * 200;
			int x3      = futatype * 200 + 200 - round(futadir / (4.0f)) * 200;
			int y3      = 200 - futadir % (2) * 200 + futarot * 200;

			// The hints ask for bicubic, quality rendering when the 200x200 tile is stretched to
			// the full output. KEY_ANTIALIASING is put twice, and the later ANTIALIAS_ON entry
			// replaces the first.
			HashMap         bcx      = new HashMap();
			bcx.clear();
			bcx.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			bcx.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			bcx.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			bcx.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			bcx.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			bcx.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			gx.setRenderingHints(bcx);

			// Stretches the chosen tile corners over the whole dest area; reversed source corners
			// make drawImage mirror the tile.
			gx.drawImage(img2, 0, 0, dest.width, dest.height, x2, y2, x3, y3, null);
			gx.dispose();

			// On Mac OS the tile is first drawn 1:1 into a 200x200 image, then enlarged with an
			// AffineTransformOp in bicubic mode, which overwrites destimg with that result.
			if (System.getProperty("os.name").startsWith("Mac OS"))
			{
				println("mac bicubic");
				BufferedImage simg = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
				Graphics2D sg = simg.createGraphics();
				sg.drawImage(img2, 0, 0, 200, 200, x2, y2, x3, y3, null);

				AffineTransform scl = AffineTransform.getScaleInstance(destimg.getWidth() / 200.0, destimg.getHeight() / 200.0);
				AffineTransformOp ato = new AffineTransformOp(scl, AffineTransformOp.TYPE_BICUBIC);

				ato.filter(simg, destimg);
				sg.dispose();
			}

			// Wraps the scaled leak image as a PImage, so its pixels can be read by the same index
			// i.
			futaimg = new PImage(destimg);
		}
		futaimg.loadPixels();
		// lens.png is read as a flat table: entry value + channel*256 + lenstype*768.
		lens = loadImage("lens.png");
		lens.loadPixels();
		int lenstype = round(controlP5.controller("radiolens").value());
		println("lenstype" + lenstype);
		// Outputs whose longer side exceeds 1200 use the big grain tile; the small one is loaded
		// back at the end of the pass.
		if (max(dest.width, dest.height) > 1200)
		{
			grain = loadImage("grain_1000_big.jpg");
			println("big_grain");
		}
		grain.loadPixels();
		// The LEVEL value is the gamma. setgamma rebuilds ganmma, and the table is applied at the
		// end only when gamma differs from 1.
		float gamma = controlP5.controller("slider_ctl8").value();
		setgamma(gamma);


		dest.loadPixels();
		xp.loadPixels();

		// mw is half the diagonal, the largest centre distance any pixel can have; a 300x200 image
		// gives sqrt(130000)/2 ≈ 180.3.
		float mw = sqrt(sq(dest.width) + sq(dest.height)) / 2;

		int cx = dest.width;
		int cy = dest.height;
		int pi = cx * cy;
		print("M=" + mw);
		for (int i = 0; i < pi; i++)   // For each pixel int the image
		{
			// The title shows progress every 10000 pixels and the file name on the last pixel;
			// i=30000 of 60000 shows 50%.
			if (i%10000==0)
			{
				frame.setTitle(title + " processing " + PApplet.parseInt(i / (pi + 0.0f) * 100) + "%");
			}
			else if (i==pi-1)
			{
				frame.setTitle(title + " " + filename);
			}
			int o       = src.pixels[i];
			int pixr    = PApplet.parseInt(red(o));               // PixR is r
			int pixg    = PApplet.parseInt(green(o));              // PixG is g
			int pixb    = PApplet.parseInt(blue(o));              // PixB is b

			// ---------------------------------------- Lens effect
			int x   = i % src.width;
			// d is the pixel's distance from the image centre and drives every vignette step
			// below.
			int y   = floor(i / src.width);
			float d = sqrt(sq(x - src.width / 2.0f) + sq(y - src.height / 2.0f));

			// Lens stage: a cross blur with weights 4 and 1 (sum 8) is followed by a per-channel
			// tone lookup, which replaces pixr, pixg and pixb. With lenstype 0 the raw channels
			// pass on.
			if (lenstype >= 1)
			{
				int col = cnv(src, i, 0, 1, 0, 1, 4, 1, 0, 1, 0, 8);
				int    l        = PApplet.parseInt(red(col));

				// For example, with lens 1 a blurred red of 100 reads entry 100 + 768 = 868.
				pixr = PApplet.parseInt(red(lens.pixels[constrain(l, 0, 255) + (lenstype * 256 * 3)]));
				l    = PApplet.parseInt(green(col));
				pixg = PApplet.parseInt(green(lens.pixels[constrain(l, 0, 255) + 256 + (lenstype * 256 * 3)]));
				l    = PApplet.parseInt(blue(col));
				pixb = PApplet.parseInt(blue(lens.pixels[constrain(l, 0, 255) + 256 + 256 + (lenstype * 256 * 3)]));
			}
			//-----------------------------------------
			int o2 = o;

			//*******************************************************   red
			float v = val(0, 0, mw);
			// v is where the vignette starts: ctl0 mapped from 0–255 onto 0..mw, so ctl0=170 with
			// mw 180.3 gives v ≈ 120. o2r is the blurred pixel: Blur up to 20 keeps the original,
			// 21–119 uses the linear 3x3 cnv, and 120 and above uses the exponential cnvtai.
			int   o2r = ctl(2) <= 20 ? o2 : ctl(2) > 20 && ctl(2) < 120 ? cnv(src, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14) : cnvtai(src, i, 1, 2, 1, 2, 2, 2, 1, 2, 1, 14);
 

			// Slot 9 fades from the sharp channel at d=v to the blurred one at d=mw, so blur grows
			// toward the corners. Inside v, or with Blur 0, it stays sharp.
			put(ctl(2) == 0 ?  pixr : (d > v ? map(d, v, mw, pixr, red(o2r)) : pixr), 9);
			// Then darkens by up to ctl1/6, an integer division (Amount 100 gives 16), rising
			// linearly from v to the corner.
			put(get(9) - (d > v ? constrain(map(d, v, mw, 0.0f, ctl(1) / 6), 0, ctl(1) / 6) : 0.0f), 9);
			put(get(9), 10); // C10=C9
			// Slot 5 is a doubled, brighter copy used inside v, and slot 0 a doubled-minus-255,
			// darker copy used outside; c10=100 gives slot 5 = 200 and slot 0 = 0.
			put(get(10) + get(10) > 255 ? 255 : get(10) + get(10), 5); // C5=min(C10+C10,255)
			put(get(10) + get(10) < 255 ? 0 :       get(10) * 2.0f - 255, 0);       // C0=C10+C10-255
			// Slots 1 and 3 depend only on d, so they are computed once here and reused by the
			// green and blue passes, which must follow this block. Slot 3 = slot1²/25500 rises
			// quadratically: halfway between v and mw it is 6375, a quarter of its 25500 maximum.
			put(map(d, v, mw, 0, 255 * 100.0f), 1);
			put(map(get(1), 0, 255 * 100.0f, 0, 255), 2);
			put(get(1) * get(1) / (255 * 100), 3); // C3=C1*C1
			// Outside v the dark copy is mixed in, with a weight that reaches Amount/255 at the
			// corner. Inside v the bright copy is mixed in, with a weight that grows toward the
			// centre, scaled by Dodge (ctl4). At the corner with Amount 100, c10=100 and slot 0 =
			// 0, slot 11 ≈ 61.
			put(d > v ? mix(get(0), get(10), map(get(3), 0.0f, 255 * 100.0f, 0.0f, ctl(1)),  255) : mix(get(5), get(10), map((v - d) * (v - d) / mw, 0, v, 0.0f, ctl(4)),  255), 11); // C11
			// j is the grain value from a 1000-pixel-wide tile that repeats every 1000 pixels,
			// pulled toward a neutral 128 by Noize: 0 gives exactly 128 and 255 gives the raw
			// grain. It is taken once from the red channel and reused for green and blue, so the
			// grain has no colour.
			int j = PApplet.parseInt(constrain(mix(PApplet.parseInt(red( grain.pixels[x % 1000 + (y % 1000) * 1000])), 128.0f, ctl(3),  255), 0.0f, 255));
			// Overlay blend of slot 11 with j: below 128 it multiplies and above it screens. j=128
			// leaves the value almost unchanged, so 60 becomes about 60.2.
			put(get(11) < 128.0f ? 2.0f * get(11) * j / 255   :  255 - 2.0f * (255 - get(11)) * (255 - j)/ 255, 13);// C13
			put(constrain(get(13),0.0f,255), 13);// clamp
			
			// With Noize 0, red skips the overlay entirely.
			if (ctl(3) == 0) put(get(11), 13);// no noise
			// Contrast: slot 13 is overlaid with itself remapped to 64–192, an S-curve, then mixed
			// back by Contrast (ctl6). At full contrast 200 becomes about 216 and 50 about 35.
			int k = PApplet.parseInt(mix(get(13) < 128 ?  2 * map(get(13), 0, 255, 64, 192) * get(13) / 255 : 255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255, get(13), ctl(6),  255));
			// Process table: red reads xp entry k + type*768 (green adds 256, blue 512), mixed
			// with the untabled value by X (ctl7); 255 uses only the table.
			int r   = PApplet.parseInt(mix(red(xp.pixels[constrain(k, 0, 255)  + (type * 256 * 3)]), k, ctl(7),  255));
			if(futamode==1){
			// Screen blend with the leak tile, f + r - f*r/255, which only brightens; f=100 and
			// r=100 give about 161.
			r=PApplet.parseInt(red(futaimg.pixels[i])+r-red(futaimg.pixels[i])*r/255);
			}
			//**********************************************************   green


			put(ctl(2) == 0 ? pixg : (d > v ? map(d, v, mw, pixg, green(o2r)) : pixg), 9);
			put(get(9) - (d > v ? constrain(map(d, v, mw, 0.0f, ctl(1) / 6), 0, ctl(1) / 6) : 0.0f), 9);
			// Colour shift uses integer division: Color -30 moves green by -30/12 = -2 and blue by
			// -(-30/4) = +7.
			put(get(9) + ctl(5) / (12), 10); // C10=C9+color shift
			put(get(10) + get(10) > 255 ? 255 : get(10) + get(10), 5);
			put(get(10) + get(10) < 255 ? 0 :       get(10) * 2.0f - 255, 0);

			put(d > v ? mix(get(0), get(10), map(get(3), 0.0f, 255 * 100.0f, 0.0f, ctl(1)),  255) : mix(get(5), get(10), map((v - d) * (v - d) / mw, 0, v, 0.0f, ctl(4)),  255), 11); // C11
			put(get(11) < 128.0f ? 2.0f * get(11) * j / 255   :  255 - 2.0f * (255 - get(11)) * (255 - j)/255, 13);// C13
			put(constrain(get(13),0.0f,255), 13);// clamp
			int l = PApplet.parseInt(mix(get(13) < 128 ?  2 * map(get(13), 0, 255, 64, 192) * get(13) / 255 : 255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255, get(13), ctl(6),  255));
			int g   = PApplet.parseInt(mix(green(xp.pixels[constrain(l, 0, 255) + 256 + (type * 256 * 3)]), l, ctl(7),  255));
			if(futamode==1){
			g=PApplet.parseInt(green(futaimg.pixels[i])+g-green(futaimg.pixels[i])*g/255);
			}
			//****************************************************** blue
			put(ctl(2) == 0 ? pixb : (d > v ? map(d, v, mw, pixb, blue(o2r)) : pixb), 9);
			put(get(9) - (d > v ? constrain(map(d, v, mw, 0.0f, ctl(1) / 6), 0, ctl(1) / 6) : 0.0f), 9);
			put(get(9) - ctl(5) / (4), 10); // C10=C9-color shift
			put(get(10) + get(10) > 255 ? 255 : get(10) + get(10), 5);
			put(get(10) + get(10) < 255 ? 0 :       get(10) * 2.0f - 255, 0);     // C0=C10+C10-255

			put(d > v ? mix(get(0), get(10), map(get(3), 0.0f, 255 * 100.0f, 0.0f, ctl(1)),  255) : mix(get(5), get(10), map((v - d) * (v - d) / mw, 0, v, 0.0f, ctl(4)),  255), 11); // C11
			put(get(11) < 128.0f ? 2.0f * get(11) * j / 255   :  255 - 2.0f * (255 - get(11)) * (255 - j)/255, 13);// C13
			put(constrain(get(13),0.0f,255), 13);// clamp
			int m = PApplet.parseInt(mix(get(13) < 128 ?  2 * map(get(13), 0, 255, 64, 192) * get(13) / 255 : 255 - 2 * (255 - map(get(13), 0, 255, 64, 192)) * (255 - get(13)) / 255, get(13), ctl(6),  255));
			int b   = PApplet.parseInt(mix(blue(xp.pixels[constrain(m, 0, 255) + 256 + 256 + (type * 256 * 3)]), m, ctl(7),  255));
			if(futamode==1){
			b=PApplet.parseInt(blue(futaimg.pixels[i])+b-blue(futaimg.pixels[i])*b/255);
			}
			//******************************************************
			if (type == 6){
				// Process B&W sums the channels with the weight factors; .36/.36/.28 on
				// (200,100,50) gives 72+36+14 = 122.
				float mono = constrain(PApplet.parseInt((r * bwr) + (g * bwg) + (b * bwb)), 0, 255);
				r=PApplet.parseInt(mono);
				g=PApplet.parseInt(mono);
				b=PApplet.parseInt(mono);
			}
			if (type == 5){
				// Type 5 converts to HSL, keeps 80% of the saturation and converts back.
				float hsl[] = rgb2hsl(r, g, b);

				int rgb[] = hsl2rgb(hsl[0], hsl[1] * 0.8f, hsl[2]);
				r = rgb[0]; g = rgb[1]; b = rgb[2];
			}


			// The gamma table is applied last, after every blend.
			if (gamma != 1)
			{
				r = ganmma[constrain(r,0,255)];
				g = ganmma[constrain(g,0,255)];
				b = ganmma[constrain(b,0,255)];
			}
			dest.pixels[i] =  color(r, g, b);
		}

		println("time=" + (System.currentTimeMillis() - stt));
		// Unregistered outputs larger than 350 pixels get the demo image added: half of its red
		// channel is added to all three channels. It is placed at offset |dest-demo| on each axis,
		// which puts it flush with the bottom-right corner when dest is larger.
		if (regist == 0 && max(dest.width, dest.height) > 350)
		{
			demo.loadPixels();
			int dx=fastabs(dest.width-demo.width);
			int dy=fastabs(dest.height-demo.height);

			for (int i=0; i<demo.width; i++)
			{
				for (int t=0; t<demo.height; t++)
				{
					int i1 = i + dx;
					int t1 = t + dy;

					int p1=demo.pixels[i+t*demo.width];
					int p2=dest.pixels[i1+t1*dest.width];
					if(i==0&t==0)println("alpha="+alpha(p1));

					dest.pixels[i1+t1*dest.width] = color(red(p2)+(red(p1)/2), green(p2)+(red(p1)/2), blue(p2)+(red(p1)/2));
				}
			}
		}
		// Pixels are written back before the grain tile is switched back.
		dest.updatePixels();
		if(max(dest.width,dest.height)>1200){
			grain = loadImage("grain_1000_small.jpg");
			println("big_grain");
		}
	}


	/**
	 * Repaints the whole window from scratch each time: the frame square, the drop hint, the
	 * chosen preview centred in the previewsize square, then the logo.
	 */
	public void draw(){
		//----- external ------
		background(30);
		fill(30);
		stroke(50);
		rect(30,round(60 * zoom),previewsize+1,previewsize+1);
		fill(188);
		image(drop,30+(previewsize-drop.width)/2,round(60 * zoom)+(previewsize-drop.height)/2);
		textAlign(LEFT);
		//----- internal ------
		if(previeweffimg != null && previewsrcimg != null){

			if(controlP5.controller("preview").value() > 0){
				// Pola layout: the 217x225 preview sits 14 (zoomed) pixels below the top, and the
				// 246x300 frame is drawn over it.
				if(polamode == 1){
					image(previeweffimg,30+(previewsize-previeweffimg.width)/2+1-round(1 * zoom),round(60 * zoom)+round(14 * zoom)+1);
					image(polaframe,30+(previewsize-round(246 * zoom))/2+1,round(60 * zoom)+1,round(246 * zoom),round(300 * zoom));
				}else{
					image(previeweffimg,30+(previewsize-previeweffimg.width)/2+1,round(60 * zoom)+1+(previewsize-previeweffimg.height)/2);
				}
			}else{
				if(polamode == 1){
					// The source preview is centred using previeweffimg's width, since both
					// previews are created at the same size.
					image(previewsrcimg,30+(previewsize-previeweffimg.width)/2+1-round(1 * zoom),round(60 * zoom)+round(14 * zoom)+1);
					image(polaframe,30+(previewsize-round(246 * zoom))/2+1,round(60 * zoom)+1,round(246 * zoom),round(300 * zoom));
				}else{
					image(previewsrcimg,30+(previewsize-previeweffimg.width)/2+1,round(60 * zoom)+1+(previewsize-previeweffimg.height)/2);
				}
			}
		}
		image(logo, 30, previewsize + round(120 * zoom));
	}
	/**
	 * Tab clicks arrive here because activateEvent was enabled; choosing the main tab saves
	 * settings.
	 */
	public void controlEvent(ControlEvent theEvent){
		if(theEvent.isTab()){
			if(theEvent.tab().name()=="default")store();
		}
	}

	/**
	 * Writes the effected image next to the input, either plain, resized or inside the large pola
	 * frame. Holding SHIFT or having no file name, as after a paste, opens a save dialog first;
	 * cancelling it returns without saving.
	 */
	public void savefile(float theValue){
		if(loaded == 0) return;
		if (srcimg == null) return;
		java.io.File selectedFile;
		if (filename == "" || keyCode == SHIFT)
		{
			FileDialog fd = new FileDialog(frame, "save image ...", FileDialog.SAVE);
			fd.setVisible(true);
			String fn = fd.getDirectory();
			String fl = fd.getFile();
			selectedFile = (fl == null) ?  null : new File(fn, fl);

			filename = selectedFile == null ? "" :  selectedFile.getAbsolutePath();

			if (filename == "") return;
		}
		int sw = srcimg.width;
		int sh = srcimg.height;


		PImage rimg = null; //newsize

		int maxsize = 0;
		  
				
		try{
		  // A max size that is not a number counts as 0, which turns resizing off.
		  maxsize =  Integer.parseInt(editmaxsize.getText());
		}catch (Exception e){
		  maxsize = 0;
		}
		
		if (controlP5.controller("resize").value() > 0 && maxsize > 0){
			// Scale factor for the longer side: max size 500 on a 2000x1500 image gives r=0.25 and
			// 500x375. An r of 1 or more keeps the original size, so this step never enlarges.
			float r = (maxsize + 0.0f) / max(srcimg.width, srcimg.height);
			println("max=" + maxsize + " r= " + r);

			sw = round(srcimg.width * r);
			sh = round(srcimg.height * r);
			if (r >= 1){
				sw = srcimg.width;
				sh = srcimg.height;
			}
		}

		// rimg is a plain resampled copy, used when no area-averaged scaling takes place.
		rimg = new PImage(sw, sh);
		rimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, rimg.width, rimg.height);
		frame.setTitle(title + "scaling ...");
		
		PImage Aimg;

		//*******************************scaling
		BufferedImage  scaled  = new BufferedImage(srcimg.width, srcimg.height, BufferedImage.TYPE_INT_ARGB);
		// Area averaging needs an AWT image, so the source pixels are copied into an ARGB
		// BufferedImage first.
		srcimg.loadPixels();
		scaled.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0, srcimg.width);
		if (controlP5.controller("resize").value() > 0  && maxsize > 0){
			Aimg = new PImage(scaled.getScaledInstance(sw, sh, Image.SCALE_AREA_AVERAGING));
		}
		else
		{
			Aimg = rimg;
		}

		// img is the output buffer with Aimg's size, so effect must be given a source of that same
		// size.
		PImage img = new PImage(Aimg.width, Aimg.height);

		int tgx = 0; int tgy = 0;
		if (polamode == 1)
		{
			int  baseimgh    = 449;
			int  baseimgw    = 435;
			float  aspct     = baseimgw / (baseimgh + 0.0f);

			int offx = 0; int offy = 0;
			// Crops the source centrally to the 435:449 aspect of the small frame window. Wider
			// sources keep full height, so a 1200x800 image gives a 775x800 crop.
			if (srcimg.width / (srcimg.height + 0.0f) > aspct){
				offy = srcimg.height;
				offx = round(srcimg.height * aspct);
			}else{
				offx = srcimg.width;
				offy = round(srcimg.width * (1 / aspct));
			}
			PImage drawimg = new PImage(baseimgw, baseimgh);

			drawimg.copy(srcimg, round((srcimg.width - offx) / 2.0f), round((srcimg.height - offy) / 2.0f), offx, offy, 0, 0, drawimg.width, drawimg.height);

			PImage filteredimg = new PImage(drawimg.width, drawimg.height);
			PGraphics pg = createGraphics(polaframe.width, polaframe.height, "processing.core.PGraphics2D");
			pg.beginDraw();
			pg.image(filteredimg, 26, 28);

			// The demo frame is drawn when unregistered, and the preview frame is loaded back
			// right after because draw uses polaframe.
			if(regist==0)polaframe = loadImage("polaframedemo.png");
			pg.image(polaframe, 0, 0);
			if(regist==0)polaframe = loadImage("polaframe2.png");

			pg.endDraw();
			filteredimg         = pg.get(0, 0, polaframe.width, polaframe.height);

			int                 rx=0;
			int                 ry=0;
			int inty=0;
			// The frame height comes from max size, or 600 when the text is not a number or resize
			// is off, clamped to 32–1270.
			try{
			  inty =  Integer.parseInt(editmaxsize.getText());
			}catch (Exception e){
			  inty = 600;
			}
			if(controlP5.controller("resize").value()==0)inty=600;
			inty=constrain(inty, 32, 1270);
			// frame is portrait: height from the max size, width from the 1040:1270 ratio
			int ph = inty;
			// For example, a max size of 600 gives a 491x600 frame.
			int pw = round( inty / 1270.0f * 1040.0f);
			if (ph > ph){
        		ph = 1270 ;
        		pw = 1040;
      		}

			// The photo window and its offset scale by ph/1270 from the full-size 922x956 at
			// (54,56); for ph 600 that is 436x452 at (26,26).
			float  wr    = ph / 1270.0f;
			int    iw    = round(922 * wr);
			int    ih    = round(956 * wr);
			int    talw  = round(54 * wr);
			int    tath  = round(56 * wr);
			float r;
			PImage imgs  = new PImage(iw, ih);
			int xx;
			int    yy;
			// r is the source-to-window scale, chosen so the source covers the window: by height
			// for wide sources, by width otherwise.
			if (srcimg.width / (srcimg.height + 0.0f) > aspct){ // height is larger. x-hosei
   
				yy  = srcimg.height;
				xx  = round(srcimg.height * aspct);
				r = (yy + 0.0f) / (ih + 0.0f);
			}else{
				xx = srcimg.width;
				yy = round(srcimg.width * (1 / aspct));
				r = (xx + 0.0f) / (iw + 0.0f);
			}
			imgs.copy(srcimg, round((srcimg.width - xx) / 2.0f), round((srcimg.height - yy) / 2.0f), xx, yy, 0, 0, iw, ih);
			//----------
			BufferedImage  beffimg  = new BufferedImage(srcimg.width, srcimg.height, BufferedImage.TYPE_INT_ARGB);
			srcimg.loadPixels();
			beffimg.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0, srcimg.width);
			// Scales the whole source by 1/r with area averaging, so one axis fits the window and
			// the other overflows.
			imgs = new PImage(beffimg.getScaledInstance(round(srcimg.width / r), round(srcimg.height / r), Image.SCALE_AREA_AVERAGING));
			//               center                               
	pg = createGraphics(iw, ih, "processing.core.PGraphics2D");
			// Draws the scaled image centred into an iw x ih graphic and reads it back, which
			// crops the overflow equally on both sides.
			pg.image(imgs, (iw - imgs.width) / 2, (ih - imgs.height) / 2);

			imgs    = pg.get(0, 0,iw, ih);
			PImage ffimg = new PImage(imgs.width, imgs.height);

			// effect runs only on the window-size photo, so the frame itself is not processed.
			effect(imgs, ffimg);

			// The full-size frame, or its demo variant when unregistered, is scaled to pw x ph
			// with area averaging; ARGB keeps its transparent window.
			if(regist==0){
			polaframe = loadImage("polaframe1040demo.png");
			}
			else{
			polaframe = loadImage("polaframe1040.png");
			}
			BufferedImage  pfimg    = new BufferedImage(polaframe.width, polaframe.height, BufferedImage.TYPE_INT_ARGB);

			polaframe.format=ARGB;
			polaframe.loadPixels();
			pfimg.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0, polaframe.width);
			polaframe = new PImage(pfimg.getScaledInstance(pw, ph, Image.SCALE_AREA_AVERAGING));


			polaframe.format=ARGB;
			pg = createGraphics(pw, ph, "processing.core.PGraphics2D");
			pg.beginDraw();
			// The photo goes first at the scaled offset, then the frame on top, so its opaque
			// border covers the photo edges.
			pg.image(ffimg, talw, tath);

			pg.image(polaframe, 0, 0);
			pg.endDraw();
			img = pg.get(0, 0, pw, ph);
			// Loads back the preview frame that draw uses.
			polaframe = loadImage("polaframe2.png");
		}
		else{     
			println("effectstart");
			// Without resize the full source is processed. With resize, the area-averaged Aimg is
			// used only if the size actually changed; otherwise the source is used, which then
			// matches img in size.
			if (controlP5.controller("resize").value() < 1){
				effect(srcimg, img);
			}
			else{
				if (sw != srcimg.width || sh != srcimg.height) 
				{
					effect(Aimg, img);
				}
				else
				{
					effect(srcimg, img);
				}
			
			}
			println("effectend");
		}
		// The output is named after the input plus _effected and the chosen extension, so
		// photo.jpg becomes photo.jpg_effected.png.
		if(PApplet.parseInt( controlP5.controller("radiojpg").value())==1)
			savejpg(img, validname(filename + "_effected", ".jpg"));
		else img.save(validname(filename + "_effected", ".png"));
		redraw();
	}

	/**
	 * Returns filename+ext, or the first free filename-NNN+ext counting from 001 when files
	 * already exist; with a.png and a-001.png taken it returns a-002.png.
	 */
	public String validname(String filename, String ext)
	{
		String fname = filename + ext;
		int    i   = 0;
		while (new File(fname).exists())
		{
			i++;
			DecimalFormat myFormatter = new DecimalFormat("000");
			fname = filename + "-" + myFormatter.format(i) + ext;
			println(fname);
		}
		return fname;
	}
	/**
	 * Slider handlers only mark the preview dirty; the rendering happens in mouseReleased.
	 */
	public void slider_ctl0(float val)
	{
		editing = 1;
	}
	public void slider_ctl1(float val)
	{
		editing = 1;
	}
	public void slider_ctl2(float val)
	{
		editing = 1;
	}
	public void slider_ctl3(float val)
	{
		editing = 1;
	}
	public void slider_ctl4(float val)
	{
		editing = 1;
	}
	public void slider_ctl5(float val)
	{
		editing = 1;
	}
	public void slider_ctl6(float val)
	{
		editing = 1;
	}

	public void slider_ctl7(float val)
	{
		editing = 1;
	}
	public void slider_ctl8(float val)
	{
		editing = 1;
		// Tints the LEVEL slider grey by its value, mapping 12–240 to 75–200, so 1.0 gives 134 and
		// the 1.9 maximum about 193.
		int c = PApplet.parseInt(map(120 * val, 12, 240, 75, 200));
		controlP5.controller("slider_ctl8").setColorForeground(color(c, c, c));
		controlP5.controller("slider_ctl8").setColorActive(color(c + 30, c + 30, c + 30));
	}

	public void slider_bw0(float val)
	{
		editing = 1;
		// Rewrites the total of all three weights. It is guarded by loaded because this handler
		// can fire while setup is still building controls.
		if (loaded == 1)label_bwtotal.setValue("TOTAL " + round(controlP5.controller("slider_bw0").value() + controlP5.controller("slider_bw1").value() + controlP5.controller("slider_bw2").value()));
	}
	public void slider_bw1(float val)
	{
		editing = 1;
		if (loaded == 1)label_bwtotal.setValue("TOTAL " + round(controlP5.controller("slider_bw0").value() + controlP5.controller("slider_bw1").value() + controlP5.controller("slider_bw2").value()));
	}
	public void slider_bw2(float val)
	{
		editing = 1;
		if (loaded == 1)label_bwtotal.setValue("TOTAL " + round(controlP5.controller("slider_bw0").value() + controlP5.controller("slider_bw1").value() + controlP5.controller("slider_bw2").value()));
	}

	public void radio(int radiovalue)
	{
		editing = 1;
	}
	public void radiolens(int val)
	{
		editing = 1;
	}
	public void preview(int val)
	{
		println(val);
	}
	boolean isprocessing = false;
	public void mouseMoved()
	{
		redraw();
	}
	public void mousePressed()
	{
		redraw();
	}
	/**
	 * Central refresh point. It shows the B&W tab only for process B&W, saves settings when the
	 * zoom slider has moved, reruns the preview effect if any control marked it dirty, and
	 * repaints. effect returns at once while no image is loaded.
	 */
	public void mouseReleased()
	{

		if(round( controlP5.controller("radio").value())==6){controlP5.tab("bwsettings").show();}else{   controlP5.tab("bwsettings").hide();}
		if (controlP5.controller("slider_zoom").value() != zoom){
			store();
		}
		if (editing > 0)
		{
			effect(previewsrcimg, previeweffimg);
			editing = 0;
		}
		redraw();
	}

	public void mouseDragged()
	{
		redraw();
	}
	public void keyPressed()
	{
		// Processing quits on ESC unless key is cleared, so clearing it keeps the window open and
		// only closes the preset list.
		if(key == ESC)
		{
			key = 0;
			presetlist.close();
		}
		if(key == 18)
		{ //ctrl-r
			// Applies a random preset, then calls mouseReleased to render it at once.
			preset3(0);
			mouseReleased();
		}

		if(key == 6)
		{ //ctrl-f
			// Ctrl-F steps the flip through 0–3, picks a random tile column from 0 to 7 and a row
			// of 0 or 1, then renders.
			futadir = (futadir + 1) % 4;
			futatype = round(random(0, 7));
			futarot = round(random(0, 1));
			editing = 1;
			mouseReleased();
		}
		redraw();
	}
	/**
	 * Switching the pola frame clears all images, because the preview crop differs between modes
	 * and the image must be dropped or pasted again. Turning it on also sets Start to 137 and
	 * Amount to 255.
	 */
	public void togglepola(int vpolamode)
	{
		srcimg          = null;
		previeweffimg   = null;
		previewsrcimg   = null;
		polamode        = vpolamode;
		if(polamode ==1){
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
		}
	}

	/**
	 * Turning light leaks on picks a new tile, as ctrl-F does; either way the preview is marked
	 * dirty.
	 */
	public void togglefuta(int vfutamode)
	{
		println("tog");
		futamode = vfutamode;
		if (futamode == 1)
		{
			futadir = (futadir + 1) % 4;
			futatype = round(random(0, 7));
			futarot = round(random(0, 1));
		}
		editing = 1;
	}
	/**
	 * Handles a dropped image. It keeps the full picture in srcimg and builds a preview no larger
	 * than previewsize, or the 217x225 pola crop, then renders it. When several files come in one
	 * drop, it also saves at once.
	 */
	public void dropEvent(DropEvent theEvent){

		if (theEvent.isFile()){
			  File tmp = theEvent.file();
			  println("file path : " + tmp.getAbsolutePath());
			  println("is directory ? " + tmp.isDirectory());
		}
		if (theEvent.isImage()){
			File tmp = theEvent.file();
			srcimg = loadImage(tmp.getAbsolutePath());
			filename        = tmp.getAbsolutePath();
			frame.setTitle(title + " " + filename);
			// r shrinks the longer side to previewsize: 1200x800 with previewsize 300 gives r 0.25
			// and a 300x200 preview, while smaller images keep their size.
			float r = previewsize / max(srcimg.width, srcimg.height);
			println(r);
			int nxx = round(srcimg.width * r);
			int nyy = round(srcimg.height * r);
			if (r >= 1){
				nxx = round(srcimg.width);
				nyy = round(srcimg.height);
			}
			if(polamode == 1){
				nxx = round(217 * zoom);
				nyy = round(225 * zoom);
			}
			// Pola previews crop centrally to 217:225; 1200x800 gives a 772x800 crop starting at x
			// 214.
			float aspct =  (217 / 225.0f);
			int offx = 0, offy = 0;
			if (srcimg.width / (srcimg.height + 0.0f) > aspct){ // height is larger. x-hosei
				offy = srcimg.height;
				offx = round(srcimg.height * aspct);
			}
			else{
				offx = srcimg.width;
				offy = round(srcimg.width * (1 / aspct));
			}
			previewsrcimg = new PImage(nxx, nyy);
			if(polamode == 1){
				previewsrcimg.copy(srcimg, round((srcimg.width - offx) / 2.0f), round((srcimg.height - offy) / 2.0f), offx, offy, 0, 0, previewsrcimg.width, previewsrcimg.height);
				println("polascale=" + offx + ":" + offy + " src= " + srcimg.width + ":" + srcimg.height);
			}
			else previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewsrcimg.width, previewsrcimg.height);

			previewsrcimg.width = nxx;
			previewsrcimg.height = nyy;
			previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);

			effect(previewsrcimg, previeweffimg);
			redraw();
			// Cleared because the preview was just rendered.
			editing = 0;
			//----- dnd list
			DropTargetDropEvent dtde = theEvent.dropTargetDropEvent();
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			try{

				List files = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				// With two or more files in one drop, this image is saved straight away with the
				// current settings, under its own path.
				if (files.size() >= 2){
					println("files!" + files.size());
					savefile(0);
				}
			}catch (UnsupportedFlavorException ex){
				println(ex);
			}
			catch (IOException ex){
				println(ex);
			}
			}

		}//end of isImage
	}

  /**
   * Returns the text after the last dot, the whole name when there is no dot, and null for null;
   * a.b.jpg gives jpg.
   */
  public String getSuffix(String filename) {
    if (filename == null) return null;
    int i = filename.lastIndexOf(".");
    if (i != -1) return filename.substring(i + 1);
    return filename;
  }
  //---------paste----------  
  public void paste()
  {
    if (loaded==0)return;
	println("paste1111111111111111111111111111111111111111111111111");
    // Null when the clipboard holds no image; the title then reports the failure.
    Image simg = getImageFromClipboard(null);
    if (simg == null)
    {
		frame.setTitle(title + " can not paste.");
      return;
    }
    srcimg = new PImage(createImage(simg.getSource()));
	// No file backs a pasted image, so the next save opens the dialog.
	filename = "";
	frame.setTitle(title);
    float r = previewsize / max(srcimg.width, srcimg.height);
    println(r);
    int nxx = round(srcimg.width * r);
    int nyy = round(srcimg.height * r);
    if (r >= 1)
    {
      nxx = round(srcimg.width);
      nyy = round(srcimg.height);
    }
    if (polamode == 1)
    {
      nxx = round(217 * zoom);
      nyy = round(225 * zoom);
    }
    float aspct =  (217 / 225.0f);
    int offx = 0, offy = 0;
    if (srcimg.width / (srcimg.height + 0.0f) > aspct)
    { 
      // height is larger. x-hosei
      offy = srcimg.height;
      offx = round(srcimg.height * aspct);
    }
    else
    {
      offx = srcimg.width;
      offy = round(srcimg.width * (1 / aspct));
    }
    previewsrcimg = new PImage(nxx, nyy);
    if (polamode == 1)
    {
      previewsrcimg.copy(srcimg, round((srcimg.width - offx) / 2.0f), round((srcimg.height - offy) / 2.0f), offx, offy, 0, 0, previewsrcimg.width, previewsrcimg.height);
      println("polascale=" + offx + ":" + offy + " src= " + srcimg.width + ":" + srcimg.height);
    }
    else previewsrcimg.copy(srcimg, 0, 0, srcimg.width, srcimg.height, 0, 0, previewsrcimg.width, previewsrcimg.height);
    previewsrcimg.width = nxx;
    previewsrcimg.height = nyy;
    previeweffimg = new PImage(previewsrcimg.width, previewsrcimg.height);
    effect(previewsrcimg, previeweffimg);
    redraw();
    editing = 0;
  } 
  //-----copy---------paste----------  
  public void copy()
  {
    if (loaded==0)return;
    if (srcimg == null)
    {
		frame.setTitle(title + " can not copy. image is empty.");
      return;
    }
    // Renders what savefile would write, either pola-framed or full-size (the full-size path here
    // ignores resize), and places it on the system clipboard.
    frame.setTitle(title + "coping...");

    PImage img;

    if (polamode == 1)
    {
      int    baseimgh    = 449;
      int    baseimgw    = 435;

      float  aspct =  baseimgw / (baseimgh + 0.0f);

      int offx = 0; 
      int offy = 0;
      if (srcimg.width / (srcimg.height + 0.0f) > aspct)
      { 
        // height is larger. x-hosei
        offy = srcimg.height;
        offx = round(srcimg.height * aspct);
      }
      else
      {
        offx = srcimg.width;
        offy = round(srcimg.width * (1 / aspct));
      }
      PImage drawimg = new PImage(baseimgw, baseimgh);

      drawimg.copy(srcimg, round((srcimg.width - offx) / 2.0f), round((srcimg.height - offy) / 2.0f), offx, offy, 0, 0, drawimg.width, drawimg.height);

      PImage filteredimg = new PImage(drawimg.width, drawimg.height);
				PGraphics pg = createGraphics(polaframe.width, polaframe.height, "processing.core.PGraphics2D");
		if(regist==0)polaframe = loadImage("polaframedemo.png");
      pg.beginDraw();
      pg.image(filteredimg, 26, 28);
      pg.image(polaframe, 0, 0);
      pg.endDraw();
      filteredimg         = pg.get(0, 0, polaframe.width, polaframe.height);
		if(regist==0)polaframe = loadImage("polaframe2.png");
      int inty=0;
      try
      {
        inty =  Integer.parseInt(editmaxsize.getText());
      }
      catch (Exception e)
      {
        inty = 600;
      }
      if (controlP5.controller("resize").value()==0)inty=600;


      inty = constrain(inty, 32, 1270);

      // frame is portrait: height from the max size, width from the 1040:1270 ratio
      int ph = inty;
      int pw = round( inty / 1270.0f * 1040.0f);


      if (ph > ph){
        ph = 1270 ;
        pw = 1040;
      }

      // Same frame geometry as savefile: a height of 600 gives a 491x600 frame with a 436x452
      // window at (26,26).
      float  wr    = ph / 1270.0f;
      int    iw    = round(922 * wr);
      int    ih    = round(956 * wr);
      int    talw  = round(54 * wr);
      int    tath  = round(56 * wr);
      float r;
      PImage imgs;
      // Only the scale r is needed here; the centred crop happens when the scaled image is drawn
      // into the window-size graphic.
      if (srcimg.width / (srcimg.height + 0.0f) > aspct){ // height is larger. x-hosei

        int yy  = srcimg.height;
        r = (yy + 0.0f) / (ih + 0.0f);
      } else{
        int xx = srcimg.width;
        r = (xx + 0.0f) / (iw + 0.0f);
      }

      //----------
      BufferedImage  beffimg  = new BufferedImage(srcimg.width, srcimg.height, BufferedImage.TYPE_INT_ARGB);
      srcimg.loadPixels();
      beffimg.setRGB(0, 0, srcimg.width, srcimg.height, srcimg.pixels, 0, srcimg.width);
      imgs = new PImage(beffimg.getScaledInstance(round(srcimg.width / r), round(srcimg.height / r), Image.SCALE_AREA_AVERAGING));
      //center                                                                          
      pg   = createGraphics(iw, ih, "processing.core.PGraphics2D");
      pg.image(imgs, (iw - imgs.width) / 2, (ih - imgs.height) / 2);

      imgs                = pg.get(0, 0, iw, ih);
      PImage ffimg = new PImage(imgs.width, imgs.height);

      effect(imgs, ffimg);

      if(regist==0){
      polaframe = loadImage("polaframe1040demo.png");
      }
      else{
      polaframe = loadImage("polaframe1040.png");
      }
      BufferedImage  pfimg    = new BufferedImage(polaframe.width, polaframe.height, BufferedImage.TYPE_INT_ARGB);
      polaframe.loadPixels();
      pfimg.setRGB(0, 0, polaframe.width, polaframe.height, polaframe.pixels, 0, polaframe.width);
      polaframe = new PImage(pfimg.getScaledInstance(pw, ph, Image.SCALE_AREA_AVERAGING));


      polaframe.format=ARGB;
      // The final composite uses the Java2D renderer with smoothing turned on.
      pg = createGraphics(pw, ph, "processing.core.PGraphicsJava2D");
      pg.smooth();
	pg.beginDraw();
      pg.smooth();

      pg.image(ffimg, talw, tath);

      pg.image(polaframe, 0, 0);
      pg.endDraw();
      img = pg.get(0, 0, pw, ph);
		polaframe = loadImage("polaframe2.png");
    }
    else
    {     

      img = new PImage(srcimg.width, srcimg.height);
      effect(srcimg, img);
    }
    img.loadPixels();
    int iw = img.width, ih = img.height;
    // Copies the pixel ints into a fresh array for MemoryImageSource, which builds an AWT image of
    // iw x ih.
    int[] pix = new int[iw * ih];
    for (int y = 0; y < ih; y++) 
    {
      for (int x = 0; x < iw; x++)
      {
        pix[y * iw + x] = img.pixels[y * iw + x];
      }
    }
    Image im=createImage(new MemoryImageSource(iw, ih, pix, 0, iw));
    ImageSelection imgSel = new ImageSelection(im);  
    // The selection is both the content and its owner, so it drops its image when another program
    // takes the clipboard.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, imgSel);
	frame.setTitle(title + " copy complete.");
  } 


  /**
   * Clipboard wrapper that offers one AWT image under the image flavour only.
   */
  class ImageSelection  implements Transferable, ClipboardOwner
  {
    Image image = null;
    public ImageSelection(Image image)
    {
      this.image = image;
    }
    /**
     * Returns the image for the image flavour and throws UnsupportedFlavorException for any other
     * flavour.
     */
    public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
    {
      if (DataFlavor.imageFlavor.equals(flavor))
      {
        return image;
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
    }
    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[]{ DataFlavor.imageFlavor }; 
    }
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return DataFlavor.imageFlavor.equals(flavor);
    }
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {  
      image = null;
    }
  }
  /**
   * Takes the first flavour whose representation class is java.awt.Image and returns that data.
   * Returns null when the clipboard is empty, when no such flavour exists, or when the transfer
   * throws.
   */
  public static Image getImageFromClipboard(Object requestor)
  {
    Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(requestor);
    if (contents == null)
    {
        return null;
    }
    DataFlavor[] data = contents.getTransferDataFlavors();
    DataFlavor format = null;
    for (int i = 0; i < data.length; i++)
    {
      if (data[i].getRepresentationClass().getName() == "java.awt.Image")
      {
		print("typeok");
        format = data[i];
        break;
      }
    }
    if (format != null)
    {
      try
      {
        return (Image) contents.getTransferData(format);
	  }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (UnsupportedFlavorException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }

  //****************************end  copy & paste

	////////////////////////// generate color table

	float elements7[] =           {
			0, .1f, .1f, .1f, .1f, 0, 0, 0, 0, 0,.1f, 0, 0, 0, 0, 0, 0,.1f, 0, 0, 0, 0,.1f, 0,
			.1f, 0, .1f, 0, 0, 0, 0,.1f, 0, 0, 0, 0, 0, 0,.1f, 0, 0, 0, 0, 0,.1f, 0, 0, 0, 0,
			};
	/**
	 * Weight for the 5x5 tables: 21 non-zero entries of 1/21 sum to 1.
	 */
	float f5 = 1 / 21.0f;
			
	float elements5[] =           {
	0, f5, f5, f5, 0,
	f5, f5, f5, f5, f5, 
	f5, f5,  f5, f5, f5, 
	f5, f5, f5, f5, f5,
	0, f5, f5, f5, 0,		
	};
				
	float elements3[] =           {
	0, f5, f5, f5, 0,
	f5, f5, f5, f5, f5, 
	f5, f5,  f5, f5, f5, 
	f5, f5, f5, f5, f5,
	0, f5, f5, f5, 0,		
	};

	 /**
	  * Size of tai2sen; the exponential values cnvtai averages stay far below it, since 1.04^255
	  * is about 22050.
	  */
	 int TMAX = 125021;
    /**
     * Base of the exponential tables; maketaitable sets it to 1.04 before building them.
     */
    float tei =  1.0471f;
    /**
     * Gamma lookup filled by setgamma and indexed 0–255 by effect.
     */
    int  ganmma[] = new int[258];
    /**
     * sen2tai[v] = 1.04^v truncated: 0 gives 1, 100 gives 50, and 255 gives about 22050.
     */
    int   sen2tai[] = new int[256];
    /**
     * tai2sen[i] = log base 1.04 of i, the inverse of sen2tai. Truncation in both tables can lose
     * a step, so 100 becomes 50 and then 99.
     */
    int tai2sen[] = new int[TMAX];
    
/**
 * Fills sen2tai and tai2sen with base 1.04 and resets ganmma to identity; setup runs it once
 * before any image is processed.
 */
public void maketaitable()
    {
        tei = 1.04f;
        for (int i = 0; i < 256; i++)
        {
            sen2tai[i] = PApplet.parseInt(pow(tei, i));
            ganmma[i] = i;
        }
        for (int i = 0; i < TMAX; i++)
        {
            tai2sen[i] = PApplet.parseInt(lognn(i, tei));
        }
    }
    /**
     * Logarithm of a to the base log, computed through natural logs.
     */
    public float  lognn(float a, float log)
    {
        return log(a) / log(log);
    }
/**
 * Clamped accessors for the two exponential tables.
 */
public int sen2tai(int a)
    {
        return sen2tai[constrain(a, 0, 255)];
    }
public int    tai2sen(int a)
    {
        return tai2sen[constrain(a, 0, TMAX - 1)];
    }
/**
 * ganmma[i] = round(255 * (i/255)^(1/g)). A g above 1 lifts mid-tones and one below 1 darkens
 * them; g=0.92 maps 128 to 121.
 */
public void setgamma(float  g)
    {
        for (int i = 0; i < 256; i++)
        {
			ganmma[i] = constrain((int)((Math.pow((i / 255.0f), (1.0f / g)) * 255.0 + 0.5)), 0, 255);
        }
    }
    /**
     * Gamma in the exponential domain: raises sen2tai[i] to 1/g and maps the result back through
     * tai2sen.
     */
    public void setgammatai(float  g)
    {
        for (int i = 0; i < 256; i++)
        {
            float sen = sen2tai[i] ;
            ganmma[i] = constrain(tai2sen[constrain( (int)(Math.pow(sen, (1.0f / g)) + 0.5), 0, TMAX - 1)], 0, 255);
        }
    }
   /**
    * Scales sen2tai[i] by g in the exponential domain, which shifts every value by about log base
    * 1.04 of g steps; g=1.04 adds one step.
    */
   public void setgammatai2(float   g)
    {
        for (int i = 0; i < 256; i++)
        {
            float  sen = sen2tai[i] ;
            ganmma[i] = constrain(tai2sen[constrain( (int)(sen * g + 0.5f), 0, TMAX - 1) ], 0, 255);
        }
    }
    /**
     * Converts 0–255 channels to hue in whole degrees, with saturation and lightness in 0–1;
     * (255,0,0) gives (0,1,0.5). On ties, later max tests override earlier ones. A red maximum
     * with blue above green yields a negative hue, so (255,0,128) gives -30.
     */
    public float[] rgb2hsl(float r, float g, float b) { 
    float[]    hsl      = new float[3]; 
   r  =  r          / 255.0f; 
   g  =  g          / 255.0f; 
   b  =  b          / 255.0f; 
   float mx         = max(r, max(g, b)); 
   float mn         = min(r, min(g, b)); 
   float l          = (mx + mn) / 2; 
   float  d         = mx - mn; 
   float  h         = 0; 
   float  s         = 0; 
   if (l < 0.5){ s = d / (mx + mn + 0.0f);} 
    if (l >= 0.5) s = d / (2 - mx - mn); 
    if (r == mx) h = (g - b) / (mx - mn + 0.0f); 
    if (g == mx) h = 2 + (b - r) / (mx - mn + 0.0f); 
    if (b == mx) h = 4 + (r - g) / (mx - mn + 0.0f); 
    // For greys mx equals mn, so the divisions above are by zero; this line replaces their results
    // with 0.
    if (mx == mn){ s = 0; h = 0;} 
    hsl[0]  = PApplet.parseInt(h * 60); 
    hsl[1]  = s; 
    hsl[2]  = l; 
return    hsl; 
  } 

   /**
    * HSL to RGB with hue in degrees. Each channel evaluates the piecewise hue ramp at the hue
    * shifted by +1/3, 0 and -1/3 of a turn, wrapped into 0–1. For (0,1,0.5): q=1 and p=0, red at
    * 1/3 gives q*255=255, green at 0 gives 0, and blue at 2/3 gives p=0, so the result is
    * (255,0,0).
    */
   public int[] hsl2rgb(float h, float s, float l) { 
  int[]   rgb            = new int[3]; 
  if (s == 0) {
    int grey    = PApplet.parseInt(l * 255);
    rgb[0]      = grey;
	rgb[1]      = grey;
	rgb[2]      = grey;
	return rgb;
  }
    float q = 0;
    if (l < 0.5) q = l * (1 + s);
    if (l >= 0.5) q = (l + s) - (l * s);
    float p                 = 2 * l - q;
 float  HK                  = h / 360;
    float tr                = HK + (0.33333334f);
    // The wrap also covers the negative hues that rgb2hsl can return.
    if (tr < 0){ tr++;}
    if (tr > 1){ tr--;}
    if (6 *tr < 1) rgb[0]      = PApplet.parseInt( (p + (q - p) *6* tr)*255);
    else
    if (2 * tr < 1) rgb[0]      = PApplet.parseInt( q  * 255);
    else
    if (3 * tr < 2) rgb[0]      = PApplet.parseInt( (p + (q - p) * (0.6666667f - tr) * 6)* 255);
    else rgb[0]                 = PApplet.parseInt( p  * 255);


    float  tg     = HK;
    if (tg < 0){tg++;}
    if (tg > 1){ tg--;}
    if (6 * tg < 1) rgb[1]      = PApplet.parseInt( (p + (q - p) *6* tg)*255);
    else
    if (2 * tg < 1) rgb[1]      = PApplet.parseInt( q  * 255);
    else
    if (3 * tg < 2) rgb[1]      = PApplet.parseInt( (p + (q - p) * (0.6666667f - tg) * 6)* 255);
    else rgb[1]                 = PApplet.parseInt( p  * 255);

    
    float  tb         = HK - (0.33333334f);
    if (tb < 0){tb++;}
    if (tb > 1){tb--;}
    if (6 * tb < 1) rgb[2]      = PApplet.parseInt( (p + (q - p) *6* tb)*255);
    else
    if (2 * tb < 1) rgb[2]      = PApplet.parseInt( q  * 255);
    else
    if (3 * tb < 2) rgb[2]      = PApplet.parseInt( (p + (q - p) * (0.6666667f - tb) * 6)* 255);
    else rgb[2]                 = PApplet.parseInt( p  * 255);

return rgb;
  }

	/**
	 * Resets the main-tab controls to their startup values and switches light leaks off. Each
	 * preset calls it first and then overrides only what differs.
	 */
	public void recall_preset(){
		// reset to the default values
			controlP5.controller("slider_ctl0").setValue(170);
			controlP5.controller("slider_ctl1").setValue(100);
			controlP5.controller("slider_ctl2").setValue(34);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(129);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(0);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			controlP5.controller("radiolens").setValue(0);
			controlP5.controller("togglefuta").setValue(0);
			editing=1;
	}
	
	public void preset1(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(63);
			controlP5.controller("slider_ctl1").setValue(73);
			controlP5.controller("slider_ctl2").setValue(34);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(129);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(0);
			controlP5.controller("slider_ctl7").setValue(230);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	
	public void preset2(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(153);
			controlP5.controller("slider_ctl1").setValue(209);
			controlP5.controller("slider_ctl2").setValue(34);
			controlP5.controller("slider_ctl3").setValue(95);
			controlP5.controller("slider_ctl4").setValue(140);
			controlP5.controller("slider_ctl5").setValue(-30);
			controlP5.controller("slider_ctl6").setValue(30);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	/**
	 * recall_preset turns the light-leak toggle off, so the current state is saved first and
	 * re-applied afterwards.
	 */
	public void preset3(int a){
		int tfuta=futamode;
		recall_preset();
			// Start, Amount, Blur, Noize, Dodge and Contrast take random values over their full
			// range, Color over -60..60, X over 128–255, and the process type over 0–6.
			controlP5.controller("slider_ctl0").setValue(random(0,255));
			controlP5.controller("slider_ctl1").setValue(random(0,255));
			controlP5.controller("slider_ctl2").setValue(random(0,255));
			controlP5.controller("slider_ctl3").setValue(random(0,255));
			controlP5.controller("slider_ctl4").setValue(random(0,255));
			controlP5.controller("slider_ctl5").setValue(random(-60,60));
			controlP5.controller("slider_ctl6").setValue(random(0,255));
			controlP5.controller("slider_ctl7").setValue(random(128,255));
			controlP5.controller("radio").setValue(round(random(0,6)));
			controlP5.controller("slider_ctl8").setValue(1);
			if(tfuta==1){controlP5.controller("togglefuta").setValue(tfuta);togglefuta(tfuta);}
			editing=1;
			
	}
	
	public void preset4(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(104);
			controlP5.controller("slider_ctl1").setValue(34);
			controlP5.controller("slider_ctl2").setValue(26);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(177);
			controlP5.controller("slider_ctl5").setValue(-6);
			controlP5.controller("slider_ctl6").setValue(62);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
					}
	public void preset5(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(104);
			controlP5.controller("slider_ctl1").setValue(87);
			controlP5.controller("slider_ctl2").setValue(26);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(123);
			controlP5.controller("slider_ctl5").setValue(-6);
			controlP5.controller("slider_ctl6").setValue(0);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(0);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	public void preset6(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(160);
			controlP5.controller("slider_ctl1").setValue(238);
			controlP5.controller("slider_ctl2").setValue(26);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(163);
			controlP5.controller("slider_ctl5").setValue(-17);
			controlP5.controller("slider_ctl6").setValue(131);
			controlP5.controller("slider_ctl7").setValue(174);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}

	public void preset7(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(89);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(119);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(130);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(0);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	public void preset8(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(89);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(119);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(130);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(4);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	public void preset9(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(89);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(119);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(50);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	public void preset10(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(89);
			controlP5.controller("slider_ctl3").setValue(85);
			controlP5.controller("slider_ctl4").setValue(119);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(70);
			controlP5.controller("slider_ctl7").setValue(150);
			controlP5.controller("radio").setValue(3);
			// Setting the toggle runs togglefuta, which picks a random tile; the fixed futadir,
			// futatype and futarot after it replace that choice, so the order matters.
			controlP5.controller("togglefuta").setValue(1);
			futadir=1;
			futatype=2;
			futarot=0;
			controlP5.controller("radiolens").setValue(1);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	
	public void preset11(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(149);
			controlP5.controller("slider_ctl3").setValue(94);
			controlP5.controller("slider_ctl4").setValue(35);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(196);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(3);
			controlP5.controller("togglefuta").setValue(1);
			futadir=3;
			futatype=5;
			futarot=1;
			controlP5.controller("radiolens").setValue(0);
			controlP5.controller("slider_ctl8").setValue(1);
			editing=1;
	}
	public void preset13(int a){
		recall_preset();
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(149);
			controlP5.controller("slider_ctl3").setValue(101);
			controlP5.controller("slider_ctl4").setValue(35);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(203);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(5);
			controlP5.controller("togglefuta").setValue(1);
			futadir=3;
			futatype=5;
			futarot=1;
			controlP5.controller("radiolens").setValue(0);
			controlP5.controller("slider_ctl8").setValue(0.97f);
			editing=1;
	}
	/**
	 * The default preset is just the reset.
	 */
	public void preset12(int a){
		recall_preset();
		
	}
			

	/**
	 * B&W presets set the 36/36/28 weights through bwpreset1, then select process B&W (radio 6)
	 * with their own slider values.
	 */
	public void presetbw(){
		recall_preset();
		bwpreset1();
			controlP5.controller("slider_ctl0").setValue(147);
			controlP5.controller("slider_ctl1").setValue(255);
			controlP5.controller("slider_ctl2").setValue(34);
			controlP5.controller("slider_ctl3").setValue(160);
			controlP5.controller("slider_ctl4").setValue(129);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(255);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(6);
			controlP5.controller("slider_ctl8").setValue(0.92f);
			editing=1;
	}
	public void presetbwhi(){
		recall_preset();
		bwpreset1();
			
			// The hi-contrast weights 19/55/37 total 111, so the monochrome mix brightens.
			controlP5.controller("slider_bw0").setValue(19);
			controlP5.controller("slider_bw1").setValue(55);
			controlP5.controller("slider_bw2").setValue(37);
			controlP5.controller("slider_ctl0").setValue(137);
			controlP5.controller("slider_ctl1").setValue(155);
			controlP5.controller("slider_ctl2").setValue(34);
			controlP5.controller("slider_ctl3").setValue(160);
			controlP5.controller("slider_ctl4").setValue(99);
			controlP5.controller("slider_ctl5").setValue(0);
			controlP5.controller("slider_ctl6").setValue(255);
			controlP5.controller("slider_ctl7").setValue(255);
			controlP5.controller("radio").setValue(6);
			controlP5.controller("slider_ctl8").setValue(.82f);
			editing=1;
	}


	/**
	 * B&W weight presets fill only the three percentage sliders.
	 */
	public void bwpreset1(){
			controlP5.controller("slider_bw0").setValue(36);
			controlP5.controller("slider_bw1").setValue(36);
			controlP5.controller("slider_bw2").setValue(28);
			editing=1;
	}

	public void bwpreset2(){
			
			// These weights total 99.8, which the TOTAL label rounds to 100.
			controlP5.controller("slider_bw0").setValue(29.8f);
			controlP5.controller("slider_bw1").setValue(58.6f);
			controlP5.controller("slider_bw2").setValue(11.4f);
			editing=1;
	}

	public void bwpreset3(){
			
			controlP5.controller("slider_bw0").setValue(19);
			controlP5.controller("slider_bw1").setValue(44);
			controlP5.controller("slider_bw2").setValue(37);
			editing=1;
	}

	public void bwpreset4(){
			
			controlP5.controller("slider_bw0").setValue(28);
			controlP5.controller("slider_bw1").setValue(41);
			controlP5.controller("slider_bw2").setValue(31);
			editing=1;
	}

	public void bwpreset5(){
			
			controlP5.controller("slider_bw0").setValue(21);
			controlP5.controller("slider_bw1").setValue(40);
			controlP5.controller("slider_bw2").setValue(39);
			editing=1;
	}
			
	/**
	 * Opens the purchase page in a browser window.
	 */
	public void regist_web(){
			link("http://www.camera-app.example/#buy","_blank");
	}
	public void help(){
			link("http://www.camera-app.example/","_blank");
	}

	/**
	 * Encodes pimg as JPEG at quality 0.9 into memory with the com.sun.image.codec encoder, then
	 * writes the bytes to savePath(filenames). The BufferedImage is TYPE_INT_RGB, so alpha is
	 * dropped. Names that do not end in .jpg are skipped.
	 */
	public void savejpg(PImage pimg, String filenames)
	{
		BufferedImage image = new BufferedImage(pimg.width, pimg.height, BufferedImage.TYPE_INT_RGB);
		loadPixels();
		image.setRGB(0, 0, pimg.width, pimg.height, pimg.pixels, 0, pimg.width);
		// The extension is everything after the last dot, compared in lower case.
		String ext = filenames.substring(filenames.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("jpg"))
		{
			try
			{
				ByteArrayOutputStream out              = new ByteArrayOutputStream();
				JPEGImageEncoder enc                   = JPEGCodec.createJPEGEncoder(out);
				JPEGEncodeParam param            = enc.getDefaultJPEGEncodeParam(image);
				param.setQuality(0.9f, true);
				enc.setJPEGEncodeParam(param);
				enc.encode(image);

				// savePath resolves relative names against the sketch folder; absolute paths from
				// the dialog pass through unchanged.
				File f                 = new File(savePath(filenames));
				FileOutputStream fos   = new FileOutputStream(f);
				out.writeTo(fos);
				out.close();
				fos.close();
				println("saved " + filenames);
			}
			catch (FileNotFoundException ex)
			{
				System.out.println(ex);
			}
			catch (IOException ex)
			{
				System.out.println(ex);
			}
		}
	}
	/**
	 * Appended to the upper-cased name before hashing in regist.
	 */
	String softname ="Toycamera analogcolor 1";
	MessageDigest md;
	/**
	 * Accepts the key when, after trimming, it has at least 10 characters and is a
	 * case-insensitive prefix of the hex MD5 of the upper-cased name plus softname. On success it
	 * hides the license inputs, shows the licensee and sets regist to 1. A failed check changes
	 * nothing.
	 */
	public void regist(){
		String s = getmd5(editname.getText().trim().toUpperCase()+softname);
		String s1=s.toUpperCase();
		String s2=editserial.getText().trim().toUpperCase();
		if(s1.indexOf(s2)==0&&editserial.getText().trim().length()>=10)
		{
			editname.hide();
			editserial.hide();
			controlP5.controller("regist").hide();
			controlP5.controller("regist_web").hide();
			label_regist.setColorValue(color(60, 250, 60));
			label_regist.setValue("Status : Licensed to " + editname.getText().trim().toUpperCase()+". Thank you for your purchase!");
			regist=1;
			label_name.setValue(editname.getText().trim().toUpperCase());
		}
	}

	/**
	 * On Mac OS, asks the platform FileManager class by reflection for a folder and keeps the file
	 * in a toycamera analogcolor subfolder there, creating it if needed. On other systems, or if
	 * the lookup throws, it falls back to savePath.
	 */
	public String getsavePath(String value){
						 
						 if(System.getProperty("os.name").startsWith("Mac OS")){
							 String macfolder="";
							 try{
								Class<?> refManager =  Class.forName("com.apple.eio.FileManager");
								final java.lang.reflect.Method getFolder = refManager.getDeclaredMethod("findFolder", 
											  new Class[] { short.class, int.class });
								// user domain, library folder
								macfolder  = (String) getFolder.invoke(null,new Object[] {(short) -32763, 1684826466 });
								println("mac="+macfolder);
							 }catch(Exception e){}
							if(macfolder!=""){
								File file = new File(macfolder+"/toycamera analogcolor");
								file.mkdir();
								return macfolder+"/toycamera analogcolor/"+value;
							}
							else return savePath(value);
						}else return savePath(value);
		}

	/**
	 * Reads setting.txt: file type, resize flag and max size (reset to 500 when not a number),
	 * then name and key. It re-runs regist, so a stored valid key unlocks at startup. A missing or
	 * unreadable file only prints a stack trace and leaves the defaults.
	 */
	public void loadproperty(){
		try {

			println("start!");
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(getsavePath("setting.txt"));
			props.load(in);
			in.close();
			String s1 = props.getProperty("jpg","0");
			String s2 = props.getProperty("resize","0");
			String s3 = props.getProperty("maxsize","500");
			try{
			controlP5.controller("radiojpg").setValue( Integer.parseInt(s1));
			controlP5.controller("resize").setValue( Integer.parseInt(s2));
			editmaxsize.setValue(s3);
			try{
			  // Parses only to check that the text is a number.
			  int inty =  Integer.parseInt(editmaxsize.getText());
			}catch (Exception e){
			  editmaxsize.setValue("500");
			}
			
			}catch(Exception e){
				e.printStackTrace();
			}

			editname.setValue(props.getProperty("name",""));

			editserial.setValue(props.getProperty("serial",""));
			regist();



		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Reads just the zoom value, so setup can size the window before any control exists; on
	 * failure zoom stays at 1.0.
	 */
	public void loadzoom(){
		try {

			println("start!");
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(getsavePath("setting.txt"));
			props.load(in);
			in.close();
			zoom=Float.valueOf(props.getProperty("zoom","1.0"));
			

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * On shutdown writes the same properties store writes, then lets PApplet stop.
	 */
	@Override
	public void stop(){
	println("stop!");
	try {
			Properties props = new Properties();
			
			props.setProperty("jpg",""+PApplet.parseInt( controlP5.controller("radiojpg").value()));

			props.setProperty("resize",""+PApplet.parseInt( controlP5.controller("resize").value()));
			props.setProperty("maxsize",editmaxsize.getText());
			props.setProperty("zoom",""+controlP5.controller("slider_zoom").value());

			
			props.setProperty("name",editname.getText());
			
			props.setProperty("serial",editserial.getText());
			
			
			
			FileOutputStream out = new FileOutputStream(getsavePath("setting.txt"));
			props.store(out, "toycamera settings");
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.stop();
	}
	
	
	/**
	 * Writes file type, resize, max size, zoom, name and key to setting.txt. It is called when the
	 * main tab is selected and when the zoom slider changes.
	 */
	public void store(){
		println("store!");
	try {
			Properties props = new Properties();
			
			props.setProperty("jpg",""+PApplet.parseInt( controlP5.controller("radiojpg").value()));

			props.setProperty("resize",""+PApplet.parseInt( controlP5.controller("resize").value()));
			props.setProperty("maxsize",editmaxsize.getText());
			props.setProperty("zoom",""+controlP5.controller("slider_zoom").value());

			
			props.setProperty("name",editname.getText());
			
			props.setProperty("serial",editserial.getText());
			
			
			
			FileOutputStream out = new FileOutputStream(getsavePath("setting.txt"));
			props.store(out, "toycamera settings");
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void zoom(float a){
	}

	/**
	 * Returns the MD5 of p's bytes in the platform default charset as lower-case hex, two digits
	 * per byte (0x0a becomes 0a), 32 characters in all. Returns an empty string when MD5 is
	 * unavailable.
	 */
	public String getmd5(String p){
	try
	   {
		md = MessageDigest.getInstance("MD5");
	   }
	   catch( NoSuchAlgorithmException nsae )
	   {
	       nsae.printStackTrace();
	       return "";
	   }
	   md.update( p.getBytes() );
	   
	   byte[] digest = md.digest();
	   
	   StringBuffer sb = new StringBuffer( "" );
	   
	   for( int i = 0; i < digest.length; i++ )
	   {
	       int b = digest[i] & 0xFF;
	       
	       if( b < 0x10 ) sb.append( '0' );
	       
	       sb.append( Integer.toString( b, 16 ) );
		}

		 return sb.toString();
		 
	
	}

	/**
	 * Attaches a right-click menu with Save preset and Load preset, which write and read the
	 * effect controls and light-leak settings as a properties file.
	 */
	public void setpopupmenu(){
		JPopupMenu menu = new JPopupMenu();
		JMenuItem savepreset = new JMenuItem("Save preset ...");
		savepreset.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				FileDialog fd = new FileDialog(frame,"save preset ...",FileDialog.SAVE);
				fd.setVisible(true);  // show dialog
				String fn = fd.getDirectory();
				String fl = fd.getFile();
				File  selectedFile = (fl == null) ?  null : new File(fn, fl);

				String filename = selectedFile == null ? "" :  selectedFile.getAbsolutePath();

				if (filename == "") return;
				
				
				
				try {
					Properties props = new Properties();

					// Keys match the controller names; xtype is the process radio, lightleaks the
					// toggle and lens the lens radio.
					props.setProperty("slider_ctl0",""+controlP5.controller("slider_ctl0").value());
					props.setProperty("slider_ctl1",""+controlP5.controller("slider_ctl1").value());
					props.setProperty("slider_ctl2",""+controlP5.controller("slider_ctl2").value());
					props.setProperty("slider_ctl3",""+controlP5.controller("slider_ctl3").value());					
					props.setProperty("slider_ctl4",""+controlP5.controller("slider_ctl4").value());
					props.setProperty("slider_ctl5",""+controlP5.controller("slider_ctl5").value());
					props.setProperty("slider_ctl6",""+controlP5.controller("slider_ctl6").value());
					props.setProperty("slider_ctl7",""+controlP5.controller("slider_ctl7").value());
					props.setProperty("slider_ctl8",""+controlP5.controller("slider_ctl8").value());



					props.setProperty("slider_bw0",""+controlP5.controller("slider_bw0").value());
					props.setProperty("slider_bw1",""+controlP5.controller("slider_bw1").value());
					props.setProperty("slider_bw2",""+controlP5.controller("slider_bw2").value());

					props.setProperty("xtype",""+controlP5.controller("radio").value());
					props.setProperty("lightleaks",""+controlP5.controller("togglefuta").value());
					props.setProperty("lightleaks_dir",""+futadir);
					props.setProperty("lightleaks_type",""+futatype);
					props.setProperty("lightleaks_rot",""+futarot);
					props.setProperty("lens",""+controlP5.controller("radiolens").value());
					
					FileOutputStream out = new FileOutputStream(filename);
					props.store(out, "toycamera preset");
					out.close();
					

				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(frame, "save preset error");
				}
			}
		});
		menu.add(savepreset);


		JMenuItem loadpreset        = new JMenuItem("Load preset ...");
		loadpreset.addActionListener( new ActionListener() {
				 
				@Override
				public void actionPerformed(ActionEvent e) {

FileDialog fd = new FileDialog(frame, "Load preset ...", FileDialog.LOAD);
fd.setVisible(true);  // show dialog
String fn = fd.getDirectory();
String fl = fd.getFile();
java.io.File  selectedFile =  (fl == null) ?  null : new java.io.File(fn, fl);

String filename = selectedFile == null ? "" :  selectedFile.getAbsolutePath();

if (filename == "") return;

				
				
					

				try {
					Properties props = new Properties();

					FileInputStream in = new FileInputStream(filename);
					props.load(in);
					in.close();
					
					 // Missing keys fall back to the defaults given here. A value that is not a
					 // number throws and ends in the load error dialog.
					 controlP5.controller("slider_ctl0").setValue(Float.parseFloat(props.getProperty("slider_ctl0","63")));
					 controlP5.controller("slider_ctl1").setValue(Float.parseFloat(props.getProperty("slider_ctl1","73")));
					 controlP5.controller("slider_ctl2").setValue(Float.parseFloat(props.getProperty("slider_ctl2","34")));
					 controlP5.controller("slider_ctl3").setValue(Float.parseFloat(props.getProperty("slider_ctl3","85")));
					 controlP5.controller("slider_ctl4").setValue(Float.parseFloat(props.getProperty("slider_ctl4","129")));
					 controlP5.controller("slider_ctl5").setValue(Float.parseFloat(props.getProperty("slider_ctl5","0")));
					 controlP5.controller("slider_ctl6").setValue(Float.parseFloat(props.getProperty("slider_ctl6","0")));
					 controlP5.controller("slider_ctl7").setValue(Float.parseFloat(props.getProperty("slider_ctl7","230")));
					 controlP5.controller("slider_ctl8").setValue(Float.parseFloat(props.getProperty("slider_ctl8","1")));
					 


					 controlP5.controller("slider_bw0").setValue(Float.parseFloat(props.getProperty("slider_bw0","36")));
					 controlP5.controller("slider_bw1").setValue(Float.parseFloat(props.getProperty("slider_bw1","36")));
					 controlP5.controller("slider_bw2").setValue(Float.parseFloat(props.getProperty("slider_bw2","28")));

					 controlP5.controller("radio").setValue(Float.parseFloat(props.getProperty("xtype","1")));
					 controlP5.controller("togglefuta").setValue(Float.parseFloat(props.getProperty("lightleaks","0")));
					 controlP5.controller("radiolens").setValue(Float.parseFloat(props.getProperty("lens","0")));
					  // Set after the toggle, so a togglefuta call triggered by it cannot leave a
					  // random tile in place.
					  futadir =  (int) Float.parseFloat(props.getProperty("lightleaks_dir","3"));
					  futatype =  (int) Float.parseFloat(props.getProperty("lightleaks_type","5"));
					   futarot =  (int) Float.parseFloat(props.getProperty("lightleaks_rot","1"));

					 editing = 1;
					
					// Writes the loaded properties back to the same file.
					try {
						FileOutputStream out = new FileOutputStream(filename);
						props.store(out, "toycamera preset");
						out.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

						// Renders the preview here rather than waiting for mouseReleased.
						if (editing > 0)
						{
							effect(previewsrcimg, previeweffimg);
							editing = 0;
						}
					

				} catch (Exception ex) {
					ex.printStackTrace();
					
					println(ex);
					JOptionPane.showMessageDialog(frame, "load preset error");
				}
					 
				}
		});
		menu.add(loadpreset);
 
		// Both press and release are checked because platforms differ in which of the two is the
		// popup trigger.
		addMouseListener( new MouseAdapter() {         
				@Override
				public void mouseReleased( MouseEvent e ) {
					if( e.isPopupTrigger() ) {
						menu.show( e.getComponent(), e.getX(), e.getY() );
					}
				};
				@Override
				public void mousePressed( MouseEvent e ) {
					if( e.isPopupTrigger() ) {
						menu.show( e.getComponent(), e.getX(), e.getY() );
					}
				};
    });
	}
	
	
	/**
	 * Starts the sketch class by name with the given window background colour.
	 */
	public static void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#ddd9d3", "sketch_toycamera_21" });
	}
}
