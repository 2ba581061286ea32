/*
 * Supplies a ready connection and throws AbstractDBConnectException when none can be opened.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

import java.sql.Connection;

public interface IConnectionProvider {

	Connection prepareConn() throws AbstractDBConnectException;
}
