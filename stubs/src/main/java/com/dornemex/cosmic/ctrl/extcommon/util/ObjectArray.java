// Stand-in for the report engine's growable object array (com.dornemex.cosmic.ctrl.extcommon.util.ObjectArray).
package com.dornemex.cosmic.ctrl.extcommon.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjectArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Object> items = new ArrayList<Object>();

	public void append(Object item) {
		items.add(item);
	}

	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public void trimToSize() {
		items.trimToSize();
	}
}
