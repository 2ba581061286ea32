/*
 * Describes a source identified by model type, project, storage and schema rather than host and
 * port, and digests those four values into its source hash. The storage type name and the user SQL
 * list do not enter the hash, so changing them keeps the same identity.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * A data-middle-office source: a project storage in table mode (dw_model) or tag mode
 * (tag_model), read through OpenLookeng.
 */
public class DmoSource extends AbstractSource {

	/**
	 * Holds type names spelled like DBSource.DBType constants. Arrays.asList gives a fixed-size
	 * list, so add or remove throws UnsupportedOperationException.
	 */
	public static final List<String> DB_NEED_SCHEMA_ARR = Arrays.asList("POSTGRESQL", "ORACLE", "SQLSERVER", "DB2",
			"GAUSSDB", "GREENPLUM");

	private String tableModelType;
	private Long projectId;
	private String storageId;
	private String storageTypeName;
	private String schema;
	private List<DBSource.UserSQL> userSqls = new ArrayList<DBSource.UserSQL>();

	public String getTableModelType() {
		return tableModelType;
	}

	public Long getProjectId() {
		return projectId;
	}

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

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public List<DBSource.UserSQL> getUserSqls() {
		return userSqls;
	}

	@Override
	public String getSourceHashCode() {
		return DigestUtils.md5Hex(tableModelType + "|" + projectId + "|" + storageId + "|" + schema);
	}
}
