/*
 * Holds the property keys that WorkTimeDomain.initWorkTimeVo uses to read a work calendar record
 * and its date entries from a DynamicObject.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model;

public class WorkTimeModel {
	
	public static final String ID = "id";
	public static final String NUMBER = "number";
	public static final String EXPIRINGYEARFROM = "expiringyearfrom";
	public static final String EXPIRINGMONTHFROM = "expiringmonthfrom";
	public static final String EXPIRINGYEARTO = "expiringyearto";
	public static final String EXPIRINGMONTHTO = "expiringmonthto";
	public static final String HOUROFENDTIMEAM = "hourofendtimeam";
	public static final String MINOFBEGINTIMEAM = "minofbegintimeam";
	public static final String HOUROFBEGINTIMEAM = "hourofbegintimeam";
	public static final String HOUROFBEGINTIMEPM = "hourofbegintimepm";
	public static final String MINOFBEGINTIMEPM = "minofbegintimepm";
	public static final String HOUROFENDTIMEPM = "hourofendtimepm";
	public static final String MINOFENDTIMEAM = "minofendtimeam";
	public static final String MINOFENDTIMEPM = "minofendtimepm";
	public static final String ORG = "org";
	/**
	 * Unlike the other keys this one is camel case; its value is copied into WorkTimeVo.realOrgId.
	 */
	public static final String REAL_ORG = "realOrgId";
	/**
	 * Key of the entry collection; each entry in it is read with WORKDATE and DATETYPE.
	 */
	public static final String DATEENTRY = "dateentry";
	public static final String WORKDATE = "workdate";
	public static final String DATETYPE = "datetype";
}
