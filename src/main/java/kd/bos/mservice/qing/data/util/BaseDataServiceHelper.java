/*
 * Loads an organisation's work calendar for a date range and copies its org value into the
 * REAL_ORG field before returning it.
 */
package kd.bos.mservice.qing.data.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeModel;
import kd.bos.servicehelper.basedata.WorkCalendarServiceHelper;

public class BaseDataServiceHelper {

	public DynamicObject getWorkCalendar(String orgNumber, Date startDate, Date endDate) {
		DynamicObject workCalendar = WorkCalendarServiceHelper.loadWorkCalendar(orgNumber, startDate, endDate);
		// A null calendar is returned unchanged, with no copy attempted.
		if (workCalendar != null) {
			workCalendar.set(WorkTimeModel.REAL_ORG, workCalendar.getString(WorkTimeModel.ORG));
		}
		return workCalendar;
	}
}
