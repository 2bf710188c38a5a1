/*
 * Keeps its own parser, converter and event list across calls, so each call parses only the new
 * lines and the converter adds to its fights only the events it has not seen. Each ended fight
 * newer than the last one written becomes one [Custom] line, and all the lines of a call go into
 * the summary file with a single insert.
 */
package Converters;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import Data.Event;
import Data.Fight;
import Data.Stats;
import Data.Store;
import Drawing.MainPanel;
import Tools.Format;
import main.CustomLineRecord;

/**
 * Writes a line with each ended fight's totals per player into the summary file. A fight has
 * ended when a later line comes a pause after it.
 */
public final class SummaryExporter {
	private static final FileParser parser = new FileParser();
	private static final EntryConverter converter = new EntryConverter();
	private static final List events = new ArrayList();
	private static long written = Long.MIN_VALUE;

	public static void export(MainPanel mainPanel, List newLines, File summary) {
		if (summary == null) {
			return;
		}
		// A log read again from its start gives nothing newer than what was seen.
		for (Iterator i = parser.parseEntries(newLines).iterator(); i.hasNext(); ) {
			Event event = (Event) i.next();
			// Events with an equal time are kept; an event older than the last kept one is
			// dropped.
			if (events.isEmpty() || event.time.millis() >= ((Event) events.get(events.size() - 1)).time.millis()) {
				events.add(event);
			}
		}
		if (events.isEmpty()) {
			return;
		}
		long now = ((Event) events.get(events.size() - 1)).time.millis();
		List lines = new ArrayList();
		long last = written;
		for (Iterator i = converter.convert(false, events, new Store()).iterator(); i.hasNext(); ) {
			Fight fight = (Fight) i.next();
			// last rises with each line, so each fight is written once; with now at 20000, a fight
			// ending at 9000 qualifies, while one ending at 12000 waits.
			if (fight.label.millis() > last && now - fight.end.millis() >= EntryConverter.pause) {
				StringBuilder line = new StringBuilder(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(fight.end.millis())));
				// Whole seconds, so a fight of 12500 ms gives 12s.
				line.append(" [Custom] Fight ").append(fight.label).append(" on ").append(fight.subtitle).append(", ")
						.append(fight.end.difference(fight.label) / 1000).append("s:");
				for (Iterator j = fight.playerStats.entrySet().iterator(); j.hasNext(); ) {
					Entry entry = (Entry) j.next();
					Stats stats = (Stats) entry.getValue();
					line.append(" ").append(entry.getKey()).append(" ").append(Format.number((Integer) stats.get("Damage")))
							.append(" damage ").append(Format.number((Integer) stats.get("Healing"))).append(" healing;");
				}
				// Drops the trailing semicolon, or the colon when the fight has no player.
				lines.add(line.substring(0, line.length() - 1));
				last = fight.label.millis();
			}
		}
		if (lines.isEmpty()) {
			return;
		}
		try {
			CustomLineRecord.insert(summary, lines);
			// Set only after a successful insert, so after a failed write these fights are tried
			// again at the next call.
			written = last;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
