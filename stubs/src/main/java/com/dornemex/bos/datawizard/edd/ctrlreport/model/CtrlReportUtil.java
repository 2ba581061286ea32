// Stand-in for the report engine's value helpers (com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil):
// text of a value and the per-thread date formats of parameter values.
package com.dornemex.bos.datawizard.edd.ctrlreport.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CtrlReportUtil {

	public static final ThreadLocal<DateFormat> sdf_yyyy_MM_dd = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	public static final ThreadLocal<DateFormat> sdfDateTime = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	public static final ThreadLocal<DateFormat> sdfTime = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss");
		}
	};

	public static String getObjectString(Object value) {
		return value == null ? "" : value.toString();
	}
}
