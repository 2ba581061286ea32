// Stand-in for the report engine's data-set runner (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignDataExecutor):
// puts the parameter values into the SQL as JDBC parameters and runs it through the product's database proxy
// on the data set's database. The rows come back under the key "6xx8xxRowset".
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignDataType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.extreport.common.strategy.ExtReportCustomStrategyRegistrar;
import com.dornemex.bos.extreport.common.strategy.IProxyFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtrlDesignDataExecutor {

	public static final String ROWSET_KEY = "6xx8xxRowset";

	private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]+)\\}");

	public static Map<String, Object> execute(Object ctx, CtrlDesignQueryModel model, Map<String, DesignParameter> params, Object cache,
			int start, int limit, boolean useTemplateCache, Object extra) throws Exception {
		List<Object> values = new ArrayList<Object>();
		String sql = bind(model.getSql(), params, values);
		IProxyFactory factory = ExtReportCustomStrategyRegistrar.getStrategy(IProxyFactory.class);
		if (factory == null) {
			throw new CtrlReportException("数据服务未注册");
		}
		ResultSet rs = factory.createDBProxy(ctx).executeQuery(sql, values, limit > 0 ? start + limit : -1, model.getCommonQuery().getOutDB(), false);
		for (int i = 0; i < start; i++) {
			if (!rs.next()) {
				break;
			}
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(ROWSET_KEY, rs);
		return result;
	}

	static String bind(String sql, Map<String, DesignParameter> params, List<Object> values) throws CtrlReportException {
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			DesignParameter dp = params == null ? null : params.get(m.group(1));
			if (dp == null) {
				throw new CtrlReportException("参数[" + m.group(1) + "]未定义");
			}
			String value = dp.getCurentValue();
			String[] parts = value == null || value.isEmpty() ? new String[] { null } : value.split("0xx1xx", -1);
			StringBuilder marks = new StringBuilder();
			for (String part : parts) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				values.add(toValue(part, dp.getDesignDataType()));
			}
			m.appendReplacement(sb, marks.toString());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	static Object toValue(String text, DesignDataType type) throws CtrlReportException {
		if (text == null || type == null) {
			return text;
		}
		try {
			switch (type) {
			case NUMBER:
				return new BigDecimal(text.trim());
			case INTEGER:
				return Long.valueOf(text.trim());
			case BOOLEAN:
				return Boolean.valueOf(text.trim());
			case DATE:
				return new java.sql.Date(CtrlReportUtil.sdf_yyyy_MM_dd.get().parse(text).getTime());
			case DATETIME:
				return new java.sql.Timestamp(CtrlReportUtil.sdfDateTime.get().parse(text).getTime());
			case TIME:
				return new java.sql.Time(CtrlReportUtil.sdfTime.get().parse(text).getTime());
			default:
				return text;
			}
		} catch (NumberFormatException e) {
			throw new CtrlReportException("参数值[" + text + "]不是" + type + "类型", e);
		} catch (ParseException e) {
			throw new CtrlReportException("参数值[" + text + "]不是" + type + "类型", e);
		}
	}
}
