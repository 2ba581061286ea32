/*
 * Read-only node of a tag tree. Each node has a node type, display and English names and an id,
 * plus table name, field name, mapping key and column type strings. Its child nodes are of the
 * same type, so folders and tags can nest to any depth.
 */
package kd.bos.mservice.qing.dmo.model;

import java.util.List;

public class DWTagField {

	private String nodeType;
	private String name;
	private String enName;
	private String id;
	private String tableName;
	private String fieldName;
	private String mappingKey;
	private String columnType;
	private List<DWTagField> children;

	public String getNodeType() {
		return nodeType;
	}

	public String getName() {
		return name;
	}

	public String getEnName() {
		return enName;
	}

	public String getId() {
		return id;
	}

	public String getTableName() {
		return tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getMappingKey() {
		return mappingKey;
	}

	public String getColumnType() {
		return columnType;
	}

	public List<DWTagField> getChildren() {
		return children;
	}
}
