package unnamed;

import com.talvitec.model.core2.Element;

/**
 * An element with children: c is the first, each child's b_6 the next.
 */
public class TreeElement extends Element {
	public TreeElement c;
	public TreeElement b_6;

	/** Adds child k after where, or first when where is null. */
	public void insert(TreeElement where, TreeElement k) {
		k.b = this;
		if (where == null) {
			k.b_6 = c;
			c = k;
		} else {
			k.b_6 = where.b_6;
			where.b_6 = k;
		}
	}

	/** Takes child k out and returns the child before it, or null. */
	public TreeElement remove(TreeElement k) {
		TreeElement before = null;
		if (c == k) {
			c = k.b_6;
		} else {
			for (before = c; before.b_6 != k; before = before.b_6);
			before.b_6 = k.b_6;
		}
		k.b_6 = null;
		return before;
	}

	public TreeElement last() {
		TreeElement k = c;
		while (k != null && k.b_6 != null) {
			k = k.b_6;
		}
		return k;
	}

	public Object clone() throws CloneNotSupportedException {
		TreeElement copy = (TreeElement)super.clone();
		copy.c = null;
		copy.b_6 = null;
		TreeElement last = null;
		for (TreeElement k = c; k != null; k = k.b_6) {
			TreeElement x = (TreeElement)k.clone();
			copy.insert(last, x);
			last = x;
		}
		return copy;
	}
}
