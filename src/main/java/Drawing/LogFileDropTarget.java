/*
 * Takes a dropped file list as a copy and loads only the first entry ending in .log through
 * ControlPanel.loadFile. Matching is case sensitive. If nothing matches, the user is told only
 * .log files are allowed. Any failure while reading the transfer is printed and its message shown.
 */
package Drawing;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

final class LogFileDropTarget extends DropTarget {
	private ControlPanel controller;

	LogFileDropTarget(ControlPanel controlPanel) {
		this.controller = controlPanel;
	}

	@Override
	public final synchronized void drop(DropTargetDropEvent dtde) {
		try {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			List droppedFiles = (List) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Iterator iterator = droppedFiles.iterator(); iterator.hasNext(); ) {
				File file;
				if ((file = (File) iterator.next()).getAbsolutePath().endsWith(".log")) {
					this.controller.loadFile(file);
					return;
				}
			}
			JOptionPane.showMessageDialog(getComponent(), "Only .log files are allowed.");
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}
}
