package Tools;

/**
 * What differs between operating systems: the java launcher's name and the names of the files
 * that the update server hands out.
 */
public final class Platform {
	public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
	public static final String javaExecutable = isWindows ? "java.exe" : "java";
	public static final String archiveSuffix = isWindows ? "-Windows" : System.getProperty("os.name").startsWith("Mac") ? "-Mac" : "-Linux";
	public static final String versionFileName = "CindyVersion" + archiveSuffix + ".txt";
	public static final String launcherFileName = "CindyLauncherVersion" + archiveSuffix + ".txt";
}
