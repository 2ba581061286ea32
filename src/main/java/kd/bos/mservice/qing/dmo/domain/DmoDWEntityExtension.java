/*
 * Holds three strings for one entity's storage: the storage id, the storage type name and the
 * table name. Each has a getter and a setter, and makeCopy returns a new instance with the same
 * three values; since strings are immutable, setters on the copy leave the original unchanged.
 */
package kd.bos.mservice.qing.dmo.domain;

/**
 * The storage a tag-mode entity is read from, as the DMO reported it at design time.
 */
public class DmoDWEntityExtension {

	private String storageId;
	private String storageTypeName;
	private String entityTableName;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getStorageTypeName() {
		return storageTypeName;
	}

	public void setStorageTypeName(String storageTypeName) {
		this.storageTypeName = storageTypeName;
	}

	public String getEntityTableName() {
		return entityTableName;
	}

	public void setEntityTableName(String entityTableName) {
		this.entityTableName = entityTableName;
	}

	/**
	 * Copies field by field, so any field added to the class must also be copied here, or the copy
	 * will lose it.
	 */
	public DmoDWEntityExtension makeCopy() {
		DmoDWEntityExtension copy = new DmoDWEntityExtension();
		copy.storageId = storageId;
		copy.storageTypeName = storageTypeName;
		copy.entityTableName = entityTableName;
		return copy;
	}
}
