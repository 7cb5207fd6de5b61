// Stand-in for dropP5's DropEvent (see DropP5.java): one dropped file.
package dropP5;

import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

public class DropEvent {

	File file;
	DropTargetDropEvent event;

	public DropEvent(File file, DropTargetDropEvent event) {
		this.file = file;
		this.event = event;
	}

	public File file() {
		return file;
	}

	public boolean isFile() {
		return file.isFile();
	}

	// the picture types Processing's loadImage reads
	public boolean isImage() {
		return file.getName().toLowerCase().matches(".*\\.(gif|jpg|jpeg|png|tga)");
	}

	public DropTargetDropEvent dropTargetDropEvent() {
		return event;
	}
}
