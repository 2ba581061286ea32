// Stand-in for the report engine's web helper of linked reports (com.dornemex.bos.datawizard.edd.web.util.ReportBookHelper).
package com.dornemex.bos.datawizard.edd.web.util;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.cosmic.ctrl.ext.immit.ReportProperties;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;

import java.util.List;
import java.util.Map;

public class ReportBookHelper {
	/**
	 * Each data-source parameter the link does not pass, or passes without a value, is added with its
	 * default value.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void executeParamsDefaultValue(Map params, List allUnionParam, ReportProperties reportProps) {
		if (params == null || allUnionParam == null) {
			return;
		}
		for (Object o : allUnionParam) {
			DesignParameter dp = (DesignParameter) o;
			IParameter given = (IParameter) params.get(dp.getName());
			if (dp.getDefaultValue() == null || (given != null && given.getValue() != null && !given.getValue().isNull())) {
				continue;
			}
			ParameterImpl p = new ParameterImpl();
			p.setName(dp.getName());
			p.setDataType(dp.getDataType());
			p.setValue(new Variant(dp.getDefaultValue(), Variant.STRING));
			params.put(dp.getName(), p);
		}
	}
}
