package kd.bos.algo;

/**
 * Stand-in for the platform's algo DataType: the type of a DataSet column.
 */
public class DataType {

	public static final DataType StringType = new DataType("String");
	public static final DataType IntegerType = new DataType("Integer");
	public static final DataType LongType = new DataType("Long");
	public static final DataType BigDecimalType = new DataType("BigDecimal");
	public static final DataType DoubleType = new DataType("Double");
	public static final DataType BooleanType = new DataType("Boolean");
	public static final DataType DateType = new DataType("Date");
	public static final DataType TimestampType = new DataType("Timestamp");
	public static final DataType UnknownType = new DataType("Unknown");

	private final String name;

	private DataType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
