// Stand-in for the dropP5 file-drop library, written for this sketch from its calls: a DropTarget on
// the sketch that hands each dropped file to the sketch's dropEvent(DropEvent) while the drop is open.
package dropP5;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import processing.core.PApplet;

public class DropP5 {

	public DropP5(final PApplet applet) {
		new DropTarget(applet, new DropTargetAdapter() {
			public void drop(DropTargetDropEvent e) {
				e.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					Method m = applet.getClass().getMethod("dropEvent", DropEvent.class);
					for (Object f : (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
						m.invoke(applet, new DropEvent((File) f, e));
					}
					e.dropComplete(true);
				} catch (Exception ex) {
					ex.printStackTrace();
					e.dropComplete(false);
				}
			}
		});
	}
}
