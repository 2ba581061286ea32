/*
 * Adds formula text to a Macro; the copy constructor leaves formula null until setFormula.
 */
package com.dornemex.bos.qing.macro.model.vo;

/**
 * 取值由报表端按公式计算，服务端只保存公式
 */
public class FormulaMacro extends Macro {

	private String formula;

	public FormulaMacro() {
	}

	public FormulaMacro(Macro macro) {
		super(macro);
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
