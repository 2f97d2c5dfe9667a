package unnamed;

/**
 * Text area settings: c_2 the tab size.
 */
public class TextAreaConfig {
	public int c_2 = 4;

	public static TextAreaConfig defaults() {
		return new TextAreaConfig();
	}
}
