package unnamed;

/**
 * An error range of a text: offsets a to b, message a_2.
 */
public class ErrorRange {
	public int a, b;
	public String a_2;

	public ErrorRange(int start, int end, String message) {
		a = start;
		b = end;
		a_2 = message;
	}
}
