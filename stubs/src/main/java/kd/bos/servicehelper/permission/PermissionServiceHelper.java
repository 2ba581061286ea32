// Stand-in for the platform's permission service: the function permissions granted to users,
// kept in t_perm_userperm of the repository database.
package kd.bos.servicehelper.permission;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class PermissionServiceHelper {

	private static final String CHECK_PERMISSION_SQL = "SELECT 1 FROM t_perm_userperm WHERE fuserid = ? AND fappid = ? AND fentitynum = ? AND fpermitemid = ?";

	private static final String CHECK_BIZ_APP_SQL = "SELECT 1 FROM t_perm_userperm WHERE fuserid = ? AND fappid = ?";

	private static final ResultSetHandler<Boolean> EXISTS = new ResultSetHandler<Boolean>() {
		public Boolean handle(ResultSet rs) throws SQLException {
			return rs.next();
		}
	};

	public static boolean checkUserBizApp(Long userId, String appId) {
		return DB.query(DBRoute.meta, CHECK_BIZ_APP_SQL, new Object[] { String.valueOf(userId), appId }, EXISTS);
	}

	public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
		return DB.query(DBRoute.meta, CHECK_PERMISSION_SQL,
				new Object[] { String.valueOf(userId), appId, entityNum, permItemId }, EXISTS);
	}
}
