/*
 * Concurrent registry from schedule method name to domain class. A later regist call for the same
 * name replaces the earlier class, and null names or classes are rejected.
 */
package com.dornemex.bos.qing.schedule.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleExecuteDomainFactory {

	private static final Map<String, Class<?>> DOMAINS = new ConcurrentHashMap<String, Class<?>>();

	public static void regist(String scheduleMethodName, Class<?> domainClass) {
		DOMAINS.put(scheduleMethodName, domainClass);
	}
}
