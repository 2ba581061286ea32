// Stand-in for the report engine's calculable properties of a cell, keyed by kind.
package com.dornemex.cosmic.ctrl.kds.expans.model.collection;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.ICalculableProps;

import java.io.Serializable;
import java.util.TreeMap;

public class SortedExtPropFormulasArray implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TreeMap<String, ICalculableProps> formulas = new TreeMap<String, ICalculableProps>();

	public ICalculableProps get(String key) {
		return formulas.get(key);
	}
}
