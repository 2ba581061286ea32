// Stand-in for the report engine's data set kinds.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

public enum ExtDataSetType {
	SQL_KSQL
}
