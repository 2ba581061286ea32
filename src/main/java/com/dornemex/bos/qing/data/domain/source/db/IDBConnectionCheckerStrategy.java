/*
 * Pluggable check of database connectivity that reports a failure by throwing
 * AbstractDBConnectException.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

public interface IDBConnectionCheckerStrategy extends ICustomStrategy {

	void check() throws AbstractDBConnectException;
}
