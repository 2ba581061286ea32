/*
 * Holds a single collector in a static field; each registration call replaces the previous one.
 */
package com.dornemex.bos.qing.macro.domain;

public class DesignTimeMacroRegister {

	private static IBizMetaSourceRefCollector bizMetaSourceRefCollector;

	public static void registBizMetaSourceRefCollector(IBizMetaSourceRefCollector collector) {
		bizMetaSourceRefCollector = collector;
	}
}
