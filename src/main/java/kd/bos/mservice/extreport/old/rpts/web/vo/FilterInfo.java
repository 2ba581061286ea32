/*
 * Carries a report's filter data to the web layer: parameter descriptions, saved filter schemes, a
 * string-to-list map, a default-entry flag with its value, an integer sharing code and a hyperlink
 * flag, all held in plain fields behind getters and setters that store and return them without
 * checks.
 */
package kd.bos.mservice.extreport.old.rpts.web.vo;

import com.dornemex.bos.datawizard.edd.web.filter.ReportParamDescription;

import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.old.rpts.web.filter.FilterSchemeInfo;

public class FilterInfo {

	private List<ReportParamDescription> paramList;
	private List<FilterSchemeInfo> schemeList;

	/**
	 * Package-private unlike the other fields, so code in this package can read or replace it
	 * without the accessors.
	 */
	Map<String, List<String>> associate;

	/**
	 * Kept apart from defaultEnter; nothing here ties this flag to whether defaultEnter is set.
	 */
	private boolean hasDefaultEnter;
	private String defaultEnter;

	private int shareStrategy;
// 设置报表是否是超链接出来的
	private boolean isHyperLink;

	public List<FilterSchemeInfo> getSchemeList() {
		return schemeList;
	}

	public void setSchemeList(List<FilterSchemeInfo> schemeList) {
		this.schemeList = schemeList;
	}

	public List<ReportParamDescription> getParamList() {
		return paramList;
	}

	public void setParamList(List<ReportParamDescription> paramList) {
		this.paramList = paramList;
	}

	public Map<String, List<String>> getAssociate() {
		return associate;
	}

	public void setAssociate(Map<String, List<String>> associate) {
		this.associate = associate;
	}

	public boolean isHasDefaultEnter() {
		return hasDefaultEnter;
	}

	public void setHasDefaultEnter(boolean hasDefaultEnter) {
		this.hasDefaultEnter = hasDefaultEnter;
	}

	public String getDefaultEnter() {
		return defaultEnter;
	}

	public void setDefaultEnter(String defaultEnter) {
		this.defaultEnter = defaultEnter;
	}

	public void setShareStrategy(int shareStrategy) {
		this.shareStrategy = shareStrategy;
	}

	public int getShareStrategy() {
		return shareStrategy;
	}

	public boolean isHyperLink() {
		return isHyperLink;
	}

	/**
	 * The setter drops the "is" prefix, while the getter keeps it.
	 */
	public void setHyperLink(boolean isHyperLink) {
		this.isHyperLink = isHyperLink;
	}
}
