package com.talvitec.model.core2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.PropertyNode;

/**
 * A model element: named properties, each held by a node (PropertyNode), with defaults taken from
 * the prototype.
 */
public class Element implements Cloneable {
	public Element parent;
	public Element prototype;
	public LinkedHashMap<String, PropertyNode> props = new LinkedHashMap<String, PropertyNode>();

	public boolean has(String key) {
		PropertyNode node = props.get(key);
		return node != null && node.value != null;
	}

	public Object get(String key) {
		for (Element e = this; e != null; e = e.prototype) {
			if (e.has(key)) {
				return e.props.get(key).value;
			}
		}
		return null;
	}

	public void set(String key, Object value) {
		PropertyNode node = node(key);
		Object old = node.value;
		node.value = value;
		for (Element e = this; e != null; e = e.prototype) {
			PropertyNode n = e.props.get(key);
			if (n != null) {
				n.fire(node, old, value);
			}
		}
	}

	public PropertyNode node(String key) {
		PropertyNode node = props.get(key);
		if (node == null) {
			node = new PropertyNode(this, key);
			props.put(key, node);
		}
		return node;
	}

	/** Takes proto as the prototype, and its nodes as the prototypes of this element's nodes. */
	public void root(Element proto) {
		prototype = proto;
		for (PropertyNode node : props.values()) {
			node.root(proto == null ? null : proto.node(node.key()));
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
			n.parent = copy;
			copy.props.put(n.key(), n);
		}
		return copy;
	}
}
