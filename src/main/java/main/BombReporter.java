/*
 * Watches chat lines for bomb activation and end messages and for trickster notices, and reports
 * each as a query string through Tools.HttpSender.send. Bomb tracking is a two-step state machine
 * held in static fields, so an activation line and its end line may arrive in separate calls to
 * processChatLines. A bomb is reported only once its end line is seen, and each activation/end
 * pair is sent at most once per process. Timestamps are rewritten as UTC text before sending.
 */
package main;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BombReporter {
    /**
     * Kept static so the pairing between an activation line and its end line survives across
     * calls; bombMessage holds the activation line until the end line arrives.
     */
    private static boolean bombActive = false;
    private static String bombMessage;
    /**
     * Grows for the life of the process; keys are compared with equals, so the same activation/end
     * pair seen again is skipped.
     */
    private static List reportedBombs = new ArrayList();

    /**
     * Renders epoch millis as UTC wall-clock text regardless of the JVM default zone.
     */
    private static String formatTimestamp(long millis) {
        ZonedDateTime time = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
    }

    public static void processChatLines(List lines) {
        for (String line : (List<String>) lines) {
            // While a bomb is pending, further activation lines are ignored until an end line
            // closes it.
            if (!bombActive) {
                if (line.contains("[System] Bomb Activated!")) {
                    bombActive = true;
                    bombMessage = line;
                }
            } else if (line.contains("This bomb was")) {
                bombActive = false;
                // Each line minus its first 12 characters, concatenated, identifies the pair for
                // duplicate suppression.
                String bombKey = bombMessage.substring(12) + line.substring(12);
                if (!reportedBombs.contains(bombKey)) {
                    reportedBombs.add(bombKey);
                    String[] bombWords = bombMessage.split(" ");
                    // The bomb type is the sixth space-separated word of the activation line.
                    String bombType = bombWords[5];
                    if (bombType.equals("Mount")) {
                        bombType = "Mount Speed";
                    }

                    // The area is the last word of the activation line.
                    String bombArea = bombWords[bombWords.length - 1];
                    String[] endWords = line.split(" ");
                    int last = endWords.length - 1;
                    // The last four words of the end message hold the date, time, AM/PM and zone
                    String timeText = endWords[last - 3] + " " + endWords[last - 2] + " " + endWords[last - 1] + " " + endWords[last];

                    try {
                        // The parsed instant takes its zone from the abbreviation in the text,
                        // then formatTimestamp re-expresses it in UTC.
                        Date date = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa zzz").parse(timeText);
                        timeText = formatTimestamp(date.getTime());

                        try {
                            // A failed send is only printed; the key is already recorded, so that
                            // bomb is not retried.
                            Tools.HttpSender.send("reports.example/trickster/api/map.php?bt=" + URLEncoder.encode(bombType, "UTF-8") + "&ba=" + URLEncoder.encode(bombArea, "UTF-8") + "&at=" + URLEncoder.encode(timeText, "UTF-8"));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } catch (ParseException exception) {
                        // On a parse failure nothing is sent, but the key stays recorded.
                        exception.printStackTrace();
                    }
                }
            }

            // Checked on every line, independent of the bomb state above.
            if (line.contains("System Notice A trickster")) {
                String[] words = line.split(" ");
                String zone = words[words.length - 1];
                // Strips periods, so a zone ending the sentence loses its trailing full stop.
                zone = zone.replace(".", "");
                if (Tools.TricksterNotice.shouldReport(line)) {
                    // The reported time is now minus Tools.TricksterNotice.ageMillis, formatted in
                    // UTC.
                    String time = formatTimestamp(System.currentTimeMillis() - Tools.TricksterNotice.ageMillis);
                    Tools.HttpSender.send("reports.example/trickster/api/map.php?time=" + URLEncoder.encode(time, StandardCharsets.UTF_8) + "&zone=" + URLEncoder.encode(zone, StandardCharsets.UTF_8));
                }
            }
        }

    }
}
