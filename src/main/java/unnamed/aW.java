package unnamed;

import com.talvitec.model.core2.Document;

/**
 * Removes a template.
 */
public class aW implements cA {
	private fs template;
	private m parent, before;

	public aW(fs template) {
		this.template = template;
	}

	public void a(Document d) {
		parent = (m)template.b;
		before = parent.remove(template);
	}

	public void b(Document d) {
		parent.insert(before, template);
	}
}
