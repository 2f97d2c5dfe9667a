package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.PropertyNode;

/**
 * A model element: named properties, each held by a node (PropertyNode), with defaults taken
 * from the prototype a_2.
 */
public class Element implements Cloneable {
	public Element b;
	public Element a_2;
	public LinkedHashMap<String, PropertyNode> props = new LinkedHashMap<String, PropertyNode>();

	public boolean a(String key) {
		PropertyNode node = props.get(key);
		return node != null && node.a != null;
	}

	public Object a_3(String key) {
		for (Element e = this; e != null; e = e.a_2) {
			if (e.a(key)) {
				return e.props.get(key).a;
			}
		}
		return null;
	}

	public void a_4(String key, Object value) {
		PropertyNode node = a_2(key);
		Object old = node.a;
		node.a = value;
		for (Element e = this; e != null; e = e.a_2) {
			PropertyNode n = e.props.get(key);
			if (n != null) {
				n.fire(node, old, value);
			}
		}
	}

	public PropertyNode a_2(String key) {
		PropertyNode node = props.get(key);
		if (node == null) {
			node = new PropertyNode(this, key);
			props.put(key, node);
		}
		return node;
	}

	/** Takes proto as the prototype, and its nodes as the prototypes of this element's nodes. */
	public void root(Element proto) {
		a_2 = proto;
		for (PropertyNode node : props.values()) {
			node.root(proto == null ? null : proto.a_2(node.a_9()));
		}
	}

	/** Every property node, in the order they were made. */
	public ArrayList<PropertyNode> nodes() {
		return new ArrayList<PropertyNode>(props.values());
	}

	public Object clone() throws CloneNotSupportedException {
		Element copy = (Element)super.clone();
		copy.props = new LinkedHashMap<String, PropertyNode>();
		for (PropertyNode node : props.values()) {
			PropertyNode n = (PropertyNode)node.clone();
			n.b = copy;
			copy.props.put(n.a_9(), n);
		}
		return copy;
	}
}
