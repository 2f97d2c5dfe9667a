package unnamed;

/**
 * Clears the errors of every node.
 */
public class ClearErrors extends Visitor {
	public void a(PropertyNode node) {
		if (node.a("errors")) {
			node.a_4("errors", null);
		}
	}
}
