package kd.bos.algo;

import java.sql.Types;

/**
 * Stand-in for the platform's algo DataType: the type of a DataSet column.
 */
public class DataType {

	public static final DataType StringType = new DataType("String", Types.VARCHAR);
	public static final DataType IntegerType = new DataType("Integer", Types.INTEGER);
	public static final DataType LongType = new DataType("Long", Types.BIGINT);
	public static final DataType BigDecimalType = new DataType("BigDecimal", Types.DECIMAL);
	public static final DataType DoubleType = new DataType("Double", Types.DOUBLE);
	public static final DataType BooleanType = new DataType("Boolean", Types.BOOLEAN);
	public static final DataType DateType = new DataType("Date", Types.DATE);
	public static final DataType TimestampType = new DataType("Timestamp", Types.TIMESTAMP);
	public static final DataType UnknownType = new DataType("Unknown", Types.OTHER);

	private final String name;
	private final int sqlType;

	private DataType(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	/**
	 * The java.sql.Types code of the type.
	 */
	public int getSqlType() {
		return sqlType;
	}

	@Override
	public String toString() {
		return name;
	}
}
