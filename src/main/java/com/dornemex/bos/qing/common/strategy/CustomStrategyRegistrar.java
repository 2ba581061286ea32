/*
 * Holds one static map of strategies keyed by their ids; lookup by a class finds an entry only
 * when its id equals that class's full name.
 */
package com.dornemex.bos.qing.common.strategy;

import java.util.HashMap;
import java.util.Map;

public class CustomStrategyRegistrar {
	private static Map<String, ICustomStrategy> impls = new HashMap<String, ICustomStrategy>();

	public static void register(ICustomStrategy customService){
		// The first strategy registered under an id is kept, and later ones with that id are
		// dropped.
		if(impls.containsKey(customService.getId())){
			return;
		}
		impls.put(customService.getId(), customService);
	}

	public static <T> T getStrategy(Class<T> clazz) {
		ICustomStrategy inst = impls.get(clazz.getName());
		if (null != inst) {
			return clazz.cast(inst);
		}
		return null;
	}
}
