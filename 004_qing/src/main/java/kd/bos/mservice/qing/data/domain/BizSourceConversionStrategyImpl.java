package kd.bos.mservice.qing.data.domain;

import com.dornemex.bos.qing.data.domain.source.db.IBizSourceConversionStrategy;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionFactory;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * No business source of this platform is reached as a DB source yet, so none converts.
 */
public class BizSourceConversionStrategyImpl implements IBizSourceConversionStrategy {

	public String getId() {
		return IBizSourceConversionStrategy.class.getName();
	}

	public DBSource createDBSourceByBizSource(AbstractSource source) {
		return null;
	}

	public IConnectionFactory createConnFactoryByBizSource(AbstractSource source) {
		return null;
	}
}
