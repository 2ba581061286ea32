package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform's algo entry: Algo.create gives the factory of in-memory DataSets;
 * the algo key only names the caller.
 */
public class Algo {

	public static Algo create(String algoKey) {
		return new Algo();
	}

	public DataSet createDataSet(Iterator<Row> rows, RowMeta rowMeta) {
		List<Row> list = new ArrayList<Row>();
		while (rows.hasNext()) {
			list.add(rows.next());
		}
		return new MemoryDataSet(rowMeta, list);
	}
}
