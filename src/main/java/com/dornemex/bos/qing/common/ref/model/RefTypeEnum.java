package com.dornemex.bos.qing.common.ref.model;

/**
 * Kind of object a dashboard reference points to.
 */
public enum RefTypeEnum {
	qingreport;

	public String toPersistance() {
		return name();
	}
}
