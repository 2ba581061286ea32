// Stand-in for the report engine's web filter control kind (com.dornemex.bos.datawizard.edd.web.filter.CtrlType).
package com.dornemex.bos.datawizard.edd.web.filter;

public enum CtrlType {
	Text, Number, Date, DateTime, Time, ComboBox, CheckBox, F7
}
