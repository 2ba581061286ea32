package com.dornemex.bos.qing.common.framework.manage;

/**
 * Listens for closed clients.
 */
public interface IClientClosedListener {

}
