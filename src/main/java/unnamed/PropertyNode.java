package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.util.Vector;

/**
 * The node of one property: its value a, its key, and the listeners told of its changes.
 */
public class PropertyNode extends Element {
	public Object a;
	private String key;
	private Vector<EventListener> listeners = new Vector<EventListener>();

	public PropertyNode(Element owner, String key) {
		this.b = owner;
		this.key = key;
		this.a_2 = owner.a_2 == null ? null : owner.a_2.a_2(key);
	}

	public String a_9() {
		return key;
	}

	public void a(EventListener l) {
		listeners.add(l);
	}

	public void b(EventListener l) {
		listeners.remove(l);
	}

	public void fire(PropertyNode node, Object oldValue, Object newValue) {
		for (EventListener l : new Vector<EventListener>(listeners)) {
			l.a(node, oldValue, newValue);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		PropertyNode copy = (PropertyNode)super.clone();
		copy.listeners = new Vector<EventListener>();
		return copy;
	}
}
