/*
 * Source exception whose message names the key store path it was given, with fixed error code
 * 2004206; a null path shows as null.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoKeyStoreNotFindException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoKeyStoreNotFindException(String keyStorePath) {
		super("dmo key store not found:" + keyStorePath, 2004206);
	}
}
