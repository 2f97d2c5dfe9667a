package unnamed;

/** Thrown by undo when there is nothing to undo. */
public class NothingToUndoException extends Exception {
}
