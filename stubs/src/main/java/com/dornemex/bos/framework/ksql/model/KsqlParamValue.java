// Stand-in for the report engine's stored-procedure parameter value (com.dornemex.bos.framework.ksql.model.KsqlParamValue).
package com.dornemex.bos.framework.ksql.model;

import java.io.Serializable;

public class KsqlParamValue implements Serializable {

	private static final long serialVersionUID = 1L;
}
