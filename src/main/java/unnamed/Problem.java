/*
 * One entry of the problem table: the element it points to (null is allowed and renders blank),
 * its message, and whether it is a warning.
 */
package unnamed;

import com.talvitec.model.core2.Element;

/**
 * A row of the problem table.
 */
public class Problem {
	final Element element;
	final String message;
	final boolean warning;

	public Problem(Element element, String message, boolean warning) {
		this.element = element;
		this.message = message;
		this.warning = warning;
	}
}
