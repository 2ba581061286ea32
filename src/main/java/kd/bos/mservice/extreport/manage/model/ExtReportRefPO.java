/*
 * Holds a reference record as plain strings: the source id and type, the target id, full path and
 * type, and a user id. It does no validation, so every field stays null until its setter is
 * called.
 */
package kd.bos.mservice.extreport.manage.model;

public class ExtReportRefPO {

	private String id;
	private String refFromID;
	/**
	 * Both type fields are plain Strings rather than the RefFromType enum, so any text can be
	 * stored in them.
	 */
	private String refFromType;
	private String refToID;
	private String refToFullPath;
	private String refToType;
    private String userID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefFromID() {
		return refFromID;
	}

	public void setRefFromID(String refFromID) {
		this.refFromID = refFromID;
	}

	public String getRefFromType() {
		return refFromType;
	}

	public void setRefFromType(String refFromType) {
		this.refFromType = refFromType;
	}

	public String getRefToID() {
		return refToID;
	}

	public void setRefToID(String refToID) {
		this.refToID = refToID;
	}

	public String getRefToFullPath() {
		return refToFullPath;
	}

	public void setRefToFullPath(String refToFullPath) {
		this.refToFullPath = refToFullPath;
	}

	public String getRefToType() {
		return refToType;
	}

	public void setRefToType(String refToType) {
		this.refToType = refToType;
	}
	
    public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
