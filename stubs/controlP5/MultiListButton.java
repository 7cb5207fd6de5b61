// Stand-in for controlP5's MultiListButton (see ControlP5.java): an entry of a MultiList; the pointer
// over it opens its children beside it, a click on a child calls the sketch's method of that name.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class MultiListButton extends Controller {

	MultiList list;
	MultiListButton parent;
	List<MultiListButton> children = new ArrayList<MultiListButton>();
	boolean open;
	int outside;

	MultiListButton(ControlP5 cp5, MultiList list, MultiListButton parent, String name, int v, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
		this.list = list;
		this.parent = parent;
		value = v;
		tab = list.tab;
		cp5.add(this);
	}

	public MultiListButton add(String name, int v) {
		MultiListButton b = new MultiListButton(cp5, list, this, name, v, x + w + 1, y + children.size() * h, w, h);
		children.add(b);
		return b;
	}

	boolean shown() {
		return super.shown() && (parent == null || parent.open);
	}

	boolean press(int mx, int my) {
		if (!inside(mx, my)) return false;
		if (parent == null) {
			open = true;
		} else {
			setValue(value);
			list.close();
		}
		return true;
	}

	void draw(PApplet p) {
		boolean over = inside(p.mouseX, p.mouseY);
		if (parent == null) {
			for (MultiListButton b : children) over |= open && b.inside(p.mouseX, p.mouseY);
			if (over) {
				open = true;
				outside = 0;
			} else if (open && ++outside > list.closeDelay) {
				open = false;
			}
		}
		p.fill(over ? colorForeground : colorBackground);
		p.rect(x, y, w, h);
		p.fill(colorLabel);
		p.text(label, x + 4, y + h / 2 + 5);
	}
}
