/*
 * Base for subject-modeling request handlers. The context, executor and transaction manager come
 * in through setters and sit in protected fields for subclasses, so they should be set before any
 * request method runs. Each abstract request takes a map of string parameters. Only the two
 * permission checks declare IntegratedRuntimeException.
 */
package com.dornemex.bos.qing.subject;

import java.util.Map;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

/**
 * The subject-modeling requests. Each takes the request parameters and answers response bytes.
 */
public abstract class AbstractSubjectModelingService implements IQingContextable, IDBAccessable {

	/**
	 * Null until setQingContext is called; subclasses read it directly.
	 */
	protected QingContext qingContext;
	protected IDBExcuter dbExcuter;
	/**
	 * Null until setTx is called, like the executor.
	 */
	protected ITransactionManagement tx;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public abstract byte[] loadAppNameByAppNumber(Map<String, String> params);

	public abstract byte[] checkDBCenterPermission(Map<String, String> params) throws IntegratedRuntimeException;

	public abstract byte[] getDBCenterAppDBType(Map<String, String> params);

	public abstract byte[] checkMysqlMoreThan61Tables(Map<String, String> params);

	public abstract byte[] getEntityTitle(Map<String, String> params);

	public abstract byte[] checkDmoPermission(Map<String, String> params) throws IntegratedRuntimeException;

	public abstract byte[] getDmoProjectInfo(Map<String, String> params);

	public abstract byte[] getDmoDatasourceInfo(Map<String, String> params);

	public abstract byte[] getSchemas(Map<String, String> params);
}
