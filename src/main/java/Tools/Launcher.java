package Tools;

/**
 * The launcher's folder below the install folder, as seen from Cindy's working directory.
 */
public final class Launcher {
	public static final String folder = "binaries";
}
