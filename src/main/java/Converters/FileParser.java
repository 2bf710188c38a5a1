package Converters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Data.DamageEvent;
import Data.Event;
import Drawing.MainPanel;
import Extra.Period;

/**
 * Turns log lines into events. Lines arrive in parts, so the date, the previous time of day and
 * the current session are kept between calls until reset.
 */
public final class FileParser {
	private static final Pattern combat = Pattern.compile("(.+?) (hits|heals) (.+) for (\\d+)(.*)");
	private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	public List periods = new ArrayList();
	private LocalDate date = LocalDate.now();
	private LocalTime previous;
	private Period period;

	/**
	 * The lines of the file; none for a missing or unreadable file.
	 */
	public static List parseFile(MainPanel mainPanel, File file) {
		List lines = new ArrayList();
		if (!file.isFile()) {
			return lines;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * System lines give "S" events, hits and heals DamageEvents (a heal has a negative amount).
	 * A login line starts a new period and sets the date; a time earlier than the line before
	 * moves to the next day. Each line extends the current period.
	 */
	public List parseEntries(List lines) {
		List events = new ArrayList();
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			String line = (String) i.next();
			LocalTime time;
			try {
				time = LocalTime.parse(line.substring(0, 12));
			}
			catch (RuntimeException e) {
				continue;
			}
			if (line.startsWith(" [Custom]", 12)) {
				continue;
			}
			String text = line.length() > 13 ? line.substring(13) : "";
			boolean login = text.startsWith("[System] Logged in as ") && text.lastIndexOf(" on ") > 0;
			if (login) {
				try {
					this.date = LocalDate.parse(text.substring(text.lastIndexOf(" on ") + 4).trim(), dateFormat);
				}
				catch (RuntimeException e) {
					login = false;
				}
			}
			if (!login && this.previous != null && time.isBefore(this.previous)) {
				this.date = this.date.plusDays(1);
			}
			this.previous = time;
			Timestamp timestamp = new Timestamp(this.date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
			if (login) {
				this.period = new Period(timestamp, timestamp);
				this.periods.add(this.period);
			} else if (this.period != null) {
				this.period.end = timestamp;
			}
			if (text.startsWith("[System] ")) {
				events.add(new Event("S", timestamp, null, null));
			} else if (text.startsWith("[Combat] ")) {
				Matcher matcher = combat.matcher(text.substring(9));
				if (matcher.matches()) {
					int amount = Integer.parseInt(matcher.group(4));
					events.add(new DamageEvent(timestamp, matcher.group(1), matcher.group(3), matcher.group(2).equals("heals") ? -amount : amount, matcher.group(5).trim()));
				}
			}
		}
		return events;
	}

	public void reset() {
		this.periods.clear();
		this.date = LocalDate.now();
		this.previous = null;
		this.period = null;
	}
}
