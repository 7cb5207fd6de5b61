// Stand-in for controlP5's Radio (see ControlP5.java): a column of items, one of them selected.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class Radio extends Controller {

	int spacing;
	List<String> labels = new ArrayList<String>();
	List<Float> values = new ArrayList<Float>();

	Radio(ControlP5 cp5, String name, int x, int y, int w, int h, int spacing) {
		super(cp5, name, x, y, w, h);
		this.spacing = spacing;
		value = -1;
	}

	public void add(String label, float v) {
		labels.add(label);
		values.add(v);
	}

	public void setValue(float v) {
		super.setValue(values.contains(v) ? v : -1);
	}

	boolean press(int mx, int my) {
		for (int i = 0; i < labels.size(); i++) {
			int iy = y + i * spacing;
			if (mx >= x && mx < x + w + 4 + cp5.papplet.textWidth(labels.get(i)) && my >= iy && my < iy + h) {
				setValue(values.get(i));
				return true;
			}
		}
		return false;
	}

	void draw(PApplet p) {
		for (int i = 0; i < labels.size(); i++) {
			int iy = y + i * spacing;
			p.fill(values.get(i) == value ? colorActive : colorBackground);
			p.rect(x, iy, w, h);
			p.fill(colorLabel);
			p.text(labels.get(i), x + w + 4, iy + h);
		}
	}
}
