package main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * What Cindy's windows show, for the tests that drive them under Xvfb.
 */
public final class TestWindows {
	/**
	 * The option pane of the visible dialog with this title, waited for up to 10 s.
	 */
	public static JOptionPane pane(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && window instanceof JDialog dialog && title.equals(dialog.getTitle())) {
					return (JOptionPane) dialog.getContentPane().getComponent(0);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	/**
	 * The visible components of a type inside a container, in the order they were added.
	 */
	public static List find(Container container, Class type) {
		List found = new ArrayList();
		for (Component component : container.getComponents()) {
			if (component.isVisible()) {
				if (type.isInstance(component)) {
					found.add(component);
				}
				if (component instanceof Container inner) {
					found.addAll(find(inner, type));
				}
			}
		}
		return found;
	}

	/**
	 * The texts of the visible labels, buttons and text fields inside a container, a line each.
	 */
	public static String texts(Container container) {
		String texts = "";
		for (Object component : find(container, Component.class)) {
			if (component instanceof JLabel label) {
				texts += label.getText() + "\n";
			} else if (component instanceof AbstractButton button) {
				texts += button.getText() + "\n";
			} else if (component instanceof JTextComponent text) {
				texts += text.getText() + "\n";
			}
		}
		return texts;
	}
}
