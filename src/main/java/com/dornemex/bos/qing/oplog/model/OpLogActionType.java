/*
 * The three operation kinds of the operation log, each with a Chinese label that getValue returns.
 */
package com.dornemex.bos.qing.oplog.model;

/**
 * 操作类型
 */
public enum OpLogActionType {
    NEW("新增"), EDIT("修改"), DELETE("删除");

    private String value;

    OpLogActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
