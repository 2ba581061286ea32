package kd.bos.dataentity.utils;

/**
 * Stand-in for the platform's dataentity StringUtils.
 */
public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static String join(Object[] values, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(values[i]);
		}
		return builder.toString();
	}
}
