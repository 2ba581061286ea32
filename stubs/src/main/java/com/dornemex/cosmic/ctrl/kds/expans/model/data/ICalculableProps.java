// Stand-in for the report engine's calculable property of a cell (hyperlink, alias, ...), evaluated against the cell.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

import java.io.Serializable;

public interface ICalculableProps extends Serializable {
	Object calculate(Cell cell);
}
