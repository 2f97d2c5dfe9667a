package com.talvitec.model.core2;

import unnamed.be;

public interface EventListener {
	void a(be node, Object oldValue, Object newValue);
}
