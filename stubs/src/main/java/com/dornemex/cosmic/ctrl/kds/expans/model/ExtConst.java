// Stand-in for the report engine's extended-property constants.
package com.dornemex.cosmic.ctrl.kds.expans.model;

public class ExtConst {
	public static final String FORMULA_HYPERLINK = "hyperlink";
}
