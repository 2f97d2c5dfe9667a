/*
 * Callback that receives a property node with its old and new value.
 */
package com.talvitec.model.core2;

import unnamed.PropertyNode;

public interface EventListener {
	void propertyChanged(PropertyNode node, Object oldValue, Object newValue);
}
