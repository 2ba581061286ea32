/*
 * Read-side bean for one schedule execution record, returned by the IScheduleExecuteDao finders.
 * Unlike ScheduleExecutePO, it carries an id and timings. It keeps the method name and state as
 * raw string and int rather than enums.
 */
package com.dornemex.bos.qing.schedule.model;

/**
 * 调度执行记录（查询结果）；时间为毫秒，结束时间未结束时为 0
 */
public class ScheduleExecuteVO {

    private String id;

    private String scheduleName;

    private String sourceId;

    private String sourceName;

    private String methodName;

    /**
     * Compare with ExecuteStateEnum.getState to map it back; for example, 2 is FAILED.
     */
    private int executeState;

    private long executeTime;

    /**
     * Check endTime > 0 before computing a duration, because endTime - executeTime on an
     * unfinished record gives a negative number.
     */
    private long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public int getExecuteState() {
        return executeState;
    }

    public void setExecuteState(int executeState) {
        this.executeState = executeState;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
