/*
 * Describes a design-time entity: its properties, the source it belongs to, an optional error
 * state and an optional runtime extension object supplied by a provider.
 */
package com.dornemex.bos.qing.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class Entity extends AbstractEntity {

	private String associateName;
	private String source;
	private List<Property> properties = new ArrayList<Property>();
	private EntityErrorInfo errorInfo;
	/**
	 * transient keeps the provider out of Java serialization and out of Gson's JSON, so it must be
	 * set again after decoding.
	 */
	private transient IEntityExtensionProvider extensionProvider;

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public EntityErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(EntityErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setExtensionProvider(IEntityExtensionProvider extensionProvider) {
		this.extensionProvider = extensionProvider;
	}

	/**
	 * Returns null when no provider is set or when the extension is not a clazz, so callers never
	 * get a ClassCastException.
	 */
	public <T> T getExtension(Class<T> clazz) {
		if (extensionProvider == null) {
			return null;
		}
		Object extension = extensionProvider.getExtension();
		return clazz.isInstance(extension) ? clazz.cast(extension) : null;
	}
}
