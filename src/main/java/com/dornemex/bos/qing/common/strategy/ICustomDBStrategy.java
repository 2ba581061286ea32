/*
 * Extends the database strategy with one call that returns executor and transaction manager
 * together.
 */
package com.dornemex.bos.qing.common.strategy;

public interface ICustomDBStrategy extends IDBSupportStrategy{
	TXDBExcuter getTXAndDBExecutor();
}
