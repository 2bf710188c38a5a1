package Converters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import Settings.PreferenceStore;

/**
 * Helpers shared by the views and the exporters: the summary file, the monster rule, icon copies
 * and graph smoothing.
 */
public final class ExportTarget {
	/**
	 * A copy of the image in a type that RescaleOp can filter in place.
	 */
	public static BufferedImage createIcon(BufferedImage image) {
		BufferedImage icon = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.getGraphics().drawImage(image, 0, 0, null);
		return icon;
	}

	/**
	 * True for a monster: its name begins with a lower-case letter ("a forest goblin").
	 */
	public static boolean excludes(String name) {
		return name != null && !name.isEmpty() && Character.isLowerCase(name.charAt(0));
	}

	/**
	 * Each value averaged with up to n values before it, so n = 2 turns 3, 6, 9, 0 into 3, 4, 6, 5.
	 */
	public static List smooth(List<Integer> values, int n) {
		List result = new ArrayList(values.size());
		long sum = 0;
		for (int i = 0; i < values.size(); i++) {
			sum += values.get(i);
			if (i - n - 1 >= 0) {
				sum -= values.get(i - n - 1);
			}
			result.add((int) (sum / (Math.min(i, n) + 1)));
		}
		return result;
	}

	/**
	 * The summary file of the "SummaryFile" preference, or null when it is unset. A new summary
	 * file starts empty, and the log's lines are then appended to it.
	 */
	public static File getFile() {
		String path = PreferenceStore.get("SummaryFile");
		if (path == null || path.isEmpty()) {
			return null;
		}
		File file = new File(path);
		try {
			file.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
