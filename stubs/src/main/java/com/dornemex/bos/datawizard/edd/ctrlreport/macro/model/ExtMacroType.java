// Stand-in for the report engine's macro kind (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroType).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

public enum ExtMacroType {
	SQL, FORMULA
}
