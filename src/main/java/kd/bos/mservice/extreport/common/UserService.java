package kd.bos.mservice.extreport.common;

/**
 * Hessian service registered as "userService".
 */
public class UserService {
}
