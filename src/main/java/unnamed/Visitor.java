package unnamed;

/**
 * A visitor of a document: a(Template) for every template, a(PropertyNode) for every property node.
 */
public abstract class Visitor {
	public void a(Template template) {
	}

	public void a(PropertyNode node) {
	}
}
