package kd.bos.algo;

import java.util.Iterator;

/**
 * Stand-in for the platform's algo DataSet: rows read once, front to back, with the grouping and
 * join operations that give new DataSets. Each operation reads this DataSet to its end.
 */
public interface DataSet extends Iterator<Row> {

	RowMeta getRowMeta();

	GroupbyDataSet groupBy(String[] groupFields);

	JoinDataSet fullJoin(DataSet other);

	JoinDataSet leftJoin(DataSet other);

	void close();
}
