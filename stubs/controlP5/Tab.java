// Stand-in for controlP5's Tab (see ControlP5.java): a page of controllers, chosen on the tab bar.
package controlP5;

public class Tab {

	String name;
	String label;
	boolean hidden;
	boolean activateEvent;
	int colorForeground;
	int x, w;

	Tab(ControlP5 cp5, String name) {
		this.name = name;
		label = name;
		colorForeground = cp5.colorBackground;
	}

	public String name() {
		return name;
	}

	public void setLabel(String l) {
		label = l;
	}

	public void setColorForeground(int c) {
		colorForeground = c;
	}

	public void activateEvent(boolean b) {
		activateEvent = b;
	}

	public void hide() {
		hidden = true;
	}

	public void show() {
		hidden = false;
	}
}
