package unnamed;

/** Thrown by redo when there is nothing to redo. */
public class NothingToRedoException extends Exception {
}
