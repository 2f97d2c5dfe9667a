package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.be;

/**
 * A model element: named properties, each held by a node (be), with defaults taken from the
 * prototype a_2.
 */
public class Element implements Cloneable {
	public Element b;
	public Element a_2;
	public LinkedHashMap<String, be> props = new LinkedHashMap<String, be>();

	public boolean a(String key) {
		be node = props.get(key);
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
		be node = a_2(key);
		Object old = node.a;
		node.a = value;
		for (Element e = this; e != null; e = e.a_2) {
			be n = e.props.get(key);
			if (n != null) {
				n.fire(node, old, value);
			}
		}
	}

	public be a_2(String key) {
		be node = props.get(key);
		if (node == null) {
			node = new be(this, key);
			props.put(key, node);
		}
		return node;
	}

	/** Takes proto as the prototype, and its nodes as the prototypes of this element's nodes. */
	public void root(Element proto) {
		a_2 = proto;
		for (be node : props.values()) {
			node.root(proto == null ? null : proto.a_2(node.a_9()));
		}
	}

	/** Every property node, in the order they were made. */
	public ArrayList<be> nodes() {
		return new ArrayList<be>(props.values());
	}

	public Object clone() throws CloneNotSupportedException {
		Element copy = (Element)super.clone();
		copy.props = new LinkedHashMap<String, be>();
		for (be node : props.values()) {
			be n = (be)node.clone();
			n.b = copy;
			copy.props.put(n.a_9(), n);
		}
		return copy;
	}
}
