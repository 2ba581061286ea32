package kd.bos.algo;

import java.util.List;

/**
 * Stand-in for the platform's in-memory DataSet implementation: every DataSet these stand-ins
 * give holds its rows in a list.
 */
public class MemoryDataSet implements DataSet {

	private final RowMeta rowMeta;
	private final List<Row> rows;
	private int next;

	public MemoryDataSet(RowMeta rowMeta, List<Row> rows) {
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		return next < rows.size();
	}

	@Override
	public Row next() {
		return rows.get(next++);
	}

	@Override
	public GroupbyDataSet groupBy(String[] groupFields) {
		return new GroupbyDataSet(this, groupFields);
	}

	@Override
	public JoinDataSet fullJoin(DataSet other) {
		return new JoinDataSet(this, other, true);
	}

	@Override
	public JoinDataSet leftJoin(DataSet other) {
		return new JoinDataSet(this, other, false);
	}

	/**
	 * No row is read after close.
	 */
	@Override
	public void close() {
		next = rows.size();
	}
}
