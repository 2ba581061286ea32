package com.dornemex.bos.qing.data.domain.source.db.impl;

/**
 * Spark's Thrift server speaks the Hive protocol.
 */
public class SparkSQLSourceJDBCAdapter extends HiveSourceJDBCAdapter {

	public static SparkSQLSourceJDBCAdapter newInstance() {
		return new SparkSQLSourceJDBCAdapter();
	}
}
