/*
 * Describes a macro operation for logging through three strings: scene, parameter description and
 * directory description. Instances can be created only inside this class, because the constructor
 * is private.
 */
package com.dornemex.bos.qing.macro.oplog;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * 宏定义的操作日志描述
 */
public class MacroOpLog implements IOpLogConstant {

	/**
	 * Shared static instance: calling setLogScene or setParamsDesc on it changes it for every
	 * caller.
	 */
	public static final MacroOpLog EMPTY_DIR = new MacroOpLog("", "“$param”", "");

	private String logScene;

	private String paramsDesc;

	private String dirDesc;

	private MacroOpLog(String logScene, String paramsDesc, String dirDesc) {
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
