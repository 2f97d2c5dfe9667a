package unnamed;

/**
 * A visitor of a document: a(fs) for every template, a(be) for every property node.
 */
public abstract class u {
	public void a(fs template) {
	}

	public void a(be node) {
	}
}
