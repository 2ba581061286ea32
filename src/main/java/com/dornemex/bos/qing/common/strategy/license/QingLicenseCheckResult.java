/*
 * Serializable result of a license check, a flag plus a message, converted to and from JSON by
 * JsonUtil.
 */
package com.dornemex.bos.qing.common.strategy.license;

import com.dornemex.bos.qing.util.JsonUtil;

import java.io.Serializable;

public class QingLicenseCheckResult implements Serializable{
	private static final long serialVersionUID = -5368746463324757092L;
	private boolean hasLicense;
	private String message;

	/**
	 * Fields are assigned only in this constructor, and the class offers no setters.
	 */
	public QingLicenseCheckResult(boolean hasLicense, String message) {
		this.hasLicense = hasLicense;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isHasLicense() {
		return hasLicense;
	}
	public String toJsonObject(){
		return JsonUtil.encodeToString(this);
	}

	/**
	 * The cast assumes decodeFromString returns a QingLicenseCheckResult for this class.
	 */
	public static QingLicenseCheckResult fromJsonObject(String qingLicenseCheckJson){
		return (QingLicenseCheckResult)JsonUtil.decodeFromString(qingLicenseCheckJson, QingLicenseCheckResult.class);
	}
}
