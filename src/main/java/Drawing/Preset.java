/*
 * Holds a preset's title, description and tags in Swing fields. toString returns the title field's
 * current text, which lists display.
 */
package Drawing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class Preset {
	public static List presets = new ArrayList();

	JTextField titleField = new JTextField("Example title");
	JTextArea descriptionArea = new JTextArea("Example description");
	List tags = new ArrayList();

	@Override
	public final String toString() {
		return this.titleField.getText();
	}
}
