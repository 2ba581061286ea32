/*
 * Schema description with a single name field, exposed through a getter.
 */
package kd.bos.mservice.qing.dmo.model;

public class DWSchemaInfo {

	private String name;

	public String getName() {
		return name;
	}
}
