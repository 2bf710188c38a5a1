/*
 * Appends the trimmed note to the summary file as a [Custom] line, stamped with the current
 * wall-clock time rather than a log time.
 */
package Converters;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import Drawing.MainPanel;
import main.CustomLineRecord;

/**
 * Writes the note typed in the main window's summary field into the summary file, once.
 */
public final class TextExporter {
	private static String written = "";

	public static void export(MainPanel mainPanel, List newLines, File summary) {
		if (mainPanel == null || summary == null) {
			return;
		}
		String note = mainPanel.controlPanel.summaryField.getText().trim();
		// An empty note, or the note last written, writes nothing.
		if (note.isEmpty() || note.equals(written)) {
			return;
		}
		try {
			CustomLineRecord.insert(summary, Collections.singletonList(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [Custom] " + note));
			// Updated only after a successful insert, so a failed write is tried again at the next
			// call.
			written = note;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
