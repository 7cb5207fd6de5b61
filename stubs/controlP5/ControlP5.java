// Stand-in for the controlP5 GUI library (its old 0.5-style API), written for this sketch from
// its calls: only the members it uses. Hooks into Processing 1.x with registerDraw,
// registerMouseEvent and registerKeyEvent, and calls the sketch's methods named like the controllers.
package controlP5;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import processing.core.PApplet;

public class ControlP5 {

	static final int TAB_HEIGHT = 16;

	PApplet papplet;
	Map<String, Controller> controllers = new LinkedHashMap<String, Controller>();
	List<Tab> tabs = new ArrayList<Tab>();
	Tab activeTab;
	Controller pressed;
	Textfield focus;
	int colorBackground = 0xff003652;
	int colorForeground = 0xff00698c;
	int colorActive = 0xff08a2cf;

	public ControlP5(PApplet theApplet) {
		papplet = theApplet;
		activeTab = tab("default");
		papplet.registerDraw(this);
		papplet.registerMouseEvent(this);
		papplet.registerKeyEvent(this);
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		return add(new Slider(this, name, min, max, value, x, y, w, h));
	}

	public Radio addRadio(String name, int x, int y) {
		return addRadio(name, x, y, 10, 10, 14);
	}

	public Radio addRadio(String name, int x, int y, int w, int h, int spacing) {
		return add(new Radio(this, name, x, y, w, h, spacing));
	}

	public MultiList addMultiList(String name, int x, int y, int w, int h) {
		return add(new MultiList(this, name, x, y, w, h));
	}

	public Toggle addToggle(String name, boolean value, float x, float y, int w, int h) {
		return add(new Toggle(this, name, value, (int) x, (int) y, w, h));
	}

	public Button addButton(String name, float value, int x, int y, int w, int h) {
		return add(new Button(this, name, value, x, y, w, h));
	}

	public Textfield addTextfield(String name, int x, int y, int w, int h) {
		return add(new Textfield(this, name, x, y, w, h));
	}

	public Textlabel addTextlabel(String name, String text, int x, int y) {
		return add(new Textlabel(this, name, text, x, y));
	}

	<C extends Controller> C add(C c) {
		controllers.put(c.name, c);
		return c;
	}

	public Controller controller(String name) {
		return controllers.get(name);
	}

	public Tab tab(String name) {
		for (Tab t : tabs) {
			if (t.name.equals(name)) return t;
		}
		Tab t = new Tab(this, name);
		tabs.add(t);
		return t;
	}

	public void setColorBackground(int c) {
		colorBackground = c;
		for (Controller ct : controllers.values()) ct.colorBackground = c;
	}

	public void setColorActive(int c) {
		colorActive = c;
		for (Controller ct : controllers.values()) ct.colorActive = c;
	}

	// calls the sketch's method called name, with the value as float or int (or a String), or with nothing
	void broadcast(String name, Object value) {
		for (Method m : papplet.getClass().getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!m.getName().equals(name) || p.length > 1) continue;
			Object[] args = null;
			if (p.length == 0) args = new Object[0];
			else if (p[0] == float.class && value instanceof Float) args = new Object[] { value };
			else if (p[0] == int.class && value instanceof Float) args = new Object[] { (int) (float) (Float) value };
			else if (p[0].isInstance(value)) args = new Object[] { value };
			if (args == null) continue;
			try {
				m.invoke(papplet, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

	void changed(Controller c, Object value) {
		broadcast(c.name, value);
		// The event sent here holds no controller and no value, only a null tab, so isTab() is
		// false; controlP5 itself passes the changed controller in the event.
		broadcast("controlEvent", new ControlEvent(null));
	}

	public void draw() {
		PApplet p = papplet;
		p.noStroke();
		p.textAlign(PApplet.LEFT);
		int x = 0;
		for (Tab t : tabs) {
			if (t.hidden) continue;
			t.x = x;
			t.w = (int) p.textWidth(t.label) + 10;
			p.fill(t == activeTab ? colorActive : t.colorForeground);
			p.rect(x, 0, t.w, TAB_HEIGHT);
			p.fill(0xffffffff);
			p.text(t.label, x + 5, TAB_HEIGHT - 4);
			x += t.w + 1;
		}
		for (Controller c : controllers.values()) {
			if (c.shown()) c.draw(p);
		}
	}

	public void mouseEvent(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			focus = null;
			pressed = null;
			for (Tab t : tabs) {
				if (!t.hidden && y < TAB_HEIGHT && x >= t.x && x < t.x + t.w) {
					activeTab = t;
					if (t.activateEvent) broadcast("controlEvent", new ControlEvent(t));
					return;
				}
			}
			for (Controller c : controllers.values()) {
				if (c.shown() && c.press(x, y)) {
					pressed = c;
					return;
				}
			}
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED && pressed != null) {
			pressed.drag(x, y);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = null;
		}
	}

	public void keyEvent(KeyEvent e) {
		if (focus != null && e.getID() == KeyEvent.KEY_PRESSED) focus.key(e.getKeyChar());
	}
}
