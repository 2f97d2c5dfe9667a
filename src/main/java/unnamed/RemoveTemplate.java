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

	public void a(Document d) {
		parent = (TreeElement)template.b;
		before = parent.remove(template);
	}

	public void b(Document d) {
		parent.insert(before, template);
	}
}
