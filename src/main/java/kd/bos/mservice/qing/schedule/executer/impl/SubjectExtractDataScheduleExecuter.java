/*
 * The static regist method has an empty body, so calling it registers nothing.
 */
package kd.bos.mservice.qing.schedule.executer.impl;

public class SubjectExtractDataScheduleExecuter {

	public static void regist() {
	}
}
