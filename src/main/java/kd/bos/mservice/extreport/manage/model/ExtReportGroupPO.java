/*
 * Holds one stored report group row: its ID, name, creator and an integer ordering value.
 */
package kd.bos.mservice.extreport.manage.model;

/**
 * Row of T_QING_EXTRPT_GROUP.
 */
public class ExtReportGroupPO {

	private String extReportGroupID;
	private String extReportGroupName;
	private String creatorID;
	/**
	 * Integer ordering value kept with the group row, with both a getter and a setter.
	 */
	private int orderID;

	public String getExtReportGroupID() {
		return extReportGroupID;
	}

	public void setExtReportGroupID(String extReportGroupID) {
		this.extReportGroupID = extReportGroupID;
	}

	public String getExtReportGroupName() {
		return extReportGroupName;
	}

	public void setExtReportGroupName(String extReportGroupName) {
		this.extReportGroupName = extReportGroupName;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
}
