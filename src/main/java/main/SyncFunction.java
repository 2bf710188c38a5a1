/*
 * Fallback sync used by LogSynchronizer; returns the lines treated as new.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.util.List;

interface SyncFunction {
	List<String> sync(File source, File target) throws IOException;
}
