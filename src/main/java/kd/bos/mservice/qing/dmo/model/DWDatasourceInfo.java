/*
 * Storage description with three fields; only the id and type name have getters, and the class has
 * no setters.
 */
package kd.bos.mservice.qing.dmo.model;

public class DWDatasourceInfo {

	private String storageId;
	private String storageName;
	private String storageTypeName;

	public String getStorageId() {
		return storageId;
	}

	public String getStorageTypeName() {
		return storageTypeName;
	}
}
