package com.dornemex.bos.extreport.common.strategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the report module's proxy factories keyed by getId(); the first one registered
 * under an id is kept.
 */
public class ExtReportCustomStrategyRegistrar {
	private static Map<String, IProxyFactory> impls = new HashMap<String, IProxyFactory>();

	public static synchronized void register(IProxyFactory proxyFactory) {
		if (impls.containsKey(proxyFactory.getId())) {
			return;
		}
		impls.put(proxyFactory.getId(), proxyFactory);
	}

	public static synchronized <T extends IProxyFactory> T getStrategy(Class<T> clazz) {
		IProxyFactory inst = impls.get(clazz.getName());
		return inst == null ? null : clazz.cast(inst);
	}
}
