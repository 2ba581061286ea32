// Stand-in for the report engine's parameter handling of a data-set run
// (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam). A data-set define is "key=value" pairs
// joined by ';' (DbSourceID, DSPath, DbSourceName). A parameter's value for a run is its current value, else its
// default value; multiple values are joined by "0xx1xx".
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.ExtendReportFactory;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.InvalidParamInputException;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.exec.ExecutionContext;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.TIMESTAMP;

public class RunReportParam {

	public static Map<String, String> splitDefineToMap(String define) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (define == null) {
			return map;
		}
		for (String pair : define.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static Variant getOutputParamVariant(Object value, int dataType) {
		return value == null ? Variant.nullVariant : new Variant(value, dataType);
	}

	public static Object getOracleDateValue(Object value) throws SQLException {
		return value instanceof TIMESTAMP ? ((TIMESTAMP) value).timestampValue() : value;
	}

	/**
	 * Every parameter of the list not yet in the map is put in under its name.
	 */
	public static void getExecuteParam(List<DesignParameter> parameters, Map<String, DesignParameter> map) {
		if (parameters == null) {
			return;
		}
		for (DesignParameter dp : parameters) {
			if (!map.containsKey(dp.getName())) {
				map.put(dp.getName(), dp);
			}
		}
	}

	/**
	 * A parameter with no current value takes its default value and default text.
	 */
	public static void putDefalutListParamsMap(Object ctx, Map<String, DesignParameter> map) {
		for (DesignParameter dp : map.values()) {
			takeDefault(dp, dp);
		}
	}

	/**
	 * The run's copy of the parameter (the map's entry) takes the parameter's default when it has no value.
	 */
	public static void processDefaultValue(Object ctx, DesignParameter parameter, List<DesignParameter> parameters, Map<String, DesignParameter> map) {
		takeDefault(map.get(parameter.getName()), parameter);
	}

	private static void takeDefault(DesignParameter run, DesignParameter parameter) {
		if (run != null && run.getCurentValue() == null && parameter.getDefaultValue() != null) {
			run.setCurentValue(parameter.getDefaultValue());
			run.setCurentValueAlias(parameter.getDefaultAlias() == null ? parameter.getDefaultValue() : parameter.getDefaultAlias());
		}
	}

	public static void isValidInput(DesignParameter parameter, String value) throws InvalidParamInputException {
		if (value == null || value.isEmpty()) {
			if (!parameter.isAllowNull()) {
				throw new InvalidParamInputException("参数[" + parameter.getAliasName() + "]不能为空");
			}
			return;
		}
		if (parameter.getDesignDataType() == null) {
			return;
		}
		for (String part : value.split("0xx1xx", -1)) {
			if (part.isEmpty()) {
				continue;
			}
			try {
				CtrlDesignDataExecutor.toValue(part, parameter.getDesignDataType());
			} catch (CtrlReportException e) {
				throw new InvalidParamInputException("参数[" + parameter.getAliasName() + "]的值[" + part + "]不合法");
			}
		}
	}

	public static Map<String, DesignParameter> changWhereValueToMapParams(String whereValue) throws CtrlReportException {
		return CtrlDesignUtil.fromFilterSolutionXml(whereValue);
	}

	/**
	 * The parameters of the data sets are added to the list, each name once, in data-set order.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void cacheDbSourceModel(ExecutionContext ctx, ExtDataSet[] dataSets, List allUnionParam, Object cache) throws CtrlReportException {
		for (ExtDataSet dataSet : dataSets) {
			if (dataSet == null) {
				continue;
			}
			List<DesignParameter> parameters = ExtendReportFactory.getExtendReport(ctx == null ? null : ctx.getContext(), dataSet.getDefine()).getModel().getCommonQuery().getParameters();
			for (DesignParameter dp : parameters) {
				boolean known = false;
				for (Object o : allUnionParam) {
					known |= ((DesignParameter) o).getName().equals(dp.getName());
				}
				if (!known) {
					allUnionParam.add(dp);
				}
			}
		}
	}
}
