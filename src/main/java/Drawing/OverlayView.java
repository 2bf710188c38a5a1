package Drawing;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

import Settings.Theme;
import Tools.Format;
import main.CombatStats;

/**
 * A small window above all others with the TOTAL and the top players' dps. Clicking it brings the
 * main window back.
 */
public final class OverlayView extends JWindow {
	private static JFrame ownerFrame;
	private MainPanel mainPanel;

	public OverlayView() {
		setAlwaysOnTop(true);
		// Refresher shows it again every 500 ms, which must not take the focus.
		setFocusableWindowState(false);
		setSize(280, 100);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		setLocation(screen.x + screen.width - getWidth() - 20, screen.y + screen.height - getHeight() - 20);
		setContentPane(new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				paintFigures(g);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (ownerFrame != null) {
					// Shown as Main shows it, so the panel's offsets in the frame are taken.
					mainPanel.showWindow(true);
					ownerFrame.toFront();
				}
			}
		});
	}

	public void attachTo(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	public static void setOwnerFrame(JFrame frame) {
		ownerFrame = frame;
		decorate(frame);
	}

	/**
	 * Gives a window the title and the icon of Cindy: three bars of a graph.
	 */
	public static void decorate(JFrame frame) {
		BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = icon.getGraphics();
		g.setColor(Theme.background);
		g.fillRect(0, 0, 32, 32);
		g.setColor(Theme.highlight);
		g.fillRect(4, 18, 6, 11);
		g.fillRect(13, 6, 6, 23);
		g.fillRect(22, 12, 6, 17);
		g.dispose();
		frame.setTitle("Cindy");
		frame.setIconImage(icon);
	}

	private void paintFigures(Graphics g) {
		g.setColor(Theme.background);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Theme.line);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (this.mainPanel == null) {
			return;
		}
		synchronized (MainPanel.lock) {
			g.setFont(new Font("SansSerif", Font.BOLD, 14));
			g.setColor(Theme.highlight);
			g.drawString("TOTAL " + Format.number(CombatStats.total.totalDamage) + " (" + Format.number(CombatStats.total.dps) + " dps)", 10, 22);
			List players = new ArrayList(CombatStats.playerStats);
			Collections.sort(players, new StartComparator(this.mainPanel.controlPanel));
			g.setFont(new Font("SansSerif", Font.PLAIN, 13));
			for (int i = 0; i < Math.min(3, players.size()); i++) {
				CombatStats stats = (CombatStats) players.get(i);
				g.setColor(stats.pickColor());
				g.drawString((i + 1) + ". " + stats.name + "   " + Format.number(stats.dps) + " dps", 10, 44 + 18 * i);
			}
		}
	}
}
