package unnamed;

/**
 * An engine failure.
 */
public class p extends Exception {
	public p(String message) {
		super(message);
	}

	public p(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
