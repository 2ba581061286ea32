/*
 * Implemented by objects that take the per-request QingContext through a setter.
 */
package com.dornemex.bos.qing.common.context;

public interface IQingContextable {

	void setQingContext(QingContext qingContext);
}
