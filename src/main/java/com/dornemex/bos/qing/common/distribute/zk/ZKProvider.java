/*
 * Supplies the shared Curator ZooKeeper client together with the environment that names the lock
 * path.
 */
package com.dornemex.bos.qing.common.distribute.zk;

import org.apache.curator.framework.CuratorFramework;

public interface ZKProvider {

	CuratorFramework getClient();

	ZKEnviroment getEnviroment();
}
