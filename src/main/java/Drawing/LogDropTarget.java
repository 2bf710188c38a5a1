/*
 * Accepts dropped files as a copy and passes the first one whose absolute path ends in .log to
 * ControlPanel.loadFile, ignoring the rest. The suffix check is case sensitive, so .LOG is
 * refused. A drop without such a file shows a message, and any exception, such as a drop that is
 * not a file list, is printed and shown in a dialog.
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

final class LogDropTarget extends DropTarget {
	private ControlPanel controller;

	LogDropTarget(ControlPanel controlPanel) {
		this.controller = controlPanel;
	}

	@Override
	public final synchronized void drop(DropTargetDropEvent dropTargetDropEvent) {
		try {
			dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
			List droppedFiles = (List) dropTargetDropEvent.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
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
