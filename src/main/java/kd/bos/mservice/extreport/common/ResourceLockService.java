package kd.bos.mservice.extreport.common;

/**
 * Hessian service registered as "resourceLockService".
 */
public class ResourceLockService {
}
