/*
 * Forwards beginRequired, markRollback and end one to one to the platform DB static calls of the
 * same names, through one shared stateless instance. Transaction state therefore lives in the
 * platform, not in this object.
 */
package kd.bos.mservice.qingshared.common.db;

import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import kd.bos.db.DB;

public class TransactionManagementImpl implements ITransactionManagement {

	private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

	public static TransactionManagementImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void beginRequired() throws AbstractQingIntegratedException {
		DB.beginRequired();
	}

	@Override
	public void markRollback() throws AbstractQingIntegratedException {
		DB.markRollback();
	}

	@Override
	public void end() throws AbstractQingIntegratedException {
		DB.end();
	}
}
