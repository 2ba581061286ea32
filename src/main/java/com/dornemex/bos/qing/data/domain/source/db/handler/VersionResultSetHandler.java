/*
 * Returns column 1 of the first row as a string and ignores any later rows; when the query yields
 * no row at all, empty text comes back instead.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.common.dao.ResultHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

public class VersionResultSetHandler implements ResultHandler<String> {

	public String handle(ResultSet rs) throws SQLException {
		if (rs.next()) {
			return rs.getString(1);
		}
		return "";
	}
}
