package kd.bos.algo;

/**
 * Stand-in for the platform's algo Row: the values of one DataSet row, in RowMeta order.
 */
public class Row {

	private final Object[] values;

	public Row(Object[] values) {
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}
}
