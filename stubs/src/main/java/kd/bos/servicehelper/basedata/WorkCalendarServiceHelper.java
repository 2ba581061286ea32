// Stand-in for the platform's work-calendar base data service: loads an organization's work
// calendar and its day entries from the platform tables in the repository database.
package kd.bos.servicehelper.basedata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class WorkCalendarServiceHelper {

	private static final String[] FIELDS = { "expiringyearfrom", "expiringmonthfrom", "expiringyearto",
			"expiringmonthto", "hourofbegintimeam", "minofbegintimeam", "hourofendtimeam", "minofendtimeam",
			"hourofbegintimepm", "minofbegintimepm", "hourofendtimepm", "minofendtimepm" };

	private static final String LOAD_CALENDAR_SQL = "SELECT * FROM t_bd_workcalendar WHERE forgnumber = ? "
			+ "AND fexpiringyearfrom * 100 + fexpiringmonthfrom <= ? AND fexpiringyearto * 100 + fexpiringmonthto >= ? ORDER BY fid";

	private static final String LOAD_ENTRY_SQL = "SELECT fworkdate, fdatetype FROM t_bd_workcalendarentry "
			+ "WHERE fid = ? AND fworkdate >= ? AND fworkdate <= ? ORDER BY fworkdate";

	public static DynamicObject loadWorkCalendar(String orgNumber, Date startDate, Date endDate) {
		DynamicObject calendar = DB.query(DBRoute.meta, LOAD_CALENDAR_SQL,
				new Object[] { orgNumber, yearMonth(endDate), yearMonth(startDate) }, new ResultSetHandler<DynamicObject>() {
					public DynamicObject handle(ResultSet rs) throws SQLException {
						if (!rs.next()) {
							return null;
						}
						DynamicObject obj = new DynamicObject();
						obj.set("id", rs.getString("fid"));
						obj.set("number", rs.getString("fnumber"));
						obj.set("org", rs.getString("forgid"));
						for (String field : FIELDS) {
							obj.set(field, rs.getInt("f" + field));
						}
						return obj;
					}
				});
		if (calendar == null) {
			return null;
		}
		final DynamicObjectCollection entries = calendar.getDynamicObjectCollection("dateentry");
		DB.query(DBRoute.meta, LOAD_ENTRY_SQL, new Object[] { calendar.getString("id"),
				new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()) }, new ResultSetHandler<Object>() {
					public Object handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							DynamicObject entry = new DynamicObject();
							entry.set("workdate", new Date(rs.getTimestamp("fworkdate").getTime()));
							entry.set("datetype", rs.getInt("fdatetype"));
							entries.add(entry);
						}
						return null;
					}
				});
		return calendar;
	}

	private static int yearMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1;
	}
}
