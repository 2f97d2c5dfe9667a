/*
 * A keyed property node that holds a value and passes changes to its registered listeners through
 * fire. Its prototype is the node with the same key in the owner's prototype, or null when the
 * owner has none.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.util.Vector;

/**
 * The node of one property: its value a, its key, and the listeners told of its changes.
 */
public class PropertyNode extends Element {
	public Object value;
	private String key;
	private Vector<EventListener> listeners = new Vector<EventListener>();

	public PropertyNode(Element owner, String key) {
		this.parent = owner;
		this.key = key;
		this.prototype = owner.prototype == null ? null : owner.prototype.node(key);
	}

	public String key() {
		return key;
	}

	public void addListener(EventListener l) {
		listeners.add(l);
	}

	public void removeListener(EventListener l) {
		listeners.remove(l);
	}

	public void fire(PropertyNode node, Object oldValue, Object newValue) {
		// Iterates over a copy, so a listener can add or remove listeners while being notified.
		for (EventListener l : new Vector<EventListener>(listeners)) {
			l.propertyChanged(node, oldValue, newValue);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		PropertyNode copy = (PropertyNode)super.clone();
		// super.clone would share the listener vector, so the copy gets its own empty one and the
		// original's listeners hear nothing about the copy.
		copy.listeners = new Vector<EventListener>();
		return copy;
	}
}
