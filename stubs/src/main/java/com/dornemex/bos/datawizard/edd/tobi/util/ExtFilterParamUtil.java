// Stand-in for the report engine's filter helpers (com.dornemex.bos.datawizard.edd.tobi.util.ExtFilterParamUtil):
// options of list and F7 parameters (rows of the option data set, column names in lower case) and the web
// description of a parameter's control.
package com.dornemex.bos.datawizard.edd.tobi.util;

import com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignDataType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.IInputCtrl;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputState;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignDataExecutor;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.datawizard.edd.web.filter.CtrlType;
import com.dornemex.bos.datawizard.edd.web.filter.DataType;
import com.dornemex.bos.datawizard.edd.web.filter.ReportParamDescription;
import com.dornemex.bos.datawizard.edd.web.vo.Entry;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtFilterParamUtil {

	/**
	 * Runs the option data set (its definition XML when given, else the stored data set of that id) with the
	 * given parameter values; the others take their defaults.
	 */
	public static List<HashMap<String, Object>> getF7SuppliedValue(Object ctx, String dataSetId, String xmlContent, String textName,
			String valueName, int dataSourceType, Map<String, String> params) throws CtrlReportException {
		CtrlDesignQueryModel model;
		if (xmlContent != null && !xmlContent.trim().isEmpty()) {
			model = new CtrlDesignQueryModel();
			model.setCommonQuery(CtrlDesignUtil.fromXml(xmlContent.getBytes(StandardCharsets.UTF_8)));
		} else {
			model = KSQLReportBO.initModel(ctx, dataSetId, null);
		}
		Map<String, DesignParameter> run = new HashMap<String, DesignParameter>();
		for (DesignParameter dp : model.getCommonQuery().getParameters()) {
			String value = params == null ? null : params.get(dp.getName());
			dp.setCurentValue(value != null ? value : dp.getDefaultValue());
			run.put(dp.getName(), dp);
		}
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		try {
			ResultSet rs = (ResultSet) CtrlDesignDataExecutor.execute(ctx, model, run, null, 0, -1, false, null).get(CtrlDesignDataExecutor.ROWSET_KEY);
			try {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					HashMap<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnName(i).toLowerCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			} finally {
				rs.close();
			}
		} catch (CtrlReportException e) {
			throw e;
		} catch (Exception e) {
			throw new CtrlReportException(e.getMessage(), e);
		}
		return rows;
	}

	/**
	 * Each row's long number is its node id; the parent is the long number up to the last separator ("" at the
	 * top level).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List translateLongNumberTreeType(List rows, String longNumberName, String separator, String currentIdName, String parentIdName) {
		String key = longNumberName.toLowerCase();
		for (Object o : rows) {
			Map row = (Map) o;
			Object value = row.get(key);
			String longNumber = value == null ? "" : value.toString();
			int cut = separator == null || separator.isEmpty() ? -1 : longNumber.lastIndexOf(separator);
			row.put(currentIdName, longNumber);
			row.put(parentIdName, cut < 0 ? "" : longNumber.substring(0, cut));
		}
		return rows;
	}

	public static String translateDataType(DesignDataType designDataType) {
		return DataType.get(designDataType == null ? 0 : designDataType.ordinal()).name();
	}

	public static String translateState(InputState inputState) {
		return (inputState == null ? InputState.NORMAL : inputState).name();
	}

	/**
	 * Control by input type and data type; the default value is an Entry (value, text). A list takes its options
	 * from its option data set.
	 */
	public static void translateCtrlType(Object ctx, DesignParameter dp, ReportParamDescription description, String reportId, boolean isRuntime,
			Map<?, ?> sqlDbMap, List<DesignParameter> allUnionParam) throws CtrlReportException {
		CtrlType ctrlType;
		InputType inputType = dp.getInputType();
		if (InputType.F7LIST.equals(inputType)) {
			ctrlType = CtrlType.F7;
		} else if (InputType.LIST.equals(inputType)) {
			ctrlType = CtrlType.ComboBox;
		} else if (InputType.ALONE_CHECKBOX.equals(inputType)) {
			ctrlType = CtrlType.CheckBox;
		} else {
			DesignDataType type = dp.getDesignDataType() == null ? DesignDataType.STRING : dp.getDesignDataType();
			switch (type) {
			case NUMBER:
			case INTEGER:
				ctrlType = CtrlType.Number;
				break;
			case DATE:
				ctrlType = CtrlType.Date;
				break;
			case DATETIME:
				ctrlType = CtrlType.DateTime;
				break;
			case TIME:
				ctrlType = CtrlType.Time;
				break;
			default:
				ctrlType = CtrlType.Text;
				break;
			}
		}
		description.setCtrlType(ctrlType.name());
		Entry defaultEntry = new Entry();
		defaultEntry.setValue(dp.getDefaultValue());
		defaultEntry.setText(dp.getDefaultAlias() == null ? dp.getDefaultValue() : dp.getDefaultAlias());
		description.setDefaultValue(defaultEntry);
		IInputCtrl ctrl = dp.getInputCtrl();
		if (ctrlType == CtrlType.ComboBox && ctrl != null && ctrl.getDefDbsource() != null && ctrl.getTextField() != null
				&& ctrl.getValueField() != null) {
			List<Entry> options = new ArrayList<Entry>();
			for (HashMap<String, Object> row : getF7SuppliedValue(ctx, ctrl.getDefDbsource().getName(), null, ctrl.getTextField(),
					ctrl.getValueField(), 0, new HashMap<String, String>())) {
				Entry entry = new Entry();
				entry.setText(String.valueOf(row.get(ctrl.getTextField().toLowerCase())));
				entry.setValue(String.valueOf(row.get(ctrl.getValueField().toLowerCase())));
				options.add(entry);
			}
			description.setOptions(options);
		}
	}
}
