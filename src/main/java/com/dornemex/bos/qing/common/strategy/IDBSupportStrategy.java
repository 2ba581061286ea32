/*
 * Strategy giving a database executor and a transaction manager through two separate calls;
 * ICustomDBStrategy adds a combined accessor.
 */
package com.dornemex.bos.qing.common.strategy;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

public interface IDBSupportStrategy extends ICustomStrategy{
	IDBExcuter getDBExecutor();
	ITransactionManagement getTx();
}
