/*
 * Collects one column of every row into a list in row order, keeping SQL NULL values as null
 * entries.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.common.dao.ResultHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of one column (1-based), row by row.
 */
@SuppressWarnings("rawtypes")
public class ColumnListHandler implements ResultHandler<List> {

	private int columnIndex;

	public ColumnListHandler(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	@SuppressWarnings("unchecked")
	public List handle(ResultSet rs) throws SQLException {
		List list = new ArrayList();
		while (rs.next()) {
			// An empty result gives an empty list, and an index outside the result's columns makes
			// getObject throw SQLException.
			list.add(rs.getObject(columnIndex));
		}
		return list;
	}
}
