/*
 * Exercises the schedule execution DAO against the test database. Six records are inserted for two
 * users of tenant t1, and one of them is moved to SUCCESS. The test then checks lookup by id, the
 * per-user and per-tenant counts within a time window, and the per-user list, whose source name is
 * taken from the theme table when the source id matches an existing theme.
 */
package com.dornemex.bos.qing.schedule.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.schedule.model.ExecuteStateEnum;
import com.dornemex.bos.qing.schedule.model.ScheduleExecutePO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.schedule.model.ScheduleMethodNameEnum;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;

class ScheduleExecuteDaoImplTest {

	private final ScheduleExecuteDaoImpl dao = new ScheduleExecuteDaoImpl(DBExcuterImpl.getInstance());

	/**
	 * Returns the id the DAO assigns. Tenant, schedule name, stored source name and method are
	 * fixed, so rows differ only in user, source and state.
	 */
	private String insert(String userId, String sourceId, ExecuteStateEnum state) throws Exception {
		ScheduleExecutePO po = new ScheduleExecutePO();
		po.setTenantId("t1");
		po.setUserId(userId);
		po.setScheduleName("daily");
		po.setSourceId(sourceId);
		po.setSourceName("stored name");
		po.setScheduleExecuterNameEnum(ScheduleMethodNameEnum.PUSH_EXECUTE);
		po.setExecuteStateEnum(state);
		return dao.insert(po);
	}

	@Test
	void recordsAreStoredUpdatedCountedAndListed() throws Exception {
		// Empties the execution table and both source tables so that counts and name lookups see
		// only rows from this run.
		TestDB.clear("T_QING_SCHEDULE_EXECUTE", "T_QING_THEME", "T_QING_PUBLISH");
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_THEME (FID, FNAME, FISDELETE) VALUES (?,?,?)", new Object[] { "th1", "Theme1", "0" });
		// The window runs from one minute before the first insert to one minute after the update,
		// so every row inserted here falls inside it.
		Date min = new Date(System.currentTimeMillis() - 60000);
		String first = insert("u1", "th1", ExecuteStateEnum.EXECUTING);
		insert("u1", "gone", ExecuteStateEnum.FAILED);
		insert("u1", "gone", ExecuteStateEnum.EXECUTING);
		for (int i = 0; i < 3; i++) {
			insert("u2", "gone", ExecuteStateEnum.EXECUTING);
		}
		dao.updateExecuteState(first, ExecuteStateEnum.SUCCESS);
		Date max = new Date(System.currentTimeMillis() + 60000);

		ScheduleExecuteVO vo = dao.findScheduleExecuteById(first);
		assertEquals(ExecuteStateEnum.SUCCESS.getState(), vo.getExecuteState());
		assertEquals("PUSH_EXECUTE", vo.getMethodName());
		assertTrue(vo.getEndTime() >= vo.getExecuteTime());

		// Of u1's three rows, two are expected to be counted. The tenant count passes an extra
		// argument of 1 and expects three of the six rows.
		assertEquals(2, dao.getExecuteCountByUserId("u1", min, max));
		assertEquals(1 + 2, dao.getExecuteCountByTenantId("t1", 1, min, max));

		// All three u1 rows come back, newest first by execute time. The row whose source is th1
		// shows the theme's name Theme1; the rows pointing at the absent source "gone" keep their
		// stored name.
		List<ScheduleExecuteVO> list = dao.findScheduleExecuteListByUserId("u1", min, max);
		assertEquals(3, list.size());
		assertTrue(list.get(0).getExecuteTime() >= list.get(2).getExecuteTime());
		for (ScheduleExecuteVO item : list) {
			assertEquals(item.getId().equals(first) ? "Theme1" : "stored name", item.getSourceName());
		}
	}
}
