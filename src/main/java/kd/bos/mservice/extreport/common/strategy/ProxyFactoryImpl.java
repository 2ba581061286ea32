/*
 * Supplies the report engine's proxy objects, creating a new instance on every call and binding
 * each one to the caller's context object. Every create method casts that object to QingContext,
 * so a caller must pass a QingContext, and anything else fails with ClassCastException. The SQL
 * designer, DB, filter scheme and macro proxies also receive the objects returned by
 * TransactionManagementImpl.getInstance and DBExcuterImpl.getInstance. The entry and
 * system-variable proxies get only the context.
 */
package kd.bos.mservice.extreport.common.strategy;

import com.dornemex.bos.corelayer.proxy.IDBProxy;
import com.dornemex.bos.corelayer.proxy.IEntryProxy;
import com.dornemex.bos.corelayer.proxy.IExtFilterSchemeProxy;
import com.dornemex.bos.corelayer.proxy.IMacroProxy;
import com.dornemex.bos.corelayer.proxy.ISQLDesignerProxy;
import com.dornemex.bos.corelayer.proxy.ISysVarProxy;
import com.dornemex.bos.extreport.common.strategy.IProxyFactory;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

import kd.bos.mservice.extreport.common.strategy.impl.DBProxyImpl;
import kd.bos.mservice.extreport.common.strategy.impl.EntryProxyImpl;
import kd.bos.mservice.extreport.common.strategy.impl.ExtFilterSchemeProxyImpl;
import kd.bos.mservice.extreport.common.strategy.impl.MacroProxyImpl;
import kd.bos.mservice.extreport.common.strategy.impl.SQLDesinerProxyImpl;
import kd.bos.mservice.extreport.common.strategy.impl.SysVarProxyImpl;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

public class ProxyFactoryImpl implements IProxyFactory {

	@Override
	public String getId() {
		// The id is the interface's fully qualified class name, not this class's name.
		return IProxyFactory.class.getName();
	}

	@Override
	public ISQLDesignerProxy createSQLDesignerProxy(Object ctx) {
		QingContext qingContext = (QingContext) ctx;
		// The transaction manager and executor are fetched through getInstance on every call, not
		// built per proxy.
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		IDBExcuter dbExcuter = DBExcuterImpl.getInstance();
		return new SQLDesinerProxyImpl(qingContext, tx, dbExcuter);
	}

	@Override
	public IDBProxy createDBProxy(Object ctx) {
		QingContext qingContext = (QingContext) ctx;
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		IDBExcuter dbExcuter = DBExcuterImpl.getInstance();
		return new DBProxyImpl(qingContext, tx, dbExcuter);
	}

	@Override
	public IEntryProxy createEntryProxy(Object ctx) {
		// No transaction manager or executor is passed here, because the entry proxy runs its
		// queries through the ORM layer using only the context.
		QingContext qingContext = (QingContext) ctx;
		return new EntryProxyImpl(qingContext);
	}

	@Override
	public ISysVarProxy createSysVarProxy(Object ctx) {
		QingContext qingContext = (QingContext) ctx;
		return new SysVarProxyImpl(qingContext);
	}

	@Override
	public IExtFilterSchemeProxy createExtFilterSchemeProxy(Object ctx) {
		QingContext qingContext = (QingContext) ctx;
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		IDBExcuter dbExcuter = DBExcuterImpl.getInstance();
		return new ExtFilterSchemeProxyImpl(qingContext, tx, dbExcuter);
	}

	@Override
	public IMacroProxy createMacroProxy(Object ctx) {
		QingContext qingContext = (QingContext) ctx;
		ITransactionManagement tx = TransactionManagementImpl.getInstance();
		IDBExcuter dbExcuter = DBExcuterImpl.getInstance();
		return new MacroProxyImpl(qingContext, tx, dbExcuter);
	}

}
