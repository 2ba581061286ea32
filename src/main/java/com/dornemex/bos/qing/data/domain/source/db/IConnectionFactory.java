package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

import java.sql.Connection;

/**
 * Opens connections for a source that is not reached through a plain JDBC URL.
 */
public interface IConnectionFactory {

	Connection createConnect() throws AbstractDBConnectException;

	boolean supportKSql();
}
