/*
 * Receives calculation-server resource updates; isNeedRemove tells whether the listener may be
 * dropped.
 */
package com.dornemex.bos.qing.common.distribute.resource;

public interface ICalcServerResourceUpdateListener {

	boolean isNeedRemove();

	void onUpdate(CalcServerResource resource);
}
