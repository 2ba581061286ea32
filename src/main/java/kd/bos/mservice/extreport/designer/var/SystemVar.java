/*
 * Immutable holder whose values are set once by the constructor; SysVarService matches it by name
 * and reads its value through its SystemVarType.
 */
package kd.bos.mservice.extreport.designer.var;

import com.dornemex.bos.qing.common.systemvar.SystemVarType;

/**
 * A report variable backed by a platform system variable.
 */
public class SystemVar {

	private String name;

	private String key;

	private String alias;

	private SystemVarType systemVarType;

	public SystemVar(String name, String key, String alias, SystemVarType systemVarType) {
		this.name = name;
		this.key = key;
		this.alias = alias;
		this.systemVarType = systemVarType;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public SystemVarType getSystemVarType() {
		return systemVarType;
	}
}
