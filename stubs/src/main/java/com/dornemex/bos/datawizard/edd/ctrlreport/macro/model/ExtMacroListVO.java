// Stand-in for the report engine's macro list (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroListVO).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

import java.io.Serializable;
import java.util.List;

public class ExtMacroListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ExtMacroVO> extMacroList;

	public List<ExtMacroVO> getExtMacroList() {
		return extMacroList;
	}

	public void setExtMacroList(List<ExtMacroVO> extMacroList) {
		this.extMacroList = extMacroList;
	}
}
