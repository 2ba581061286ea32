/*
 * Wraps a DmoDWEntityExtension as an IEntityExtensionProvider; getExtension returns the very
 * instance given to the constructor.
 */
package kd.bos.mservice.qing.dmo.domain;

import com.dornemex.bos.qing.data.model.designtime.IEntityExtensionProvider;

public class DmoDWExtensionProvider implements IEntityExtensionProvider {

	private final DmoDWEntityExtension extension;

	public DmoDWExtensionProvider(DmoDWEntityExtension extension) {
		this.extension = extension;
	}

	public Object getExtension() {
		return extension;
	}
}
