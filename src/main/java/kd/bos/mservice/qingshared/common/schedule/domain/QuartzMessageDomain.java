/*
 * A class with no members beyond the implicit default constructor.
 */
package kd.bos.mservice.qingshared.common.schedule.domain;

public class QuartzMessageDomain {
}
