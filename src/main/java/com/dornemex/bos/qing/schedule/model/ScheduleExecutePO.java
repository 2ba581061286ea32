/*
 * Mutable bean for one schedule execution that is about to be inserted. It holds the tenant and
 * user, the schedule name, the source it runs for, the schedule method that runs it and its state.
 * It has no id field. IScheduleExecuteDao.insert takes it, while reads come back as
 * ScheduleExecuteVO.
 */
package com.dornemex.bos.qing.schedule.model;

/**
 * 调度执行记录（新增用）
 */
public class ScheduleExecutePO {

    private String tenantId;

    private String userId;

    private String scheduleName;

    private String sourceId;

    private String sourceName;

    /**
     * Holds a ScheduleMethodNameEnum constant, and getScheduleMethodName on it gives the
     * constant's name.
     */
    private ScheduleMethodNameEnum scheduleExecuterNameEnum;

    /**
     * Typed state, whereas ScheduleExecuteVO keeps the state as a plain int.
     */
    private ExecuteStateEnum executeStateEnum;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public ScheduleMethodNameEnum getScheduleExecuterNameEnum() {
        return scheduleExecuterNameEnum;
    }

    public void setScheduleExecuterNameEnum(ScheduleMethodNameEnum scheduleExecuterNameEnum) {
        this.scheduleExecuterNameEnum = scheduleExecuterNameEnum;
    }

    public ExecuteStateEnum getExecuteStateEnum() {
        return executeStateEnum;
    }

    public void setExecuteStateEnum(ExecuteStateEnum executeStateEnum) {
        this.executeStateEnum = executeStateEnum;
    }
}
