// Stand-in for the report engine's data set list of a book, with the execution context its runs share.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.kds.exec.ExecutionContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtDataSetManager implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<ExtDataSet> dataSets = new ArrayList<ExtDataSet>();
	private transient ExecutionContext executionContext;

	public int size() {
		return dataSets.size();
	}

	public ExtDataSet getAt(int index) {
		return dataSets.get(index);
	}

	public void add(ExtDataSet dataSet) {
		dataSets.add(dataSet);
	}

	/**
	 * Matched by alias; null when the book has no such data set.
	 */
	public ExtDataSet getDataSetByName(String name) {
		for (ExtDataSet ds : dataSets) {
			if (ds.getAlias() != null && ds.getAlias().equals(name)) {
				return ds;
			}
		}
		return null;
	}

	public synchronized ExecutionContext getExecutionContext() {
		if (executionContext == null) {
			executionContext = new ExecutionContext();
		}
		return executionContext;
	}
}
