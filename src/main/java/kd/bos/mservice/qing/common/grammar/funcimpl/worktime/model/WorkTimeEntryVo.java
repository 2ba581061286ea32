/*
 * Pairs one point in time, held as a long, with its DateTypeEnum day type; the type stays null and
 * the time zero until set.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model;

public class WorkTimeEntryVo {

	private long datetime;
	private DateTypeEnum dateTypeEnum;

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public DateTypeEnum getDateTypeEnum() {
		return dateTypeEnum;
	}

	public void setDateTypeEnum(DateTypeEnum dateTypeEnum) {
		this.dateTypeEnum = dateTypeEnum;
	}
}
