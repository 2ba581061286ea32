/*
 * Supplies the object that Entity.getExtension type-checks and returns.
 */
package com.dornemex.bos.qing.data.model.designtime;

public interface IEntityExtensionProvider {

	Object getExtension();
}
