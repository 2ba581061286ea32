package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.data.domain.source.db.IDBConnectionCheckerStrategy;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

/**
 * This platform puts no condition on opening an external DB connection.
 */
public class DBConnectionCheckerStrategyImpl implements IDBConnectionCheckerStrategy {

	public String getId() {
		return IDBConnectionCheckerStrategy.class.getName();
	}

	public void check() throws AbstractDBConnectException {
	}
}
