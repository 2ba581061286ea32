/*
 * Empty class that declares no fields or methods at all.
 */
package kd.bos.mservice.qing.common.behavior;

public class BehaviorService {
}
