/*
 * Transaction bracket around data-access work: beginRequired opens the scope, markRollback flags
 * it for rollback, and end closes it.
 */
package com.dornemex.bos.qing.common.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public interface ITransactionManagement {

	void beginRequired() throws AbstractQingIntegratedException;

	void markRollback() throws AbstractQingIntegratedException;

	void end() throws AbstractQingIntegratedException;
}
