// Stand-in for controlP5's MultiList (see ControlP5.java): a column of buttons that open sub-lists.
package controlP5;

import java.util.ArrayList;
import java.util.List;

public class MultiList extends Controller {

	public int closeDelay;
	List<MultiListButton> buttons = new ArrayList<MultiListButton>();

	MultiList(ControlP5 cp5, String name, int x, int y, int w, int h) {
		super(cp5, name, x, y, w, h);
	}

	public MultiListButton add(String name, int v) {
		MultiListButton b = new MultiListButton(cp5, this, null, name, v, x, y + buttons.size() * h, w, h);
		buttons.add(b);
		return b;
	}

	public void close() {
		for (MultiListButton b : buttons) b.open = false;
	}
}
