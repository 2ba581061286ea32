/*
 * Plain bean with one getter and one setter per field. Nothing is validated, so refTime may be any
 * int, including zero or negative.
 */
package com.dornemex.bos.qing.macro.model.po;

/**
 * T_QING_MACRO_REF 的一行：fromId 的对象引用宏 refTime 次
 */
public class MacroReference {

	private String fromId;

	private String toId;

	private int refTime;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getRefTime() {
		return refTime;
	}

	public void setRefTime(int refTime) {
		this.refTime = refTime;
	}
}
