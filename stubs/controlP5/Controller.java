// Stand-in for controlP5's Controller (see ControlP5.java): what every control of the sketch shares.
package controlP5;

import processing.core.PApplet;

public class Controller {

	ControlP5 cp5;
	String name;
	String label;
	int x, y, w, h;
	float value;
	Tab tab;
	boolean visible = true;
	int colorBackground, colorForeground, colorActive;
	int colorLabel = 0xffffffff;
	int colorValue = 0xffffffff;

	Controller(ControlP5 cp5, String name, int x, int y, int w, int h) {
		this.cp5 = cp5;
		this.name = name;
		label = name;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		tab = cp5.tab("default");
		colorBackground = cp5.colorBackground;
		colorForeground = cp5.colorForeground;
		colorActive = cp5.colorActive;
	}

	public float value() {
		return value;
	}

	public void setValue(float v) {
		value = v;
		cp5.changed(this, value);
	}

	public void setLabel(String l) {
		label = l;
	}

	public void setColorBackground(int c) {
		colorBackground = c;
	}

	public void setColorForeground(int c) {
		colorForeground = c;
	}

	public void setColorActive(int c) {
		colorActive = c;
	}

	public void setColorLabel(int c) {
		colorLabel = c;
	}

	public void setColorValue(int c) {
		colorValue = c;
	}

	public void moveTo(String tabName) {
		tab = cp5.tab(tabName);
	}

	public void hide() {
		visible = false;
	}

	boolean shown() {
		return visible && tab == cp5.activeTab;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	// a press at (mx, my): true when this controller takes it
	boolean press(int mx, int my) {
		return false;
	}

	void drag(int mx, int my) {
	}

	void draw(PApplet p) {
	}
}
