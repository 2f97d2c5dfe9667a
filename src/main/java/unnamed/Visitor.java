package unnamed;

/**
 * A visitor of a document: visit(Template) for every template, visit(PropertyNode) for every property node.
 */
public abstract class Visitor {
	public void visit(Template template) {
	}

	public void visit(PropertyNode node) {
	}
}
