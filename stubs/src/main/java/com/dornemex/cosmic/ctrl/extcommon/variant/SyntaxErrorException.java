// Stand-in for the report engine's value syntax failure (com.dornemex.cosmic.ctrl.extcommon.variant.SyntaxErrorException).
package com.dornemex.cosmic.ctrl.extcommon.variant;

public class SyntaxErrorException extends Exception {

	private static final long serialVersionUID = 1L;
}
