/*
 * Contract for the factories that ExtReportCustomStrategyRegistrar stores; each call to a create
 * method hands out one proxy of that kind for the context object it is given.
 */
package com.dornemex.bos.extreport.common.strategy;

import com.dornemex.bos.corelayer.proxy.IDBProxy;
import com.dornemex.bos.corelayer.proxy.IEntryProxy;
import com.dornemex.bos.corelayer.proxy.IExtFilterSchemeProxy;
import com.dornemex.bos.corelayer.proxy.IMacroProxy;
import com.dornemex.bos.corelayer.proxy.ISQLDesignerProxy;
import com.dornemex.bos.corelayer.proxy.ISysVarProxy;

/**
 * Builds the callbacks the report engine reaches the server through, each for one context.
 */
public interface IProxyFactory {

	/**
	 * Registry key: getStrategy looks factories up by a class's fully qualified name, so an
	 * implementation is found only when its id equals that name.
	 */
	String getId();

	ISQLDesignerProxy createSQLDesignerProxy(Object ctx);

	IDBProxy createDBProxy(Object ctx);

	IEntryProxy createEntryProxy(Object ctx);

	ISysVarProxy createSysVarProxy(Object ctx);

	IExtFilterSchemeProxy createExtFilterSchemeProxy(Object ctx);

	IMacroProxy createMacroProxy(Object ctx);
}
