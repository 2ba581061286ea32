/*
 * Loads and deletes the operation-permission rows of a publish. loadOperValues builds its SQL from
 * the base query plus an optional user filter, then folds the matching rows into one bit mask per
 * operation type. deleteOperPermissions removes every row of the publish, whatever the user or
 * FNOOPER value.
 */
package com.dornemex.bos.qing.publish.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Operations of a publish, per operation type a bit mask (T_QING_PUBLISH_OPER_PERM). FNOOPER '1'
 * marks masks of operations that are switched off.
 */
public class PublishOperPermissionsDao {

	private static final String LOAD = "SELECT FOPERTYPE, FOPERVALUE FROM T_QING_PUBLISH_OPER_PERM WHERE FPUBLISHID = ? AND FNOOPER = ?";
	private static final String USER_FILTER = " AND FUSERID = ?";
	private static final String DELETE_BY_PUBLISH = "DELETE FROM T_QING_PUBLISH_OPER_PERM WHERE FPUBLISHID = ?";

	private IDBExcuter dbExcuter;

	public PublishOperPermissionsDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Masks of one type are joined with OR. A null userID reads the rows of every user.
	 */
	public Map<String, Integer> loadOperValues(String publishId, String userID, boolean noOper) throws AbstractQingIntegratedException, SQLException {
		List<Object> params = new ArrayList<Object>(3);
		params.add(publishId);
		// The boolean becomes the '1' or '0' stored in FNOOPER.
		params.add(noOper ? "1" : "0");
		String sql = LOAD;
		// The parameters follow the placeholder order: publish id, then FNOOPER flag, then the
		// user id only when the filter is appended.
		if (userID != null) {
			sql += USER_FILTER;
			params.add(userID);
		}
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> handle(ResultSet rs) throws SQLException {
				Map<String, Integer> values = new HashMap<String, Integer>();
				while (rs.next()) {
					String operType = rs.getString("FOPERTYPE");
					Integer value = values.get(operType);
					// For example, rows (type '0', 3) and (type '0', 4) give {'0': 7}, and no rows
					// give an empty map. A SQL NULL FOPERVALUE reads as 0 from getInt and adds no
					// bits.
					values.put(operType, (value == null ? 0 : value) | rs.getInt("FOPERVALUE"));
				}
				return values;
			}
		});
	}

	public void deleteOperPermissions(String publishId) throws AbstractQingIntegratedException, SQLException {
		dbExcuter.execute(DELETE_BY_PUBLISH, new Object[] { publishId });
	}
}
