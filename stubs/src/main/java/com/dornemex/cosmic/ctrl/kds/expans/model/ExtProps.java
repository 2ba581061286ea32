// Stand-in for the report engine's extended properties of a cell: its calculable properties, evaluated against the cell.
package com.dornemex.cosmic.ctrl.kds.expans.model;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.collection.SortedExtPropFormulasArray;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ICalculableProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

import java.io.Serializable;
import java.util.Map;

public class ExtProps implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Cell cell;
	private SortedExtPropFormulasArray formulas;

	public ExtProps(Cell cell) {
		this.cell = cell;
	}

	public SortedExtPropFormulasArray getFormulas(boolean create) {
		if (formulas == null && create) {
			formulas = new SortedExtPropFormulasArray();
		}
		return formulas;
	}

	public Object executeCalculableProps(ICalculableProps props) {
		return props == null ? null : props.calculate(cell);
	}

	/**
	 * Each parameter that names a cell of this sheet takes that cell's value, as text; the others
	 * keep theirs.
	 */
	public void executeParams(Map params) {
		if (params == null) {
			return;
		}
		for (Object o : params.values()) {
			if (!(o instanceof ParameterImpl)) {
				continue;
			}
			ParameterImpl p = (ParameterImpl) o;
			String ref = p.getExpression();
			if (ref == null || !ref.matches("\\$?[A-Za-z]+\\$?\\d+")) {
				continue;
			}
			Cell src = cell.getSheet().getRange(ref.replace("$", "")).getFirstCell(false);
			p.setValue(src == null ? Variant.nullVariant : new Variant(src.getText(), Variant.STRING));
		}
	}
}
