// Stand-in for the report engine's typed value: a value and its type code (11 string, 12 Date, 13 calendar, 14 array of Variant, 15 number, 16 boolean).
package com.dornemex.cosmic.ctrl.extcommon.variant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Variant implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int NULL = 0;
	public static final int STRING = 11;
	public static final int DATE = 12;
	public static final int CALENDAR = 13;
	public static final int ARRAY = 14;
	public static final int NUMBER = 15;
	public static final int BOOLEAN = 16;

	public static final Variant nullVariant = new Variant(null, NULL);

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private final Object value;
	private final int vt;

	public Variant(Object value, int vt) {
		this.value = value;
		this.vt = vt;
	}

	public Object getValue() {
		return value;
	}

	public int getVt() {
		return vt;
	}

	public boolean isArray() {
		return vt == ARRAY || value instanceof Variant[];
	}

	public boolean isNull() {
		return value == null;
	}

	/**
	 * Date of a Date, calendar or day-number value; null otherwise.
	 */
	public Date toDate() {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof GregorianCalendar) {
			return calendarToGMTDate((GregorianCalendar) value);
		}
		if (value instanceof Number) {
			return decimalToCalender(new BigDecimal(value.toString())).getTime();
		}
		return null;
	}

	/**
	 * The calendar's field values (year to millisecond) as a Date in the default time zone.
	 */
	public static Date calendarToGMTDate(GregorianCalendar cal) {
		if (cal == null) {
			return null;
		}
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		local.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		return local.getTime();
	}

	/**
	 * A spreadsheet day number: whole days since 1899-12-30, the fraction being the time of day.
	 */
	public static Calendar decimalToCalender(BigDecimal days) {
		GregorianCalendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gmt.clear();
		gmt.set(1899, Calendar.DECEMBER, 30);
		long millis = days.multiply(BigDecimal.valueOf(MILLIS_PER_DAY)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		gmt.setTimeInMillis(gmt.getTimeInMillis() + millis);
		Calendar local = Calendar.getInstance();
		local.setTime(calendarToGMTDate(gmt));
		return local;
	}

	@Override
	public String toString() {
		if (value instanceof Variant[]) {
			StringBuilder sb = new StringBuilder();
			for (Variant v : (Variant[]) value) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(v);
			}
			return sb.toString();
		}
		return value == null ? "" : value.toString();
	}
}
