/*
 * Answers the Qing framework's user, role and form questions by running fixed SQL through the
 * platform DB API. User and role data come from the base route; form metadata comes from the meta
 * route. Single lookups read the first column of the first row or return null, list lookups
 * collect the first column of every row, and batch lookups build an IN clause with one placeholder
 * per id. Each permission check shown reduces to whether the context user holds the role id
 * returned by getQingAdminRoleID.
 */
package kd.bos.mservice.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * Users and roles as the platform keeps them (t_sec_user, t_perm_role, t_perm_userrole). The Qing
 * management functions are open to holders of the Qing admin role. This platform has no preset
 * user.
 */
public class IntegratedHelperImpl implements IIntegratedHelperStrategy {

	private static final String QING_ADMIN_ROLE_ID = "qing_admin";

	private static final String LOAD_USER_NAME = "SELECT FNAME FROM t_sec_user WHERE FID = ?";
	private static final String LOAD_ROLE_NAME = "SELECT FNAME FROM t_perm_role WHERE FID = ?";
	private static final String LOAD_USER_ROLE_IDS = "SELECT FROLEID FROM t_perm_userrole WHERE FUSERID = ?";
	private static final String LOAD_ROLE_USER_IDS = "SELECT FUSERID FROM t_perm_userrole WHERE FROLEID = ?";
	/**
	 * Prefix only: filterExisting appends the parenthesised placeholder list after IN.
	 */
	private static final String LOAD_USERS = "SELECT FID, FNAME FROM t_sec_user WHERE FID IN ";
	private static final String LOAD_ROLES = "SELECT FID, FNAME FROM t_perm_role WHERE FID IN ";
	private static final String LOAD_FORM_NAME = "SELECT FNAME FROM t_meta_formdesign WHERE FNUMBER = ?";
	private static final String LOAD_FORM_PK_NAME = "SELECT b.FPKNAME FROM t_meta_formdesign a JOIN t_meta_entitydesign b ON a.FENTITYID = b.FID WHERE a.FNUMBER = ?";
	/**
	 * The self-join on FENTITYID finds any ListModel form that shares the entity of the form with
	 * the given number.
	 */
	private static final String LOAD_FORM_LIST_VIEW = "SELECT l.FNUMBER FROM t_meta_formdesign a JOIN t_meta_formdesign l ON l.FENTITYID = a.FENTITYID "
			+ "WHERE a.FNUMBER = ? AND l.FMODELTYPE = 'ListModel'";

	public String getId() {
		// The id is the interface's name rather than this class's name.
		return IIntegratedHelperStrategy.class.getName();
	}

	public String getUserName(String userId) {
		// Returns null when no user has this id, which isNormalUser relies on.
		return DB.query(DBRoute.base, LOAD_USER_NAME, new Object[] { userId }, new FirstStringHandler());
	}

	public String getRoleName(String roleId) {
		return DB.query(DBRoute.base, LOAD_ROLE_NAME, new Object[] { roleId }, new FirstStringHandler());
	}

	public Set<String> getUserRoleIds() {
		// Takes the current user from the platform request context, not from a QingContext.
		return getUserRoleIds(RequestContext.get().getUserId());
	}

	public Set<String> getUserRoleIds(String userId) {
		// Wrapped in a HashSet, so a role listed twice for the user appears once.
		return new HashSet<String>(DB.query(DBRoute.base, LOAD_USER_ROLE_IDS, new Object[] { userId }, new StringListHandler()));
	}

	public boolean isNormalUser(String userId) {
		// A user is normal exactly when a t_sec_user row with that id exists and its FNAME is not
		// null.
		return getUserName(userId) != null;
	}

	public List<String> getUserIdsByRoleId(String roleId) {
		return DB.query(DBRoute.base, LOAD_ROLE_USER_IDS, new Object[] { roleId }, new StringListHandler());
	}

	public List<String> getValidUserIds(List<String> userIds) {
		// Column 1 is FID, so the result is the subset of ids that exist; for example, [u1, x, u2]
		// with only u1 and u2 stored gives [u1, u2].
		return filterExisting(LOAD_USERS, userIds, 1);
	}

