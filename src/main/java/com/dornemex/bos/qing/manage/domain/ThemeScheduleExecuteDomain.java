/*
 * Declares an empty class with no members of any kind.
 */
package com.dornemex.bos.qing.manage.domain;

public class ThemeScheduleExecuteDomain {
}
