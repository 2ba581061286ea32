/*
 * Supplies the work calendar to the grammar's work-time functions by passing the organisation
 * number and date range to a new WorkTimeDomain on each call. A ParseException from the domain
 * reaches the caller unchanged.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime;

import java.text.ParseException;
import java.util.Date;

import com.dornemex.bos.qing.common.grammar.funcimpl.WorkTimeFunctions;

import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.domain.WorkTimeDomain;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeVo;

public class QingWorkTimeCalculator implements WorkTimeFunctions.IWorkTimeCalculator {

	public WorkTimeVo getWorkCalendar(String orgNumber, Date startDate, Date endDate) throws ParseException {
		return new WorkTimeDomain().getWorkCalendar(orgNumber, startDate, endDate);
	}
}
