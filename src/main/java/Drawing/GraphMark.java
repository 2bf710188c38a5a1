package Drawing;

/**
 * One point of a graph: its time, its value and, for a hit, the target's name.
 */
public final class GraphMark {
	public final long time;
	public final String label;
	public final int value;

	public GraphMark(long time, String label, int value) {
		this.time = time;
		this.label = label;
		this.value = value;
	}
}
