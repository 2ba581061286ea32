/*
 * Public class with no members; only the default constructor exists.
 */
package kd.bos.mservice.qing.dashboard;

public class RuntimeDashboardService {
}
