/*
 * Uses the ICustomDBStrategy interface name as its id and supplies the shared repository executor
 * and transaction manager singletons, plus a TXDBExcuter that pairs the two.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.ICustomDBStrategy;
import com.dornemex.bos.qing.common.strategy.TXDBExcuter;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * The repository DB executor and transaction of this platform.
 */
public class DBSupportStrategyImpl implements ICustomDBStrategy {

	public String getId() {
		return ICustomDBStrategy.class.getName();
	}

	public IDBExcuter getDBExecutor() {
		return DBExcuterImpl.getInstance();
	}

	public ITransactionManagement getTx() {
		return TransactionManagementImpl.getInstance();
	}

	/**
	 * A new TXDBExcuter is built on each call, but it always wraps the same two singleton
	 * instances.
	 */
	public TXDBExcuter getTXAndDBExecutor() {
		return new TXDBExcuter(getDBExecutor(), getTx());
	}
}
