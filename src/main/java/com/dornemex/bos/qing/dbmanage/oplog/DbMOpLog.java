/*
 * Describes an operation-log entry as scene, parameter and directory texts. The constructor is
 * private, so the EMPTY_DIR constant is the only instance.
 */
package com.dornemex.bos.qing.dbmanage.oplog;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * 数据库连接管理的操作日志描述
 */
public class DbMOpLog implements IOpLogConstant {

	/**
	 * Its setters change this shared constant for every caller that reads it; dirDesc has no
	 * setter.
	 */
	public static final DbMOpLog EMPTY_DIR = new DbMOpLog("", "“$param”", "");

	private String logScene;

	private String paramsDesc;

	private String dirDesc;

	private DbMOpLog(String logScene, String paramsDesc, String dirDesc) {
		this.logScene = logScene;
		this.paramsDesc = paramsDesc;
		this.dirDesc = dirDesc;
	}

	public String getLogScene() {
		return logScene;
	}

	public void setLogScene(String logScene) {
		this.logScene = logScene;
	}

	public String getParamsDesc() {
		return paramsDesc;
	}

	public void setParamsDesc(String paramsDesc) {
		this.paramsDesc = paramsDesc;
	}

	public String getDirDesc() {
		return dirDesc;
	}
}
