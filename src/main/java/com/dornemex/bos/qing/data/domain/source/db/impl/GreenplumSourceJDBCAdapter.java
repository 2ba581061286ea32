/*
 * Behaves exactly like the PostgreSQL adapter and adds only its own factory method.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

public class GreenplumSourceJDBCAdapter extends PostgreSQLSourceJDBCAdapter {

	public static GreenplumSourceJDBCAdapter newInstance() {
		return new GreenplumSourceJDBCAdapter();
	}
}
