package com.dornemex.bos.qing.common.systemvar;

/**
 * System variables a QingContext carries for the current user. The *_IDS and range variables hold
 * a collection of ids, the others one value.
 */
public enum SystemVarType {
	USER_ID(false), USER_NAME(false), ORG_ID(false), ORG_NAME(false), DEPARTMENT_IDS(true),
	DEPARTMENT_AND_SUBORDINATE_IDS(true), CHARGE_DEPARTMENT_IDS(true), CHARGE_DEPARTMENT_AND_SUBORDINATE_IDS(true),
	BIZ_UNIT_ORGRANG_ID(true);

	private final boolean collectionType;

	SystemVarType(boolean collectionType) {
		this.collectionType = collectionType;
	}

	public boolean isCollectionType() {
		return collectionType;
	}
}
