package com.dornemex.bos.qing.common.distribute.zk;

public interface ZKEnviroment {

	/**
	 * The ZooKeeper path under which this product keeps its nodes.
	 */
	String getMutexLockPath();
}
