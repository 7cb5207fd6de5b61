// Stand-in for controlP5's ControlEvent (see ControlP5.java): tells controlEvent() what changed.
package controlP5;

public class ControlEvent {

	Tab tab;

	ControlEvent(Tab tab) {
		this.tab = tab;
	}

	public boolean isTab() {
		return tab != null;
	}

	public Tab tab() {
		return tab;
	}
}
