/*
 * Registers a domain class per business type in a static concurrent map. Re-registering a type
 * replaces its class, and a null key or value throws NullPointerException.
 */
package com.dornemex.bos.qing.message.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageDomainFactory {

	private static final Map<String, Class<?>> DOMAINS = new ConcurrentHashMap<String, Class<?>>();

	public static void regist(String bizType, Class<?> domainClass) {
		DOMAINS.put(bizType, domainClass);
	}
}
