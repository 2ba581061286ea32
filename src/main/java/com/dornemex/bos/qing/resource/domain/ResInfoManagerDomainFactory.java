/*
 * Process-wide registry that maps each resource-manager type to a domain class. Registering a type
 * again replaces the earlier class, and ConcurrentHashMap rejects a null type or class.
 */
package com.dornemex.bos.qing.resource.domain;

import com.dornemex.bos.qing.resource.model.ResInfoManagerType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResInfoManagerDomainFactory {

	private static final Map<ResInfoManagerType, Class<?>> DOMAINS = new ConcurrentHashMap<ResInfoManagerType, Class<?>>();

	public static void registerResInfoManagerDomain(ResInfoManagerType type, Class<?> domainClass) {
		DOMAINS.put(type, domainClass);
	}
}
