package kd.bos.algo;

/**
 * Stand-in for the platform's algo Field: a named, typed column of a RowMeta.
 */
public class Field {

	private final String name;
	private final DataType dataType;

	public Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	/**
	 * The field as the query selected it, which is its name.
	 */
	public String getAlias() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
