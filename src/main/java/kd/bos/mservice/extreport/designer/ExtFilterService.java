package kd.bos.mservice.extreport.designer;

/**
 * Hessian service registered as "extFilterService".
 */
public class ExtFilterService {
}
