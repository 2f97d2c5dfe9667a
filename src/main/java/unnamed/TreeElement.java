package unnamed;

import com.talvitec.model.core2.Element;

/**
 * An element with children: first is the first child, and each child's next its next sibling.
 */
public class TreeElement extends Element {
	public TreeElement first;
	public TreeElement next;

	/** Adds child k after where, or first when where is null. */
	public void insert(TreeElement where, TreeElement k) {
		k.parent = this;
		if (where == null) {
			k.next = first;
			first = k;
		} else {
			k.next = where.next;
			where.next = k;
		}
	}

	/** Takes child k out and returns the child before it, or null. */
	public TreeElement remove(TreeElement k) {
		TreeElement before = null;
		if (first == k) {
			first = k.next;
		} else {
			for (before = first; before.next != k; before = before.next);
			before.next = k.next;
		}
		k.next = null;
		return before;
	}

	public TreeElement last() {
		TreeElement k = first;
		while (k != null && k.next != null) {
			k = k.next;
		}
		return k;
	}

	public Object clone() throws CloneNotSupportedException {
		TreeElement copy = (TreeElement)super.clone();
		copy.first = null;
		copy.next = null;
		TreeElement last = null;
		for (TreeElement k = first; k != null; k = k.next) {
			TreeElement x = (TreeElement)k.clone();
			copy.insert(last, x);
			last = x;
		}
		return copy;
	}
}
