/*
 * Launcher window that keeps a local Cindy install current and then starts it. main opens the
 * window, reads a version string from the server, and when needed downloads a zip to ./temp.zip,
 * extracts it, and writes the version file; a launch attempt follows an update only when every
 * step succeeded. Static helpers report progress and errors into the single current window held in
 * instance, posting all Swing work to the event thread; they do nothing until createWindow has set
 * instance. targetVersion is shared state that must be set before updateCindy runs, and a
 * successful launch ends this JVM.
 */
package main;

import Drawing.OverlayView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class UpdateWindow extends JPanel {
    /**
     * Relative to the working directory; both the installation check and the launch command look
     * under it.
     */
    private static File cindyDir = new File("./Cindy");
    /**
     * Three directories up; only downloadLauncher compares against it.
     */
    private static File parentLauncherFile = new File("../../../" + Tools.Platform.versionFileName);
    private static String versionUrl = "https://downloads.example/downloads/" + Tools.Platform.versionFileName;
    private static String archiveUrl = "https://downloads.example/downloads/Cindy" + Tools.Platform.archiveSuffix + ".zip";
    private static File localVersionFile = new File("./" + Tools.Platform.versionFileName);
    private static final String packageUrl = "https://downloads.example/downloads/" + Tools.Platform.launcherFileName;
    public static final String launcherArchiveUrl = "https://downloads.example/downloads/CindyLauncher" + Tools.Platform.archiveSuffix + ".zip";
    public static File launcherPackageFile = new File("../../../" + Tools.Platform.launcherFileName);
    /**
     * Written by main or downloadIfChanged and read by updateCindy, possibly from another thread.
     */
    private static volatile String targetVersion;

    /**
     * Overwritten by createWindow; 1 adds "launcher " to the download status, and only 2 lets an
     * error view offer the Start button.
     */
    private static int mode = 2;

    private static BufferedImage backgroundImage;
    /**
     * Volatile because worker threads read it through the status helpers.
     */
    private static volatile UpdateWindow instance;
    private final JLabel statusLabel = new JLabel("Checking for updates...", JLabel.CENTER);
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextArea logArea = new JTextArea(5, 35);
    private final JScrollPane logScroll = new JScrollPane(logArea);
    private final JButton startButton = new JButton("Start Cindy");
    /**
     * Captured at construction, so an error offers a launch only if Cindy was installed when the
     * window opened and still is.
     */
    private final boolean cindyInstalled = isCindyInstalled();

    public UpdateWindow() {
        setLayout(new BorderLayout());

        JPanel contentPanel = new JPanel(new BorderLayout(0, 12));
        contentPanel.setBackground(new Color(10, 10, 10));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(16, 24, 24, 24));

        statusLabel.setForeground(Color.WHITE);
        statusLabel.setFont(new Font("Arial", Font.BOLD, 24));
        contentPanel.add(statusLabel, BorderLayout.NORTH);

        JPanel progressPanel = new JPanel(new BorderLayout(0, 12));
        progressPanel.setOpaque(false);

        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        progressPanel.add(progressBar, BorderLayout.NORTH);

        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logScroll.setVisible(false);
        progressPanel.add(logScroll, BorderLayout.CENTER);

        startButton.setVisible(false);
        // Launching blocks for up to the startup timeout, so it runs on its own thread; the button
        // is re-enabled only when startCindy returns, which happens only on failure since success
        // exits the JVM.
        startButton.addActionListener(event -> {
            startButton.setEnabled(false);
            new Thread(() -> {
                startCindy();
                runOnEventThread(() -> startButton.setEnabled(true));
            }, "Start Cindy").start();
        });
        progressPanel.add(startButton, BorderLayout.SOUTH);

        contentPanel.add(progressPanel, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.SOUTH);
    }

    /**
     * Runs the action immediately on the event thread or queues it there, so every component
     * change below happens on that thread.
     */
    private static void runOnEventThread(Runnable action) {
        if (EventQueue.isDispatchThread()) {
            action.run();
        } else {
            EventQueue.invokeLater(action);
        }
    }

    /**
     * Switches to a plain status view, hiding the progress bar, log and Start button.
     */
    private static void showStatus(String status) {
        UpdateWindow window = instance;
        if (window != null) {
            runOnEventThread(() -> {
                window.statusLabel.setText(status);
                window.progressBar.setVisible(false);
                window.logScroll.setVisible(false);
                window.startButton.setVisible(false);
                window.revalidate();
                window.repaint();
            });
        }
    }

    /**
     * With an unknown length (totalBytes <= 0) the bar is indeterminate until finished, and the
     * text shows only megabytes received.
     */
    private static void updateProgress(long downloadedBytes, long totalBytes, boolean finished) {
        UpdateWindow window = instance;
        if (window != null) {
            runOnEventThread(() -> {
                window.progressBar.setVisible(true);
                window.progressBar.setIndeterminate(totalBytes <= 0 && !finished);
                if (totalBytes > 0) {
                    // Stays below 100% until the download is confirmed complete
                    int percent = finished ? 100 : (int) Math.min(99.0, downloadedBytes * 100.0 / totalBytes);
                    window.progressBar.setValue(percent);
                    window.progressBar.setString(String.format(
                            "%d%% - %.1f / %.1f MB", percent, downloadedBytes / 1048576.0, totalBytes / 1048576.0));
                } else {
                    window.progressBar.setValue(finished ? 100 : 0);
                    window.progressBar.setString(String.format(
                            "%.1f MB downloaded%s", downloadedBytes / 1048576.0, finished ? " (complete)" : ""));
                }
                window.revalidate();
                window.repaint();
            });
        }
    }

    /**
     * Both the bundled java executable and lib/modules must exist as regular files.
     */
    private static boolean isCindyInstalled() {
        return new File(cindyDir, "binaries/bin/" + Tools.Platform.javaExecutable).isFile()
                && new File(cindyDir, "binaries/lib/modules").isFile();
    }

    private static void showError(String action, Exception exception) {
        exception.printStackTrace();
        UpdateWindow window = instance;
        // Computed on the calling thread before queueing, and it re-checks the disk so a
        // half-removed install is not offered.
        boolean offerLaunch = window != null && window.cindyInstalled && mode == 2 && isCindyInstalled();
        if (window != null) {
            runOnEventThread(() -> {
                // The heading depends on the exact action text "Starting Cindy"; any other action
                // is labelled as an update failure.
                window.statusLabel.setText("Starting Cindy".equals(action) ? "Could not start Cindy" : "Update failed");
                String message = exception.getMessage();
                window.logArea.setText(action + ": " + exception.getClass().getSimpleName()
                        + (message == null ? "" : " - " + message));
                window.logArea.setCaretPosition(0);
                window.logScroll.setVisible(true);
                window.progressBar.setVisible(false);
                window.startButton.setVisible(offerLaunch);
                window.revalidate();
                window.repaint();
            });
        }
    }

    public static String getPackageUrl() {
        return packageUrl;
    }

    public static void main(String[] args) {
        // Set before any connection is opened so HTTPS uses only the listed protocols.
        System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
        Tools.Refresher.start();

        // Creating the window first ensures instance is set before any status or error is shown.
        createWindow(JFrame.EXIT_ON_CLOSE, 2);
        try {
            // Checks for updates when Cindy is missing, when --update is passed, or when the
            // preference allows it; otherwise it goes straight to launching.
            if (!isCindyInstalled() || Arrays.asList(args).contains("--update")
                    || Settings.PreferenceStore.isUpdateCheckEnabled()) {
                targetVersion = readRemoteVersion(versionUrl);
                // Reinstalls when the install is incomplete, the version file is missing, or its
                // trimmed contents differ from the server's version.
                if (!isCindyInstalled() || !localVersionFile.isFile()
                        || !Files.readString(localVersionFile.toPath()).trim().equals(targetVersion)) {
                    // On failure the error view is already showing, so main stops without
                    // launching.
                    if (!updateCindy(localVersionFile, archiveUrl, "./"))
                        return;
                }
            }
        } catch (IOException exception) {
            // Covers the remote version read and reading the local version file.
            showError("Checking for updates", exception);
            return;
        }

        showStatus("Starting Cindy...");
        try {
            // Short pause so "Starting Cindy..." is visible before the launch.
            TimeUnit.MILLISECONDS.sleep(1500);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        startCindy();
    }

    /**
     * Only fetches the remote version and reports whether parentLauncherFile is missing or
     * differs; nothing is downloaded here.
     */
    public static boolean downloadLauncher() {
        return downloadIfChanged(versionUrl, parentLauncherFile, false);
    }

    /**
     * Sets targetVersion as a side effect; a failed fetch makes it null, and needsUpdate then
     * returns false.
     */
    public static boolean downloadIfChanged(String url, File file, boolean showDialog) {
        targetVersion = fetchVersion(url);
        return needsUpdate(targetVersion, file.getAbsolutePath());
    }

    /**
     * Download, extract, then record the version; each step shows its own error and returns false,
     * and the version file is written only after extraction succeeds, so an interrupted install is
     * retried on the next start.
     */
    public static boolean updateCindy(File versionFile, String archiveUrl, String targetDir) {
        String version = targetVersion;
        if (version == null || version.isBlank()) {
            showError("Checking for updates", new IOException("The server did not provide an update version."));
            return false;
        }

        showStatus("Downloading " + (mode == 1 ? "launcher " : "") + "version " + version);
        // Kept in the working directory; extractZip deletes it only after a complete extraction.
        String temp = "./temp.zip";
        if (!downloadUrl(archiveUrl, temp))
            return false;
        showStatus("Installing version " + version + "...");
        if (!extractZip(temp, targetDir))
            return false;
        return saveInstalledVersion(versionFile, version);
    }

    public static JFrame createWindow(int closeOperation, int mode) {
        // When called off the event thread, re-runs itself there and blocks for the frame; checked
        // failures are rethrown as IllegalStateException.
        if (!EventQueue.isDispatchThread()) {
            FutureTask<JFrame> creator = new FutureTask<>(() -> createWindow(closeOperation, mode));
            try {
                EventQueue.invokeAndWait(creator);
                return creator.get();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Opening the update window was interrupted", exception);
            } catch (Exception exception) {
                throw new IllegalStateException("Could not open the update window", exception);
            }
        }

        // Set before the panel exists so later error views use the caller's mode.
        UpdateWindow.mode = mode;
        try {
            backgroundImage = ImageIO.read(new File("./res/LauncherBackground.png"));
        } catch (IOException exception) {
            // A missing image leaves backgroundImage null, and painting then shows only the dark
            // fill.
            exception.printStackTrace();
        }

        UpdateWindow panel = new UpdateWindow();
        // Assigned before the frame is shown; a later call replaces it as the target of status
        // updates.
        instance = panel;
        JFrame frame = new JFrame();
        frame.setSize(600, 400);
        frame.setLocationRelativeTo(null);
        frame.add(panel);
        OverlayView.decorate(frame);
        frame.setDefaultCloseOperation(closeOperation);
        frame.setVisible(true);
        frame.repaint();

        // Queued so the frame is raised after the current event finishes.
        EventQueue.invokeLater(() -> {
            frame.toFront();
            frame.repaint();
        });
        return frame;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        // The dark fill always covers the panel; the image layers below are drawn only when it
        // loaded.
        g.setColor(new Color(10, 10, 10));
        g.fillRect(0, 0, getWidth(), getHeight());
        if (backgroundImage != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // The image is stretched over a width-by-width square anchored at the origin, then a
            // 100x100 copy is drawn centered horizontally, 20 pixels down; for a 600-pixel width
            // the shift is 250.
            g2d.setPaint(new TexturePaint(backgroundImage, new Rectangle(getWidth(), getWidth())));
            g2d.fillRect(0, 0, getWidth(), getWidth());
            g2d.translate(getWidth() / 2 - 50, 20);
            g2d.setPaint(new TexturePaint(backgroundImage, new Rectangle(100, 100)));
            g2d.fillRect(1, 0, 99, 100);
            // Undoes the translation so later painting uses the original origin.
            g2d.translate(-(getWidth() / 2 - 50), -20);
        }
    }

    private static boolean saveInstalledVersion(File versionFile, String version) {
        try {
            try (FileOutputStream output = new FileOutputStream(versionFile)) {
                // Replaces the file's contents with the version bytes in the platform default
                // charset.
                output.write(version.getBytes());
            }
            return true;
        } catch (IOException exception) {
            showError("Saving the installed version to " + versionFile, exception);
            return false;
        }
    }

    private static void startCindy() {
        try {
            launchProcess(buildCindyProcess(), PROCESS_STARTUP_TIMEOUT_MS);
            // A successful launch exits this JVM, leaving the started Cindy process running.
            System.exit(0);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before reporting.
            Thread.currentThread().interrupt();
            showError("Starting Cindy", exception);
        } catch (IOException exception) {
            showError("Starting Cindy", exception);
        }
    }

    private static ProcessBuilder buildCindyProcess() throws IOException {
        // The canonical bin directory is both the executable's parent and the process working
        // directory; the command runs main.Main from module Cindy.
        File bin = new File(cindyDir, "binaries/bin").getCanonicalFile();
        File java = new File(bin, Tools.Platform.javaExecutable);
        return new ProcessBuilder(java.getPath(), "-m", "Cindy/main.Main")
                .directory(bin);
    }

    /**
     * 3000 ms: a process still alive at that point counts as started.
     */
    private static final long PROCESS_STARTUP_TIMEOUT_MS = 3000;

    // Fails if the process exits before the startup timeout, reporting its captured output
    private static Process launchProcess(ProcessBuilder builder, long timeoutMs) throws IOException, InterruptedException {
        // Standard output and error are merged into this temporary file, which is kept so its path
        // can be reported.
        Path startupLog = Files.createTempFile("cindy-startup-", ".log");
        Process process = builder
                .redirectErrorStream(true)
                .redirectOutput(startupLog.toFile())
                .start();

        // waitFor is true only if the process ended within the timeout, which is treated as a
        // startup failure.
        if (process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
            String output;
            try (InputStream logInput = Files.newInputStream(startupLog)) {
                // At most 32 KiB of the log go into the message.
                byte[] bytes = logInput.readNBytes(32 * 1024);
                output = new String(bytes).trim();
            }
            throw new IOException("Cindy exited during startup (exit code " + process.exitValue() + ")."
                    + (output.isEmpty() ? " No diagnostic output was produced."
                    : "\n\n" + output)
                    + "\n\nStartup log: " + startupLog);
        }

        return process;
    }

    /**
     * Streams the body to destination in 64 KiB chunks; any IOException is shown and turns into
     * false.
     */
    private static boolean downloadUrl(String address, String destination) {
        try {
            URLConnection connection = openConnection(address);
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            // Starts 100 ms in the past so the first chunk refreshes the bar at once; later
            // refreshes come at most every 100 ms.
            long lastUpdate = System.nanoTime() - 100_000_000;
            byte[] buffer = new byte[65536];
            updateProgress(0, total, false);
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream output = new FileOutputStream(destination)) {
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    downloaded += read;
                    long now = System.nanoTime();
                    if (now - lastUpdate >= 100_000_000) {
                        updateProgress(downloaded, total, false);
                        lastUpdate = now;
                    }
                }
            }
            // A content length of -1 means unknown, so the size check is skipped then.
            if (total >= 0 && downloaded != total) {
                throw new IOException("Incomplete download: received " + downloaded
                        + " of " + total + " bytes.");
            }
            updateProgress(downloaded, total, true);
        } catch (IOException exception) {
            showError("Downloading the update", exception);
            return false;
        }
        return true;
    }

    // True when a remote version is known and the local version file is missing or differs from it
    private static boolean needsUpdate(String newVersion, String localVersion) {
        File localFile = new File(localVersion);
        if (newVersion != null) {
            if (!localFile.isFile()) return true;
        }
        // A null remote version gives false whether or not the local file exists.
        if (!localFile.exists() || newVersion == null) return false;
        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(new File(localVersion)));
            String sRead = new String(inputStream.readAllBytes());
            inputStream.close();
            // Compares trimmed contents; a read error is printed and the result is false.
            if (!sRead.trim().contentEquals(newVersion)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps readRemoteVersion and turns any failure into null.
     */
    private static String fetchVersion(String address) {
        try {
            return readRemoteVersion(address);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Uses a 15 s connect and 30 s read timeout; for HTTP, getResponseCode sends the request, and
     * a status of 400 or above becomes an IOException carrying the code and message.
     */
    private static URLConnection openConnection(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (connection instanceof HttpURLConnection http) {
            int code = http.getResponseCode();
            if (code >= 400) {
                String message = http.getResponseMessage();
                http.disconnect();
                throw new IOException("The update server returned HTTP " + code + " " + message + ".");
            }
        }
        return connection;
    }

    /**
     * The whole body, trimmed, is the version; an empty body throws, so callers never receive a
     * blank version.
     */
    private static String readRemoteVersion(String address) throws IOException {
        try (InputStream input = new BufferedInputStream(openConnection(address).getInputStream())) {
            String version = new String(input.readAllBytes()).trim();
            if (version.isEmpty()) {
                throw new IOException("The update server returned an empty version.");
            }
            return version;
        }
    }

    /**
     * ZipFile is used only for the central directory's entry count, while entries are read
     * sequentially through ZipInputStream; comparing the two counts catches a stream that ends
     * early.
     */
    private static boolean extractZip(String zipPath, String targetDir) {
        File archive = new File(zipPath);
        try (ZipFile zip = new ZipFile(archive);
             ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            if (zip.size() == 0) throw new IOException("The update archive is empty.");
            File outDir = new File(targetDir);
            int count = 0;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                // Canonical paths resolve ".." and symbolic links, and Path.startsWith compares
                // whole path components.
                Path outDirPath = outDir.getCanonicalFile().toPath();
                Path outPath = out.getCanonicalFile().toPath();
                // Reject entries that would be written outside the target directory
                if (!outPath.startsWith(outDirPath) || (outPath.equals(outDirPath) && !entry.isDirectory())) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                // An entry resolving to the target directory itself passes the check above only
                // when it is a directory.
                if (entry.isDirectory()) {
                    Files.createDirectories(out.toPath());
                } else {
                    Files.createDirectories(out.getParentFile().toPath());
                    try (FileOutputStream fos = new FileOutputStream(out)) {
                        in.transferTo(fos);
                    }
                    // Backslashes are normalized so the name patterns also match archives built
                    // with Windows separators.
                    String name = entry.getName().replace('\\', '/');
                    // Outside Windows, java, keytool, jspawnhelper, jexec and Run_Cindy.sh are
                    // made executable for all users, and a refused change aborts the install.
                    if (!Tools.Platform.isWindows && (name.matches("(?:.*/)?binaries/bin/(java|keytool)")
                            || name.matches("(?:.*/)?binaries/lib/(jspawnhelper|jexec)")
                            || name.endsWith("Run_Cindy.sh"))
                            && !out.setExecutable(true, false)) {
                        throw new IOException("Could not make executable: " + out);
                    }
                }
                in.closeEntry();
                count++;
            }
            if (count != zip.size()) {
                throw new IOException("The update archive is incomplete: extracted "
                        + count + " of " + zip.size() + " entries.");
            }
        } catch (IOException exception) {
            showError("Installing the update", exception);
            return false;
        }
        // The archive is removed only after every entry was extracted; the delete result is
        // ignored.
        archive.delete();
        return true;
    }
}
