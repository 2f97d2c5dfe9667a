package com.talvitec.model.core2;

import unnamed.PropertyNode;

public interface EventListener {
	void a(PropertyNode node, Object oldValue, Object newValue);
}
