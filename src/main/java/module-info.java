/**
 * Declares module Cindy, which needs the AWT/Swing desktop and Preferences APIs.
 */
module Cindy {
	requires java.desktop;
	requires java.prefs;
}
