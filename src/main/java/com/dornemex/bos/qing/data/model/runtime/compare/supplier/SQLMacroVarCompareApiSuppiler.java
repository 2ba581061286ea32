/*
 * Keeps one comparator in a static field; each registration replaces the previous one for all
 * callers.
 */
package com.dornemex.bos.qing.data.model.runtime.compare.supplier;

public class SQLMacroVarCompareApiSuppiler {

	private static IMacroVarComparator macroVarComparator;

	public static void registMacroVarComparator(IMacroVarComparator comparator) {
		macroVarComparator = comparator;
	}
}
