package com.dornemex.bos.qing.data.model.designtime;

public abstract class AbstractSource {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equal for two sources that reach the same data, whatever their names.
	 */
	public abstract String getSourceHashCode();
}
