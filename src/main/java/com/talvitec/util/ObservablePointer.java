package com.talvitec.util;

import java.util.Observable;

/**
 * Holds one object, a, and tells its observers when it is set.
 */
public class ObservablePointer extends Observable {
	public Object a;

	public void b(Object value) {
		a = value;
		setChanged();
		notifyObservers(value);
	}
}
