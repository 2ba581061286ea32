/*
 * Tells reports from data sets by the codes "0" and "1".
 */
package kd.bos.mservice.extreport.manage.model;

public enum ExtRptTypeEnum {
	EXT_REPORT("0"), DATA_SET("1");

	private final String type;

	private ExtRptTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
