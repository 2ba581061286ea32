// Stand-in for the report engine's transport of a data-set result (com.dornemex.bos.report.ext.service.po.ExtDataSetTransModel):
// columns, the rows held in memory (plain values), the QS page size when the rows went to QS files (then fetched
// by segments under the tag), and the output parameters.
package com.dornemex.bos.report.ext.service.po;

import com.dornemex.cosmic.ctrl.extcommon.util.ObjectArray;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtColumn;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtDataSetTransModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alias;
	private String define;
	private final List<String> columnNames = new ArrayList<String>();
	private final List<String> columnAliases = new ArrayList<String>();
	private final List<Integer> columnTypes = new ArrayList<Integer>();
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int pageSize;
	private final List<ExtParameterTransModel> outputParameters = new ArrayList<ExtParameterTransModel>();
	private String tag;

	public static ExtDataSetTransModel assembleExtDataSetTransModel(ExtDataSet dataSet, Map<String, IParameter> outputParameters) {
		ExtDataSetTransModel model = new ExtDataSetTransModel();
		model.alias = dataSet.getAlias();
		model.define = dataSet.getDefine();
		for (int i = 0; i < dataSet.getColumnCount(); i++) {
			ExtColumn column = dataSet.getColumn(i);
			model.columnNames.add(column.getName());
			model.columnAliases.add(column.getAlias());
			model.columnTypes.add(Integer.valueOf(column.getType()));
		}
		ObjectArray data = dataSet.getData();
		for (int r = 0; data != null && r < data.size(); r++) {
			Variant[] variants = (Variant[]) data.get(r);
			Object[] row = new Object[variants.length];
			for (int c = 0; c < row.length; c++) {
				row[c] = variants[c] == null ? null : variants[c].getValue();
			}
			model.rows.add(row);
		}
		model.pageSize = dataSet.getPageSize();
		if (outputParameters != null) {
			for (IParameter parameter : outputParameters.values()) {
				model.outputParameters.add(ExtParameterTransModel.fromParameter(parameter));
			}
		}
		return model;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
