// Stand-in for controlP5's Button (see ControlP5.java): a click calls the sketch with its value.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller {

	Button(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
		this.value = value;
	}

	boolean press(int mx, int my) {
		if (!inside(mx, my)) return false;
		setValue(value);
		return true;
	}

	void draw(PApplet p) {
		p.fill(inside(p.mouseX, p.mouseY) ? colorForeground : colorBackground);
		p.rect(x, y, w, h);
		p.fill(colorLabel);
		p.text(label, x + 4, y + h / 2 + 5);
	}
}
