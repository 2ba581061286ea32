// Stand-in for the report engine's rowset of a stored-procedure call (com.dornemex.bos.framework.ksql.model.KsqlRowset).
package com.dornemex.bos.framework.ksql.model;

import java.io.Serializable;

public class KsqlRowset implements Serializable {

	private static final long serialVersionUID = 1L;
}
