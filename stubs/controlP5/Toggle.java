// Stand-in for controlP5's Toggle (see ControlP5.java): a box that a click turns on and off.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller {

	Toggle(ControlP5 cp5, String name, boolean on, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
		value = on ? 1 : 0;
	}

	boolean press(int mx, int my) {
		if (!inside(mx, my)) return false;
		setValue(value > 0 ? 0 : 1);
		return true;
	}

	void draw(PApplet p) {
		p.fill(value > 0 ? colorActive : colorBackground);
		p.rect(x, y, w, h);
		p.fill(colorLabel);
		p.text(label, x, y + h + 12);
	}
}
