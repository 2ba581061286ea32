/*
 * Lists the two kinds of object that can reference a connection.
 */
package com.dornemex.bos.qing.dbmanage.model;

/**
 * 引用数据库连接的对象类型，以枚举名持久化
 */
public enum RefFromType {
	Macro, Extreport
}
