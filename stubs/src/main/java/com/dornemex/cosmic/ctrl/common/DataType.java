// Stand-in for the report engine's value data types (com.dornemex.cosmic.ctrl.common.DataType); the codes are
// those of java.sql.Types.
package com.dornemex.cosmic.ctrl.common;

public final class DataType {

	public static final int DATETIME = java.sql.Types.TIMESTAMP;

	private DataType() {
	}
}
