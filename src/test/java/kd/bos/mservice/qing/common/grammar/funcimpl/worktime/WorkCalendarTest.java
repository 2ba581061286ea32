/*
 * Checks that a work calendar stored in two meta-database tables is read back into a WorkTimeVo
 * once a QingWorkTimeCalculator is hooked into WorkTimeFunctions. The test seeds one header row
 * and five daily entries for March 2026. It then compares the header's id, org, times of day,
 * validity range and per-day types, and expects null for an org with no calendar.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.grammar.funcimpl.WorkTimeFunctions;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.DateTypeEnum;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeEntryVo;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeVo;

public class WorkCalendarTest {

	@Test
	public void storedCalendarMapsDayTypesAndTimes() throws Exception {
		TestDB.clear("t_bd_workcalendar", "t_bd_workcalendarentry");
		// The header is inserted by position. Going by the assertions, c1 is the id and 100 the
		// real org id, ORG01 is the org looked up, 2026/1 to 2026/12 is the validity span, and the
		// four hour/minute pairs are morning start, morning end, afternoon start and afternoon
		// end.
		DB.execute(DBRoute.meta, "INSERT INTO t_bd_workcalendar VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { "c1", "CAL01", "100", "ORG01", 2026, 1, 2026, 12, 8, 30, 12, 0, 13, 30, 18, 0 });
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Each of March 1 to 5 stores its day number as a type code. The assertions expect codes 1
		// to 5 to map, in order, to WORKDAY, HALFWORKDAY, HOLIDAY, PLAYDAY and WORKDAY again.
		for (int day = 1; day <= 5; day++) {
			DB.execute(DBRoute.meta, "INSERT INTO t_bd_workcalendarentry VALUES (?,?,?)",
					new Object[] { "c1", new Timestamp(sdf.parse("2026-03-0" + day).getTime()), day });
		}
		// The hook is set before getWorkCalendar is called, so the values checked below are this
		// calculator's.
		WorkTimeFunctions.hookWorkTimeCalculator(new QingWorkTimeCalculator());

		WorkTimeVo vo = WorkTimeFunctions.getWorkCalendar("ORG01", sdf.parse("2026-03-01"), sdf.parse("2026-03-31"));

		assertEquals("c1", vo.getId());
		assertEquals("100", vo.getRealOrgId());
		// Times of day are millisecond offsets from midnight; for example, the stored pair 8, 30
		// becomes 8 * HOUR_MILLIS + 30 * MINITE_MILLIS.
		assertEquals(8 * WorkTimeVo.HOUR_MILLIS + 30 * WorkTimeVo.MINITE_MILLIS, vo.getStartAm());
		assertEquals(12 * WorkTimeVo.HOUR_MILLIS, vo.getEndAm());
		assertEquals(13 * WorkTimeVo.HOUR_MILLIS + 30 * WorkTimeVo.MINITE_MILLIS, vo.getStartPm());
		assertEquals(18 * WorkTimeVo.HOUR_MILLIS, vo.getEndPm());
		// Start month 1 of 2026 is expected as midnight on 2026-01-01. End month 12 is expected as
		// the start of 2027, so the upper bound takes in all of December.
		assertEquals(sdf.parse("2026-01-01").getTime(), vo.getExpiringMillisFrom());
		assertEquals(sdf.parse("2027-01-01").getTime(), vo.getExpiringMIllisTo());
		List<WorkTimeEntryVo> entries = vo.getWorkTimeEntryVoList();
		DateTypeEnum[] expected = { DateTypeEnum.WORKDAY, DateTypeEnum.HALFWORKDAY, DateTypeEnum.HOLIDAY,
				DateTypeEnum.PLAYDAY, DateTypeEnum.WORKDAY };
		assertEquals(expected.length, entries.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], entries.get(i).getDateTypeEnum());
			assertEquals(sdf.parse("2026-03-0" + (i + 1)).getTime(), entries.get(i).getDatetime());
		}
		// An org number with no stored calendar is expected to yield null, not an empty vo.
		assertNull(WorkTimeFunctions.getWorkCalendar("NOORG", new Date(), new Date()));
	}
}
