/*
 * Tells whether an id belongs to an existing publish by querying the publish table through the
 * executor of the registered custom DB strategy.
 */
package com.dornemex.bos.qing.publish.util;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.ICustomDBStrategy;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PublishUtil {

	private static final String EXIST_PUBLISH = "SELECT FID FROM T_QING_PUBLISH WHERE FID = ?";

	/**
	 * A tag names a publish when a T_QING_PUBLISH row has it as its id.
	 */
	public static boolean isPublish(String tagId) {
		ICustomDBStrategy dbStrategy = CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class);
		// With no id or no registered DB strategy, it answers false without querying.
		if (tagId == null || dbStrategy == null) {
			return false;
		}
		IDBExcuter dbExcuter = dbStrategy.getDBExecutor();
		try {
			Boolean exist = dbExcuter.query(EXIST_PUBLISH, new Object[] { tagId }, new ResultHandler<Boolean>() {
				@Override
				public Boolean handle(ResultSet rs) throws SQLException {
					// True as soon as one row exists; rows after the first are not read.
					return rs.next();
				}
			});
			// A null result from the executor also counts as false.
			return Boolean.TRUE.equals(exist);
		} catch (Exception e) {
			// Any failure is logged and reported as false, so callers cannot tell an error from a
			// missing publish.
			LogUtil.error(e.getMessage(), e);
			return false;
		}
	}
}
