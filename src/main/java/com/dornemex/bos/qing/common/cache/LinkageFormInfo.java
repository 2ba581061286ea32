package com.dornemex.bos.qing.common.cache;

import java.util.List;

/**
 * A form that analysis data links to: its form key, primary key field, display name and the
 * layouts it can be opened in.
 */
public class LinkageFormInfo {

	private String formKey;
	private String formPrimaryKey;
	private String formDisplayName;
	private List<LinkageFormInfo> layouts;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getFormPrimaryKey() {
		return formPrimaryKey;
	}

	public void setFormPrimaryKey(String formPrimaryKey) {
		this.formPrimaryKey = formPrimaryKey;
	}

	public String getFormDisplayName() {
		return formDisplayName;
	}

	public void setFormDisplayName(String formDisplayName) {
		this.formDisplayName = formDisplayName;
	}

	public List<LinkageFormInfo> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<LinkageFormInfo> layouts) {
		this.layouts = layouts;
	}
}
