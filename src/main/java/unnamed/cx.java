package unnamed;

/**
 * Clears the errors of every node.
 */
public class cx extends u {
	public void a(be node) {
		if (node.a("errors")) {
			node.a_4("errors", null);
		}
	}
}
