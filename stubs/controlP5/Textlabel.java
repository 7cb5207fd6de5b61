// Stand-in for controlP5's Textlabel (see ControlP5.java): a line of text.
package controlP5;

import processing.core.PApplet;

public class Textlabel extends Controller {

	String text;

	Textlabel(ControlP5 cp5, String name, String text, int x, int y) {
		super(cp5, name, x, y, 0, 0);
		this.text = text;
	}

	public void setValue(String t) {
		text = t;
	}

	void draw(PApplet p) {
		p.fill(colorValue);
		p.text(text, x, y + 10);
	}
}
