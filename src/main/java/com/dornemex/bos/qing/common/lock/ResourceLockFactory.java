/*
 * Holds one registered factory; a later regist replaces the earlier one.
 */
package com.dornemex.bos.qing.common.lock;

public abstract class ResourceLockFactory {

	private static ResourceLockFactory instance;

	public static void regist(ResourceLockFactory factory) {
		instance = factory;
	}
}
