/*
 * Finds a form's business app in the metadata form design table, then calls that app's FormService
 * through the platform dispatcher. Runtime failures are wrapped in the checked
 * FormAPICallException, so callers have to handle them.
 */
package kd.bos.mservice.qing.bill.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.mservice.qing.bill.exception.FormAPICallException;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Calls the form service of the application a form belongs to.
 */
public class FormMserviceUtil {

	private static final String FORM_SERVICE = "FormService";

	private static final String LOAD_FORM_APPID = "SELECT FBIZAPPID FROM t_meta_formdesign WHERE FNUMBER = ?";

	/**
	 * Null when no form design row has this number; only the first row is read.
	 */
	public static String getAppId(String formId) {
		return DB.query(DBRoute.meta, LOAD_FORM_APPID, new Object[] { formId }, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString("FBIZAPPID") : null;
			}
		});
	}

	public static Object invokeFormService(String appId, String methodName, Object... params) throws FormAPICallException {
		try {
			return DispatchServiceHelper.invokeBOSService(appId, FORM_SERVICE, methodName, params);
		} catch (RuntimeException e) {
			throw new FormAPICallException(e);
		}
	}
}
