package unnamed;

/**
 * Clears the errors of every node.
 */
public class ClearErrors extends Visitor {
	public void visit(PropertyNode node) {
		if (node.has("errors")) {
			node.set("errors", null);
		}
	}
}
