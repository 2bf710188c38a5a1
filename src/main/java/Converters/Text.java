package Converters;

/**
 * A line of text painted as a view's title or subtitle.
 */
public final class Text {
	public String text;

	public Text(String text) {
		this.text = text;
	}

	@Override
	public final String toString() {
		return this.text;
	}
}
