/*
 * Checked exception for engine failures, holding a message or a wrapped cause.
 */
package unnamed;

/**
 * An engine failure.
 */
public class EngineException extends Exception {
	public EngineException(String message) {
		super(message);
	}

	public EngineException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
