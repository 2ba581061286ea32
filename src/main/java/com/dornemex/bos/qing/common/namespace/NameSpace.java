package com.dornemex.bos.qing.common.namespace;

/**
 * Namespace of a persisted path.
 */
public enum NameSpace {
	user;

	public String toPersistance() {
		return name();
	}
}
