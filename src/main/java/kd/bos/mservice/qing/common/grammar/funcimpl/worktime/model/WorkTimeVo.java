/*
 * Holds one work calendar: its ids, the am and pm working periods as millisecond offsets from
 * midnight, a validity range in epoch milliseconds, and the per-date entries. WorkTimeDomain fills
 * it through the setters, and getWorkMillis derives the daily working length from the four period
 * bounds.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model;

import java.util.List;

public class WorkTimeVo {
    /**
     * Millisecond units for turning hours and minutes into offsets; HOUR_MILLIS is 3,600,000.
     */
    public static final long SECOND_MILLIS=1000;
    public static final long MINITE_MILLIS=60*1000;
    public static final long HOUR_MILLIS=60*60*1000;

	private String id;
	private String orgId;

    private String realOrgId;
	private long startAm;
	private long endAm;
	private long startPm;
	private long endPm;
	/**
	 * Zero means not yet computed, and getWorkMillis fills it on first use.
	 */
	private long workMillis=0;//时间长度
	/**
	 * The start is the first day of the starting month; WorkTimeDomain sets the end to the first
	 * day of the month after the last valid one.
	 */
	private long expiringMillisFrom;//有效期区间
	private long expiringMIllisTo;
	
	private List<WorkTimeEntryVo> workTimeEntryVoList;
	public List<WorkTimeEntryVo> getWorkTimeEntryVoList() {
		return workTimeEntryVoList;
	}
	public void setWorkTimeEntryVoList(List<WorkTimeEntryVo> workTimeEntryVoList) {
		this.workTimeEntryVoList = workTimeEntryVoList;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getStartAm() {
		return startAm;
	}
	public void setStartAm(long startAm) {
		this.startAm = startAm;
	}
	public long getEndAm() {
		return endAm;
	}
	public void setEndAm(long endAm) {
		this.endAm = endAm;
	}
	public long getStartPm() {
		return startPm;
	}
	public void setStartPm(long startPm) {
		this.startPm = startPm;
	}
	public long getEndPm() {
		return endPm;
	}
	public void setEndPm(long endPm) {
		this.endPm = endPm;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

    public String getRealOrgId() {
        return realOrgId;
    }

    public void setRealOrgId(String realOrgId) {
        this.realOrgId = realOrgId;
    }

    public long getWorkMillis(){
		// The value is computed on the first call and then cached, so the four period setters must
		// be called before it. For example, am 8:00-12:00 plus pm 13:00-17:00 gives 14,400,000 +
		// 14,400,000 = 28,800,000.
		if(workMillis==0){
			workMillis=endAm-startAm+endPm-startPm;
		}
		return workMillis;
	}
    public long getExpiringMillisFrom(){
        return expiringMillisFrom;
	}
    public void setExpiringMillisFrom(long expiringMillisFrom){
        this.expiringMillisFrom=expiringMillisFrom;
	}
    public long getExpiringMIllisTo(){
        return expiringMIllisTo;
	}
    public void setExpiringMIllisTo(long expiringMIllisTo){
        this.expiringMIllisTo=expiringMIllisTo;
	}


}
