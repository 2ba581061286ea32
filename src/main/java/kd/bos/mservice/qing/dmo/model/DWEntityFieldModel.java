/*
 * Read-only result naming an entity's storage id, storage type name and table name, with its list
 * of DWTagField tags; the three strings have the same names as the fields of DmoDWEntityExtension.
 */
package kd.bos.mservice.qing.dmo.model;

import java.util.List;

public class DWEntityFieldModel {

	private String storageId;
	private String storageTypeName;
	private String entityTableName;
	private List<DWTagField> listTags;

	public String getStorageId() {
		return storageId;
	}

	public String getStorageTypeName() {
		return storageTypeName;
	}

	public String getEntityTableName() {
		return entityTableName;
	}

	public List<DWTagField> getListTags() {
		return listTags;
	}
}
