/*
 * Static hook for work-calendar lookups: the calculator set by hookWorkTimeCalculator answers
 * every getWorkCalendar call.
 */
package com.dornemex.bos.qing.common.grammar.funcimpl;

import java.text.ParseException;
import java.util.Date;

import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeVo;

public class WorkTimeFunctions {

	public interface IWorkTimeCalculator {
		WorkTimeVo getWorkCalendar(String orgNumber, Date startDate, Date endDate) throws ParseException;
	}

	private static IWorkTimeCalculator workTimeCalculator;

	/**
	 * A later hook replaces the earlier one.
	 */
	public static void hookWorkTimeCalculator(IWorkTimeCalculator calculator) {
		workTimeCalculator = calculator;
	}

	public static WorkTimeVo getWorkCalendar(String orgNumber, Date startDate, Date endDate) throws ParseException {
		// Until a hook is set, lookups return null, and callers must handle that.
		if (workTimeCalculator == null) {
			return null;
		}
		return workTimeCalculator.getWorkCalendar(orgNumber, startDate, endDate);
	}
}
