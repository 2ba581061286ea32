/*
 * The four kinds of day a work calendar entry can carry.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model;

public enum DateTypeEnum {
	WORKDAY, HALFWORKDAY, HOLIDAY, PLAYDAY
}
