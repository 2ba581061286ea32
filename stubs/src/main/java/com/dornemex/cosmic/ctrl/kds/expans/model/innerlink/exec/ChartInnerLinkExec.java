// Stand-in for the report engine's chart link evaluation.
package com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.exec;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.ChartDataItemInfo;

import java.util.Map;

public class ChartInnerLinkExec {
	/**
	 * Parameters named like a field of the clicked data item take its value; without an item nothing changes.
	 */
	public static void executeChartParams(Map params, ChartDataItemInfo dataItemInfo) {
		if (params == null || dataItemInfo == null) {
			return;
		}
		for (Object o : params.values()) {
			if (o instanceof IParameter) {
				IParameter p = (IParameter) o;
				if (dataItemInfo.getValues().containsKey(p.getName())) {
					Object v = dataItemInfo.getValues().get(p.getName());
					p.setValue(v == null ? Variant.nullVariant : new Variant(v.toString(), Variant.STRING));
				}
			}
		}
	}
}
