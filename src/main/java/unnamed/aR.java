package unnamed;

/**
 * Text area settings: c_2 the tab size.
 */
public class aR {
	public int c_2 = 4;

	public static aR a() {
		return new aR();
	}
}
