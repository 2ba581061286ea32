/*
 * Turns a throwable's printed stack trace, including its causes, into a String.
 */
package com.dornemex.bos.qing.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
