package Drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

import Data.Fight;
import Extra.Period;
import main.CombatStats;

class MainPanelTest {
	private static final String login = "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n";

	private static MainPanel open(File log, String lines) throws Exception {
		Files.writeString(log.toPath(), login + lines);
		MainPanel mainPanel = new MainPanel();
		mainPanel.controlPanel.pathField.setText(log.getPath());
		update(mainPanel);
		return mainPanel;
	}

	private static void update(MainPanel mainPanel) {
		synchronized (MainPanel.lock) {
			mainPanel.update();
		}
	}

	private static CombatStats stats(String name) {
		return (CombatStats) CombatStats.statsByName.get(name);
	}

	@Test
	void tablesShowEachNameFiguresAsTheLogGrows() throws Exception {
		File log = File.createTempFile("live", ".log");
		MainPanel mainPanel = open(log, "10:00:01.000 [Combat] Ann hits a rat for 100\n"
				+ "10:00:02.000 [Combat] Ann hits a rat for 161 (Critical)\n"
				+ "10:00:03.000 [Combat] Bob hits a rat for 50\n"
				+ "10:00:03.500 [Combat] a rat hits Bob for 20\n"
				+ "10:00:04.000 [Combat] Bob heals Ann for 30\n"
				+ "10:00:05.000 [Combat] Bob hits a rat for 70\n");
		assertEquals(261, stats("Ann").totalDamage);
		assertEquals(261, stats("Ann").dps);
		assertEquals(60, stats("Bob").dps);
		assertEquals(20, stats("Bob").damagedReceived);
		assertEquals(381, stats("a rat").damagedReceived);
		assertEquals(381, CombatStats.total.totalDamage);
		mainPanel.controlPanel.paint(new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB).createGraphics());
		List rows = mainPanel.controlPanel.cache.items;
		assertEquals("Ann Bob a rat", ((CombatStats) rows.get(0)).name + " " + ((CombatStats) rows.get(1)).name + " " + ((CombatStats) rows.get(2)).name);
		assertEquals(1, stats("Bob").colorIndex);

		Files.writeString(log.toPath(), "10:00:06.000 [Combat] Ann hits a rat for 39\n", StandardOpenOption.APPEND);
		CombatStats.mode = 2;
		update(mainPanel);
		CombatStats.mode = 0;
		assertEquals(300, stats("Ann").totalDamage);
		assertEquals(30, ((GraphMark) stats("Bob").graphMarks.get(0)).value);
	}

	@Test
	void fightAndGroupViewsShowOnlyTheirPart() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("views", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 100\n"
				+ "10:00:02.000 [Combat] Ann hits a rat for 100\n"
				+ "10:01:00.000 [Combat] Ann hits the troll king for 500\n"
				+ "10:01:02.000 [Combat] Ann hits the troll king for 300\n");
		assertEquals(1000, stats("Ann").totalDamage);
		Fight first = (Fight) mainPanel.currentEntries.get(0);
		mainPanel.fightPanel.pick(first);
		update(mainPanel);
		assertEquals(200, stats("Ann").totalDamage);
		assertEquals(1, CombatStats.recentEntries.size());
		assertEquals(first.label.toString(), mainPanel.data.titleText.toString());
		mainPanel.fightPanel.pick(mainPanel.groupList.get(1));
		update(mainPanel);
		assertEquals(800, stats("Ann").totalDamage);
		assertEquals("the troll king", mainPanel.data.titleText.toString());
		mainPanel.controlPanel.show("Zone", null, null, null);
		update(mainPanel);
		assertEquals(1000, stats("Ann").totalDamage);
	}

	@Test
	void anotherLogIsShownWholeAfterAPickedSession() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("session", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 100\n");
		mainPanel.controlPanel.show("Overview", null, null, (Period) mainPanel.fileParser.periods.get(0));
		update(mainPanel);
		File other = File.createTempFile("other", ".log");
		Files.writeString(other.toPath(), "09:00:00.000 [Combat] Pia hits a bog lurker for 44\n09:00:01.000 [Combat] Pia hits a bog lurker for 44\n");
		mainPanel.controlPanel.setPath(other.getPath());
		update(mainPanel);
		assertEquals(88, stats("Pia").totalDamage);
	}

	@Test
	void aFightKeepsNoRatesOfTheViewBefore() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("rates", ".log"), "10:00:01.000 [Combat] Ivy hits a rat for 10\n"
				+ "10:00:02.000 [Combat] Ivy heals Ann for 30 (Critical)\n"
				+ "10:00:03.000 [Combat] Ivy hits a rat for 10\n"
				+ "10:05:00.000 [Combat] Ivy hits a marsh wisp for 10\n");
		mainPanel.fightPanel.pick(mainPanel.currentEntries.get(1));
		update(mainPanel);
		Field healCritPercent = CombatStats.class.getDeclaredField("healCritPercent");
		healCritPercent.setAccessible(true);
		assertEquals(0, healCritPercent.get(stats("Ivy")));
		assertEquals(0.0, stats("Ivy").hitsPerSecond);
	}
}