	public List<String> getValidRoleIds(List<String> roleIds) {
		return filterExisting(LOAD_ROLES, roleIds, 1);
	}

	public List<String> getUserNames(List<String> userIds) {
		// Column 2 is FNAME: names come back in the order of userIds, and ids with no user are
		// dropped, so the result can be shorter than the input.
		return filterExisting(LOAD_USERS, userIds, 2);
	}

	public String getQingAdminRoleID() {
		return QING_ADMIN_ROLE_ID;
	}

	public String getPresetUserId() {
		return null;
	}

	public String queryFormDisplayName(String formNumber) {
		return getEntityDisplayName(formNumber);
	}

	public String queryEntityFullPath(String entityId) {
		// Not supported: every call throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public boolean checkMapPermission(QingContext qingContext) {
		return isQingAdmin(qingContext);
	}

	public boolean checkExtreportPermission(QingContext qingContext) {
		return isQingAdmin(qingContext);
	}

	public boolean checkMacroPermission(QingContext qingContext) {
		return isQingAdmin(qingContext);
	}

	public boolean checkDBManagePermission(QingContext qingContext, String userName) {
		// userName is not consulted; only the context user's roles decide.
		return isQingAdmin(qingContext);
	}

	/**
	 * The caption of the form with this number in the platform's form metadata.
	 */
	public static String getEntityDisplayName(String formNumber) {
		return DB.query(DBRoute.meta, LOAD_FORM_NAME, new Object[] { formNumber }, new FirstStringHandler());
	}

	/**
	 * The primary key property of the entity the form shows.
	 */
	public static String getEntityPrimaryKeyName(String formNumber) {
		return DB.query(DBRoute.meta, LOAD_FORM_PK_NAME, new Object[] { formNumber }, new FirstStringHandler());
	}

	/**
	 * Whether the entity the form shows has a list form.
	 */
	public static boolean checkEntityHasListView(String formNumber) {
		// True when at least one ListModel form shares the entity; a null FNUMBER in the first row
		// would read as false.
		return DB.query(DBRoute.meta, LOAD_FORM_LIST_VIEW, new Object[] { formNumber }, new FirstStringHandler()) != null;
	}

	private boolean isQingAdmin(QingContext qingContext) {
		// Queries the user's roles on every call; nothing is cached.
		return getUserRoleIds(qingContext.getUserId()).contains(getQingAdminRoleID());
	}

	/**
	 * Column `column` of the rows whose id is in ids, in the order of ids.
	 */
	private List<String> filterExisting(String sql, List<String> ids, final int column) {
		List<String> result = new ArrayList<String>();
		// Returns early because an empty IN () list is not valid SQL.
		if (ids == null || ids.isEmpty()) {
			return result;
		}
		StringBuilder in = new StringBuilder("(");
		// Builds one placeholder per id; for example, three ids give (?,?,?), bound in order from
		// ids.toArray().
		for (int i = 0; i < ids.size(); i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		in.append(')');
		// Keyed by column 1, the row id; when column is 1, each value equals its key.
		final Map<String, String> values = new HashMap<String, String>();
		DB.query(DBRoute.base, sql + in, ids.toArray(), new ResultSetHandler<Object>() {
			public Object handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					values.put(rs.getString(1), rs.getString(column));
				}
				return null;
			}
		});
		// Walks the input rather than the rows to keep the caller's order; an id listed twice in
		// ids yields its value twice.
		for (String id : ids) {
			if (values.containsKey(id)) {
				result.add(values.get(id));
			}
		}
		return result;
	}

	/**
	 * Returns null on an empty result set; rows after the first are ignored.
	 */
	private static class FirstStringHandler implements ResultSetHandler<String> {
		public String handle(ResultSet rs) throws SQLException {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Returns an empty list, never null, when no rows match, so getUserRoleIds can wrap it
	 * directly.
	 */
	private static class StringListHandler implements ResultSetHandler<List<String>> {
		public List<String> handle(ResultSet rs) throws SQLException {
			List<String> list = new ArrayList<String>();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		}
	}
}
