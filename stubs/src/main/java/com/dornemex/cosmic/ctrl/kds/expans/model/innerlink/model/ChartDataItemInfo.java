// Stand-in for the report engine's clicked chart data item: field values by parameter name.
package com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model;

import java.util.HashMap;
import java.util.Map;

public class ChartDataItemInfo {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Map<String, Object> getValues() {
		return values;
	}
}
