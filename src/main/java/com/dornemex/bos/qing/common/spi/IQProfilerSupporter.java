/*
 * Takes SQL text plus its prepared statement and returns a statement to use in its place.
 */
package com.dornemex.bos.qing.common.spi;

import java.sql.PreparedStatement;

public interface IQProfilerSupporter {
	PreparedStatement makeProxy(String sql, PreparedStatement prep);
}
