// Stand-in for the hosting platform's operation-log service (kd.bos.servicehelper.log.LogServiceHelper).
// It keeps each entry as a row of t_log_app in the repository database, stamped with the current
// user and the time.
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class LogServiceHelper {

	private static final String INSERT_LOG = "INSERT INTO t_log_app (FID, FUSERID, FAPPID, FBIZOBJID, FOPNAME, FOPDESC, FOPTIME) VALUES (?, ?, ?, ?, ?, ?, ?)";

	public static void addLog(String appId, String bizObjId, String opName, String opDesc) {
		DB.execute(DBRoute.meta, INSERT_LOG, new Object[] { DB.genStringId("t_log_app"), RequestContext.get().getUserId(),
				appId, bizObjId, opName, opDesc, new Date() });
	}
}
