package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's QingMeta: the columns Qing knows of an entity.
 */
public class QingMeta {

	private final List<Field> columns = new ArrayList<Field>();

	public List<Field> getColumns() {
		return columns;
	}

	public void addColumn(Field column) {
		columns.add(column);
	}
}
