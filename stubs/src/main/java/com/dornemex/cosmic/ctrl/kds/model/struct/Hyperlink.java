// Stand-in for the report engine's plain cell hyperlink ("#'Sheet1'!A1" inside the book, or "callTo:..." ).
package com.dornemex.cosmic.ctrl.kds.model.struct;

import java.io.Serializable;

public class Hyperlink implements Serializable {
	private static final long serialVersionUID = 1L;

	private String linkTo;

	public String getLinkTo() {
		return linkTo;
	}
}
