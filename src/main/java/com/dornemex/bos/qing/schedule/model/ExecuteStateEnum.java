/*
 * Execution states with explicit codes 0, 1 and 2. getState returns that code, which here matches
 * declaration order.
 */
package com.dornemex.bos.qing.schedule.model;

/**
 * 调度执行状态，按 state 持久化
 */
public enum ExecuteStateEnum {
    EXECUTING(0), SUCCESS(1), FAILED(2);

    private int state;

    ExecuteStateEnum(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
