/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.dornemex.bos.qing.publish.target.email.domain;

public class EmailScheduleExecuteDomain {
}
