// Stand-in for controlP5's Slider (see ControlP5.java): a bar filled up to its value.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller {

	float min, max;
	int sliderMode;

	Slider(ControlP5 cp5, String name, float min, float max, float value, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
		this.min = min;
		this.max = max;
		this.value = value;
	}

	public void setValue(float v) {
		super.setValue(PApplet.constrain(v, min, max));
	}

	/**
	 * Stored but never read: every slider draws as a filled bar, whichever of controlP5's modes is
	 * set.
	 */
	public void setSliderMode(int mode) {
		sliderMode = mode;
	}

	boolean press(int mx, int my) {
		if (!inside(mx, my)) return false;
		drag(mx, my);
		return true;
	}

	void drag(int mx, int my) {
		setValue(PApplet.map(mx - x, 0, w, min, max));
	}

	void draw(PApplet p) {
		p.fill(colorBackground);
		p.rect(x, y, w, h);
		p.fill(cp5.pressed == this ? colorActive : colorForeground);
		p.rect(x, y, (value - min) / (max - min) * w, h);
		p.fill(colorValue);
		p.text(max - min > 10 ? "" + PApplet.round(value) : PApplet.nf(value, 1, 2), x + 3, y + h / 2 + 5);
		p.fill(colorLabel);
		p.text(label, x + w + 4, y + h / 2 + 5);
	}
}
