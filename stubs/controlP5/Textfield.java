// Stand-in for controlP5's Textfield (see ControlP5.java): a line of text typed after a click on it.
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller {

	String text = "";
	boolean autoClear = true;

	Textfield(ControlP5 cp5, String name, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
	}

	public String getText() {
		return text;
	}

	public void setValue(String t) {
		text = t;
		cp5.changed(this, text);
	}

	public void setAutoClear(boolean b) {
		autoClear = b;
	}

	boolean press(int mx, int my) {
		if (!inside(mx, my)) return false;
		cp5.focus = this;
		return true;
	}

	/**
	 * Edits only at the text's end; controlP5's Textfield also moves a cursor with arrow keys.
	 */
	void key(char c) {
		if (c == '\b') {
			if (text.length() > 0) text = text.substring(0, text.length() - 1);
		} else if (c == '\n') {
			setValue(text);
			if (autoClear) text = "";
		} else if (c >= ' ' && c < 127) {
			text += c;
		}
	}

	void draw(PApplet p) {
		p.fill(cp5.focus == this ? colorActive : colorBackground);
		p.rect(x, y, w, h);
		p.fill(colorValue);
		p.text(text + (cp5.focus == this ? "|" : ""), x + 4, y + h / 2 + 5);
		p.fill(colorLabel);
		p.text(label, x, y + h + 12);
	}
}
