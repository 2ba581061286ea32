// Stand-in for the report engine's border pen styles.
package com.dornemex.cosmic.ctrl.kdf.util.style;

public enum PenStyle {
	PS_SOLID, PS_DOT, PS_CONTINUOUS, PS_DASH, PS_DASHDOT, PS_DASHDOTDOT
}
