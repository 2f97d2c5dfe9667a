/*
 * An undoable command that unlinks a template from its parent and, on undo, reinserts it after the
 * sibling it used to follow, or first when it had none. execute must run before undo, since it
 * records both.
 */
package unnamed;

import com.talvitec.model.core2.Document;

/**
 * Removes a template.
 */
public class RemoveTemplate implements Command {
	private Template template;
	private TreeElement parent, before;

	public RemoveTemplate(Template template) {
		this.template = template;
	}

	public void execute(Document d) {
		parent = (TreeElement)template.parent;
		before = parent.remove(template);
	}

	public void undo(Document d) {
		parent.insert(before, template);
	}
}
