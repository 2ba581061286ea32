/*
 * Renders a SQL where fragment with given delimiters and collects its parameter values.
 */
package com.dornemex.bos.qing.data.model.runtime.db;

import java.util.List;

public interface IDBRuntimeFilter {

	void collectParamValue(List<Object> params);

	String toSqlWhere(String leftDelimiter, String rightDelimiter);
}
