/*
 * Runs an endless polling loop that mirrors the live combat log into a working copy, feeds newly
 * seen lines to the reporters and exporters, and keeps the file from ExportTarget.getFile() in
 * step. Roughly every 11 seconds, if the log changed, the copy is brought up to date through
 * syncAll; the copy is then compared with that target file, and either a timestamped backup of the
 * copy is saved or the target gets the copy's new lines through syncIgnoringCustom.
 */
package main;

import Converters.ExportTarget;
import Converters.SummaryExporter;
import Converters.TextExporter;
import Tools.LogPaths;
import Tools.Refresher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public final class LogBackupService {

	public static boolean active = false;
	/**
	 * Last-modified time and file seen at the end of the last completed iteration; an unchanged
	 * pair skips the next one.
	 */
	private static long lastModifiedMillis = -1L;
	private static File lastFile;
	/**
	 * Separate synchronizers because each caches snapshots of its own source and target; syncAll
	 * compares every line when verifying a fallback, syncIgnoringCustom skips lines tagged "
	 * [Custom]" at column 12.
	 */
	private static final LogSynchronizer syncAll = new LogSynchronizer(false);
	private static final LogSynchronizer syncIgnoringCustom = new LogSynchronizer(true);

    public static void runBackups() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
		
		long lastSave = 0;

		// The loop never exits; it refreshes the overlay about twice a second and attempts a
		// backup at most once per 11 seconds.
		while (true) {
			Refresher.refresh(Main.overlay);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
			
	
				if (System.currentTimeMillis() - lastSave < 11000) {// every 11 seconds
					continue;         
				}
				
				try { // One Iteration
					// lastSave is set before any check, so a missing log or a failure still waits
					// the full interval before the next try.
					lastSave = System.currentTimeMillis(); // time of last save
	
					File inputFile = new File(LogPaths.combatLogPath()); // combat.log
	
					if (!inputFile.exists()) {
						System.err.println("Could not load main combat.log file.");
						continue;
					}

					File folder = new File(LogPaths.backupFolder);
					if (!folder.exists())
					{
						folder.mkdirs();
					}

					// get time combat.log was last modified in ms since January 1, 1970
					BasicFileAttributes attrs = Files.readAttributes(inputFile.toPath(), BasicFileAttributes.class);
					long time = attrs.lastModifiedTime().toMillis();
					
					// if log file wasn't modified since last save
					if (inputFile.equals(lastFile) && time == lastModifiedMillis) { // compare old values
						continue;
					}

	
					// if log file was modified since last save, save log file copy
	
					// Append new/missing lines or replace corrupt file with file begin
					String outputLogFileName = LogPaths.logCopyPath;
					File outputLogFile = new File(outputLogFileName); // copy
					// The returned lines are those newly appended to the copy; they drive the bomb
					// report and both exporters.
					List lines = syncAll.sync(inputFile, outputLogFile, LogBackupService::syncOrReplace);
				
					File summaryFile = ExportTarget.getFile();
	
					// With no target file there is nothing to compare against, so a changed log
					// goes straight to a timestamped backup.
					boolean readyForBackup = (summaryFile == null); // no target file to compare against
					
					BombReporter.processChatLines(lines);
					TextExporter.export(Main.window, lines, summaryFile);
					SummaryExporter.export(Main.window, lines, summaryFile);
					
					if (!readyForBackup) {
		                // decide whether it's time to save backup of log file
		                int difference = compareLogsCustom(outputLogFile, summaryFile, true);
		                // -1 means the copy is empty; continue skips updating lastFile and
		                // lastModifiedMillis, so the next round tries again even if the log stays
		                // unchanged.
		                if (difference == -1) { // log is still empty --> wait for it to fill
		                	continue;
		                }
		                // 1 means the first compared lines of the copy and the target differ, so a
		                // backup is saved; 0 means they agree and the target only gets new lines
		                // appended.
		                readyForBackup = (difference == 1);
	                }
	                
	                if (readyForBackup) {
						// calculate time passed since January 1, 1970
						Date d = new Date(time);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
	
						// put date into folder names
						String year = String.format("%04d", cal.get(Calendar.YEAR));
						// Calendar.MONTH is zero-based, so month index 2 becomes "03" here and
						// "March" below.
						String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
						String day_of_month = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
						String hour_of_day = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
						String minute = String.format("%02d", cal.get(Calendar.MINUTE));

						String monthName;
						switch (cal.get(Calendar.MONTH)) {
							case Calendar.JANUARY:
								monthName = "January";
								break;
							case Calendar.FEBRUARY:
								monthName = "February";
								break;
							case Calendar.MARCH:
								monthName = "March";
								break;
							case Calendar.APRIL:
								monthName = "April";
								break;
							case Calendar.MAY:
								monthName = "May";
								break;
							case Calendar.JUNE:
								monthName = "June";
								break;
							case Calendar.JULY:
								monthName = "July";
								break;
							case Calendar.AUGUST:
								monthName = "August";
								break;
							case Calendar.SEPTEMBER:
								monthName = "September";
								break;
							case Calendar.OCTOBER:
								monthName = "October";
								break;
							case Calendar.NOVEMBER:
								monthName = "November";
								break;
							case Calendar.DECEMBER:
								monthName = "December";
								break;
							default:
								monthName = "?";
								break;
						}

						String dayName;
						switch (cal.get(Calendar.DAY_OF_WEEK)) {
							case Calendar.SUNDAY:
								dayName = "Sunday";
								break;
							case Calendar.MONDAY:
								dayName = "Monday";
								break;
							case Calendar.TUESDAY:
								dayName = "Tuesday";
								break;
							case Calendar.WEDNESDAY:
								dayName = "Wednesday";
								break;
							case Calendar.THURSDAY:
								dayName = "Thursday";
								break;
							case Calendar.FRIDAY:
								dayName = "Friday";
								break;
							case Calendar.SATURDAY:
								dayName = "Saturday";
								break;
							default:
								dayName = "?";
								break;
						}
	
						// Backup path pattern:
						// backupFolder/yyyy/MM(MonthName)/dd(DayName)/HH_mm.log, built from the
						// log's last-modified time rather than the current time.
						String path = folder.getAbsolutePath() + File.separator + year + File.separator + month + "(" + monthName + ")" + File.separator + day_of_month + "(" + dayName + ")" + File.separator + hour_of_day + "_" + minute + ".log";
	
						// make sure that  folders exist
						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdirs();
						}
	
						// save log file copy
						Files.copy(outputLogFile.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
					} else {// copy new lines since last backup into last backup
                		syncIgnoringCustom.sync(outputLogFile, summaryFile, LogBackupService::appendNewLines);
					}
	
					// Only reached when the iteration completes; an exception keeps the old values
					// so the same change is retried.
					lastModifiedMillis = time;
					lastFile = inputFile;
				} catch (Exception e1) {
					System.err.println("ERROR: Failed to backup file");
					e1.printStackTrace();
				}
			}
	    }

	/**
	 * Walks the log and the copy line by line; once the copy runs out, the rest of the log is
	 * appended to it and returned. On the first differing line the copy is replaced by the whole
	 * log if the log has over 100 lines or has been idle more than 22 seconds, otherwise it is
	 * emptied; either way the returned list is empty, since lines are only collected after the
	 * copy has ended, when no mismatch can occur.
	 */
	private static List syncOrReplace(File input, File output) throws IOException {
		List lines = new ArrayList();
		if (!output.exists()) {
			// An empty copy makes every log line count as new.
			output.createNewFile();
		}
		BufferedReader inReader = new BufferedReader(new FileReader(input)); // of log file
		BufferedReader outReader = new BufferedReader(new FileReader(output)); // copy
		BufferedWriter writer = new BufferedWriter(new FileWriter(output, true)); // append
		String line;
		boolean outputFileEnded = false;
		while((line = inReader.readLine()) != null) {
			String outputLine = null;
			if (!outputFileEnded) {
				outputLine = outReader.readLine();
			}
			if (outputLine == null) { // new lines beyond output file
				outputFileEnded = true;

				writer.append(line + System.lineSeparator());
				lines.add(line);
			} else if (!line.contentEquals(outputLine)) { // no match --> replace copy by log file, or empty it
				inReader.close();
				outReader.close();
				writer.close();
				
				// check if:
				// file has more then 100 lines // otherwise might be still appending
				List allLines = Files.readAllLines(input.toPath(), StandardCharsets.UTF_8);
				
				// get time combat.log was last modified in ms since January 1, 1970
				BasicFileAttributes attrs = Files.readAttributes(input.toPath(), BasicFileAttributes.class);
				long time = attrs.lastModifiedTime().toMillis();
				
				// check if log file wasn't modified since min 22 seconds
				boolean notActive = System.currentTimeMillis() - time > 22000;
				
				// Example: a 40-line log last written 5 seconds ago empties the copy; the same log
				// idle for 30 seconds is copied over it.
				if (allLines.size() > 100 || notActive) {
					Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);// copy over
					System.out.println("Replaced");
				} else { // empty file
					writer = new BufferedWriter(new FileWriter(output));
					writer.close();
					System.out.println("Emptied");
				}
				break;
			}
           }
		inReader.close();
		outReader.close();
		writer.close();
		return lines;
	}

	private static List appendNewLines(File input, File output) throws IOException {
		List lines = new ArrayList();
		if (!output.exists()) {
			output.createNewFile();
		}
		String leftOver = LogTailRecovery.recoverTail(input, output);
		if (leftOver != null) {
			lines.add(leftOver);
		}
		BufferedReader inReader = new BufferedReader(new FileReader(input)); // of log file
		BufferedReader outReader = new BufferedReader(new FileReader(output)); // backup
		BufferedWriter writer = new BufferedWriter(new FileWriter(output, true)); // append
		String line;
		boolean outputFileEnded = false;
		while((line = inReader.readLine()) != null) {
			String outputLine = null;
			if (!outputFileEnded) {
				outputLine = outReader.readLine();
			}
			// startsWith with offset 12 returns false for lines too short to hold the tag, so
			// short lines are never skipped.
			while (outputLine != null && outputLine.startsWith(" [Custom]", 12)) {
				outputLine = outReader.readLine();
			}
			if (outputLine == null) { // new lines beyond output file
				outputFileEnded = true;

				writer.append(line + System.lineSeparator());
				lines.add(line);
			}
		}
		inReader.close();
		outReader.close();
		writer.close();
		return lines;
	}
	
	/**
	 * Public form that does not accept the recorded Custom line as a match.
	 */
	public static int compareLogs(final File logFile, final File copyFile) throws IOException {
		return compareLogsCustom(logFile, copyFile, false);
	}

	/**
	 * Compares up to the first 15 lines, skipping Custom-tagged lines in the copy: 1 if a pair
	 * differs, -1 if the log is empty, otherwise 0, including when either file ends early.
	 * Example: a 3-line log against a copy holding its first 2 lines returns 0.
	 */
	private static int compareLogsCustom(final File logFile, final File copyFile, boolean ignoreCustom) throws IOException {
		try (BufferedReader logReader = new BufferedReader(new FileReader(logFile))) {
			BufferedReader copyReader = new BufferedReader(new FileReader(copyFile));
			try {
			for (int i = 0; i < 15; ++i) { // check first 15 lines
				String logLine = logReader.readLine();
				String copyLine = copyReader.readLine();
				while (copyLine != null &&copyLine.startsWith(" [Custom]", 12)) {
					copyLine = copyReader.readLine();
				}
				if (logLine != null && copyLine != null) {
					if (!logLine.contentEquals(copyLine)) {
						// With ignoreCustom, one mismatch is accepted when the copy's line equals
						// the stored CustomLineRecord text, the record matches the log line, and
						// it is the copy's final line; the loop then ends and 0 is returned.
						if (ignoreCustom) {
							CustomLineRecord record = CustomLineRecord.load(copyFile);
							if (record != null
									&& copyLine.equals(new String(record.record, java.nio.charset.Charset.defaultCharset()))
									&& record.matches(logLine)
									&& copyReader.readLine() == null) {
								break;
							}
						}
						return 1; // lines differ
					}
				} else { // files end == same
					if (i == 0 && logLine == null) { // "empty" files matched --> wait fill log first
						return -1;
					}
					break;
				}
			}
			} finally {
				copyReader.close();
			}
		}
		return 0;
	}
 }
