/*
 * Loads IQingInitializeService implementations through ServiceLoader on each call and initializes
 * only those whose class name has not been seen before.
 */
package com.dornemex.bos.qing.common.init;

import com.dornemex.bos.qing.common.extension.api.IQingInitializeService;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Runs every IQingInitializeService listed under META-INF/services, each once per JVM.
 */
public class QingInitializeHelper {

	private static final Set<String> INITIALIZED = new HashSet<String>();

	/**
	 * Being synchronized keeps two concurrent callers from running the same service twice.
	 */
	public static synchronized void initializeOnStart() {
		for (IQingInitializeService initializeService : ServiceLoader.load(IQingInitializeService.class)) {
			String name = initializeService.getClass().getName();
			// The name is recorded before initialize runs, so a service that throws is not
			// retried, and services later in the list are left for the next call.
			if (INITIALIZED.add(name)) {
				LogUtil.info("Qing initialize: " + name);
				initializeService.initialize();
			}
		}
	}
}
