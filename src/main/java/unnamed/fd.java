package unnamed;

/** Thrown by undo when there is nothing to undo. */
public class fd extends Exception {
}
