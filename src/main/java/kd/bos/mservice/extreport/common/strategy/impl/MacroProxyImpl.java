/*
 * Implements IMacroProxy; the constructor takes a context, a transaction manager and a DB
 * executor, and stores none of them.
 */
package kd.bos.mservice.extreport.common.strategy.impl;

import com.dornemex.bos.corelayer.proxy.IMacroProxy;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

public class MacroProxyImpl implements IMacroProxy {
	public MacroProxyImpl(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
	}
}
