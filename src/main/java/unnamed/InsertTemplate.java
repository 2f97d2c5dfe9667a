package unnamed;

import com.talvitec.model.core2.Document;

/**
 * Inserts a template after the last one, so that templates inserted in one step keep their order.
 */
public class InsertTemplate implements Command {
	private Document document;
	private Template template;

	public InsertTemplate(Document document, TreeElement where, Template template) {
		this.document = document;
		this.template = template;
	}

	public void execute(Document d) {
		document.insert(document.last(), template);
	}

	public void undo(Document d) {
		document.remove(template);
	}
}
