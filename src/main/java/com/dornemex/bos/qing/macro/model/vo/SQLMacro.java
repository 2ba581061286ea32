/*
 * Adds SQL text and a connection id to a Macro; both stay null after the copy constructor until
 * loaded or set.
 */
package com.dornemex.bos.qing.macro.model.vo;

/**
 * 取值来自一条 SQL：dbConnectionId 为空时在轻分析库上执行，否则在该数据库连接上执行
 */
public class SQLMacro extends Macro {

	private String sql;

	private String dbConnectionId;

	public SQLMacro() {
	}

	public SQLMacro(Macro macro) {
		super(macro);
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDbConnectionId() {
		return dbConnectionId;
	}

	public void setDbConnectionId(String dbConnectionId) {
		this.dbConnectionId = dbConnectionId;
	}
}
