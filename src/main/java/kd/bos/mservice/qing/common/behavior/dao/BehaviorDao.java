/*
 * Reads a product version string from T_BAS_INDUSTRY_VERSION for one fixed product number through
 * a single static lookup that binds that number to the query's placeholder.
 */
package kd.bos.mservice.qing.common.behavior.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class BehaviorDao {

	private static final String PRODUCT_NUMBER = "cosmic_bos";

	/**
	 * 获取产品版本号
	 */
	public static String getQingVersion() {
		String sql = "SELECT FVERSION FROM T_BAS_INDUSTRY_VERSION WHERE FPRODUCTNUMBER = ?";
		return DB.query(DBRoute.meta, sql,
				new Object[] { PRODUCT_NUMBER }, new ResultSetHandler<String>(){

					public String handle(ResultSet rs) throws SQLException{
						// Only the first matching row is read and any further rows are ignored; an
						// empty result makes the handler return null.
						if (rs.next()) {
							return rs.getString("FVERSION");
						}
						return null;
					}

			});
	}
}
