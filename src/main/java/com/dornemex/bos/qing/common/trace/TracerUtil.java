package com.dornemex.bos.qing.common.trace;

/**
 * Per-thread trace data. This server records none, so there is nothing to clear.
 */
public class TracerUtil {

	public static void clearCurrentThreadCache() {
	}
}
