/*
 * Checks whether the current user holds a fixed permission item on the qing_dbcenter entity, and
 * detects the database type behind an app's route. Detection opens a query on that route, reads
 * the product name from the connection metadata, and maps it to a DBSource.DBType name.
 */
package kd.bos.mservice.qing.data.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The platform's database centre as a source: who may model on it, and the type of the database
 * an app's data lives in.
 */
public class ERPCloudDBCenterDomain {

	private static final String APP_ID = "qing";
	private static final String DBCENTER_ENTITY = "qing_dbcenter";
	private static final String VIEW_PERM_ITEM = "47150e89000000ac";

	public boolean checkDBCenterPermission(QingContext qingContext) throws IntegratedRuntimeException {
		try {
			// The user id must parse as a long; a NumberFormatException is a RuntimeException, so
			// it is wrapped like any failure of the permission service.
			return PermissionServiceHelper.checkPermission(Long.parseLong(qingContext.getUserId()), APP_ID,
					DBCENTER_ENTITY, VIEW_PERM_ITEM);
		} catch (RuntimeException e) {
			throw new IntegratedRuntimeException(e);
		}
	}

	/**
	 * The DBSource.DBType name of the database the app's route leads to.
	 */
	public String getDBType(String appNumber) {
		// The rows of SELECT 1 are never read; the query only serves to reach a live connection on
		// the route whose metadata names the product.
		String productName = DB.query(new DBRoute(appNumber), "SELECT 1", null, new ResultSetHandler<String>() {
			public String handle(ResultSet rs) throws SQLException {
				return rs.getStatement().getConnection().getMetaData().getDatabaseProductName();
			}
		});
		// The ENGLISH locale keeps the upper-casing independent of the server's default locale.
		String name = productName.toUpperCase(Locale.ENGLISH);
		// MySQL and MariaDB both map to MYSQL; a product name containing "SQL SERVER" maps to
		// SQLSERVER.
		if (name.contains("MYSQL") || name.contains("MARIADB")) {
			return DBSource.DBType.MYSQL.name();
		} else if (name.contains("SQL SERVER")) {
			return DBSource.DBType.SQLSERVER.name();
		}
		// Otherwise the first DBType, in enum order, whose name appears in the product name with
		// its spaces removed wins.
		for (DBSource.DBType dbType : DBSource.DBType.values()) {
			if (name.replace(" ", "").contains(dbType.name())) {
				return dbType.name();
			}
		}
		// With no match the upper-cased product name itself is returned, and it is not a DBType
		// name.
		return name;
	}
}
