/*
 * An undoable command that sets one key on an element after recording the previous value. A key
 * that was absent before is set to null on undo rather than removed.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

/**
 * Sets one property of an element.
 */
public class SetProperty implements Command {
	private Element element;
	private String key;
	private Object value, old;

	public SetProperty(Element element, String key, Object value) {
		this.element = element;
		this.key = key;
		this.value = value;
	}

	public void execute(Document d) {
		old = element.has(key) ? element.node(key).value : null;
		element.set(key, value);
	}

	public void undo(Document d) {
		element.set(key, old);
	}
}
