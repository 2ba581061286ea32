// Stand-in for the report engine's macro value kind (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValueType).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

public enum ExtMacroValueType {
	SINGLE, MULTIPLE
}
