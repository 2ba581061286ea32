/*
 * Base for objects that build the Table of one associate name in a DB source from the protected
 * dbSource and associateName fields.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Table;

public abstract class AbstractDBTableCreator {

	protected DBSource dbSource;

	protected String associateName;

	public abstract Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException,
			AbstractMacroException;
}
