/*
 * Pluggable strategy that maps a business source to a DB source, and to the connection factory
 * that opens its connections.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

public interface IBizSourceConversionStrategy extends ICustomStrategy {

	DBSource createDBSourceByBizSource(AbstractSource source);

	IConnectionFactory createConnFactoryByBizSource(AbstractSource source);
}
