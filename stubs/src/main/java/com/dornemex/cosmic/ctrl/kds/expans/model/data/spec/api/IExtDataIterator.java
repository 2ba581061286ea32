// Stand-in for the report engine's row reader of a data file (com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.api.IExtDataIterator).
package com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.api;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception.AbstractExtDataException;

import java.util.Set;

public interface IExtDataIterator {

	/**
	 * Only the named fields are read, in file order.
	 */
	void init(Set<String> fieldNames) throws AbstractExtDataException;

	boolean hasNextRow() throws AbstractExtDataException;

	Object[] nextRow() throws AbstractExtDataException;

	void close();
}
