/*
 * Accepts one row at a time as an object array; failures surface as
 * DataSourcePersistenceException.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;

public interface IDataSourceWriter {

	void write(Object[] row) throws DataSourcePersistenceException;
}
