package kd.bos.algo;

/**
 * Stand-in for the platform's algo CustomAggFunction: a user aggregation that folds the values of
 * a group into an aggregate value of type T, whose result is a column of the given type.
 */
public abstract class CustomAggFunction<T> {

	private final DataType dataType;

	public CustomAggFunction(String name, DataType dataType) {
		this.dataType = dataType;
	}

	public DataType getDataType() {
		return dataType;
	}

	public abstract T newAggValue();

	public abstract T addValue(T aggValue, Object value);

	public abstract T combineAggValue(T aggValue, T anotherAggValue);

	public abstract Object getResult(T aggValue);
}
