/*
 * Holds one total reference count, written only through its setter.
 */
package com.dornemex.bos.qing.macro.model.vo;

public class Reference {

	private int refTimeInTotal;

	public void setRefTimeInTotal(int refTimeInTotal) {
		this.refTimeInTotal = refTimeInTotal;
	}
}
