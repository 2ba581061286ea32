package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's algo JoinDataSet: a left or full join of two DataSets on one pair of
 * fields. A left join keeps every left row; a full join also keeps the right rows no left row
 * matched. Rows with a null key match nothing. A column selected by a name both sides have is read
 * from the left row, or from the right row where there is no left row.
 */
public class JoinDataSet {

	private final DataSet left;
	private final DataSet right;
	private final boolean full;
	private String leftField;
	private String rightField;
	private String[] leftSelect;
	private String[] rightSelect;
	private String[] select;

	public JoinDataSet(DataSet left, DataSet right, boolean full) {
		this.left = left;
		this.right = right;
		this.full = full;
	}

	public JoinDataSet on(String leftField, String rightField) {
		this.leftField = leftField;
		this.rightField = rightField;
		return this;
	}

	public JoinDataSet select(String[] fields) {
		this.select = fields;
		return this;
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		this.leftSelect = leftFields;
		this.rightSelect = rightFields;
		return this;
	}

	public DataSet finish() {
		RowMeta leftMeta = left.getRowMeta();
		RowMeta rightMeta = right.getRowMeta();
		List<int[]> columns = new ArrayList<int[]>();
		List<Field> fields = new ArrayList<Field>();
		if (select != null) {
			for (String name : select) {
				addColumn(columns, fields, name, leftMeta.getFieldIndex(name), rightMeta.getFieldIndex(name));
			}
		} else {
			for (String name : leftSelect) {
				addColumn(columns, fields, name, leftMeta.getFieldIndex(name), -1);
			}
			for (String name : rightSelect) {
				addColumn(columns, fields, name, -1, rightMeta.getFieldIndex(name));
			}
		}
		int leftKey = leftMeta.getFieldIndex(leftField);
		int rightKey = rightMeta.getFieldIndex(rightField);
		List<Row> rightRows = new ArrayList<Row>();
		Map<Object, List<Integer>> rightIndex = new HashMap<Object, List<Integer>>();
		while (right.hasNext()) {
			Row row = right.next();
			Object key = row.get(rightKey);
			if (key != null) {
				List<Integer> matches = rightIndex.get(key);
				if (matches == null) {
					matches = new ArrayList<Integer>();
					rightIndex.put(key, matches);
				}
				matches.add(rightRows.size());
			}
			rightRows.add(row);
		}
		boolean[] matched = new boolean[rightRows.size()];
		List<Row> rows = new ArrayList<Row>();
		while (left.hasNext()) {
			Row row = left.next();
			Object key = row.get(leftKey);
			List<Integer> matches = key == null ? null : rightIndex.get(key);
			if (matches == null) {
				rows.add(join(columns, row, null));
			} else {
				for (int index : matches) {
					matched[index] = true;
					rows.add(join(columns, row, rightRows.get(index)));
				}
			}
		}
		if (full) {
			for (int i = 0; i < matched.length; i++) {
				if (!matched[i]) {
					rows.add(join(columns, null, rightRows.get(i)));
				}
			}
		}
		return new MemoryDataSet(new RowMeta(fields.toArray(new Field[0])), rows);
	}

	private void addColumn(List<int[]> columns, List<Field> fields, String name, int leftIndex, int rightIndex) {
		if (leftIndex < 0 && rightIndex < 0) {
			throw new IllegalArgumentException("Field not found: " + name);
		}
		columns.add(new int[] { leftIndex, rightIndex });
		DataType dataType = leftIndex >= 0 ? left.getRowMeta().getField(leftIndex).getDataType()
				: right.getRowMeta().getField(rightIndex).getDataType();
		fields.add(new Field(name, dataType));
	}

	private static Row join(List<int[]> columns, Row leftRow, Row rightRow) {
		Object[] values = new Object[columns.size()];
		for (int i = 0; i < values.length; i++) {
			int[] column = columns.get(i);
			if (column[0] >= 0 && leftRow != null) {
				values[i] = leftRow.get(column[0]);
			} else if (column[1] >= 0 && rightRow != null) {
				values[i] = rightRow.get(column[1]);
			}
		}
		return new Row(values);
	}
}
