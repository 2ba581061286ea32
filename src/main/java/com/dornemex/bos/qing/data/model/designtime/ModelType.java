/*
 * The two kinds of model, with the constant names as written.
 */
package com.dornemex.bos.qing.data.model.designtime;

public enum ModelType {
	dw_model, tag_model
}
