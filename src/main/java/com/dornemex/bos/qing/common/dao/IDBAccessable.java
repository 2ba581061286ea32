/*
 * Setter injection point for the SQL executor and transaction manager a data-access object uses.
 */
package com.dornemex.bos.qing.common.dao;

public interface IDBAccessable {

	void setDbExcuter(IDBExcuter dbExcuter);

	void setTx(ITransactionManagement tx);
}
