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

	public void a(Document d) {
		old = element.a(key) ? element.a_2(key).a : null;
		element.a_4(key, value);
	}

	public void b(Document d) {
		element.a_4(key, old);
	}
}
