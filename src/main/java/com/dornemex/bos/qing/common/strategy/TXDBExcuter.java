/*
 * Mutable holder pairing a database executor with a transaction manager, returned by
 * ICustomDBStrategy so callers get both from one call.
 */
package com.dornemex.bos.qing.common.strategy;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

public class TXDBExcuter {
	private IDBExcuter dbExcuter;
	private ITransactionManagement tx;
	/**
	 * Neither argument is checked for null, and the setters can replace either value after
	 * construction.
	 */
	public TXDBExcuter(IDBExcuter dbExcuter, ITransactionManagement tx) {
		super();
		this.dbExcuter = dbExcuter;
		this.tx = tx;
	}
	public IDBExcuter getDbExcuter() {
		return dbExcuter;
	}
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	public ITransactionManagement getTx() {
		return tx;
	}
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}
	
}
