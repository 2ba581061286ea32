/*
 * Subclasses ResourceLockFactory without overriding or adding anything.
 */
package kd.bos.mservice.qingshared.common.resourcelock;

import com.dornemex.bos.qing.common.lock.ResourceLockFactory;

public class ResourceLockFactoryImpl extends ResourceLockFactory {
}
