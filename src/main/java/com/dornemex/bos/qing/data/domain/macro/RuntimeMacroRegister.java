/*
 * Holds the single registered macro executor; getMacroExecutor returns null until
 * registMacroExecutor is called.
 */
package com.dornemex.bos.qing.data.domain.macro;

public class RuntimeMacroRegister {

	private static IMacroExecutor macroExecutor;

	public static void registMacroExecutor(IMacroExecutor executor) {
		macroExecutor = executor;
	}

	public static IMacroExecutor getMacroExecutor() {
		return macroExecutor;
	}
}
