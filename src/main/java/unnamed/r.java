package unnamed;

import com.talvitec.model.core2.Document;

/**
 * Inserts a template after another one (or first).
 */
public class r implements cA {
	private Document document;
	private m where;
	private fs template;

	public r(Document document, m where, fs template) {
		this.document = document;
		this.where = where;
		this.template = template;
	}

	public void a(Document d) {
		document.insert(where, template);
	}

	public void b(Document d) {
		document.remove(template);
	}
}
