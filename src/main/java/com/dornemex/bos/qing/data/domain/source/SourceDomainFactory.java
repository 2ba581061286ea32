package com.dornemex.bos.qing.data.domain.source;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceDomain;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the domain that serves a source. A DBSource goes to the DB source domain; other sources go
 * to the domain registered for their type, the simple name of the source class.
 */
public class SourceDomainFactory {

	private static final Map<String, Class<? extends AbstractDataSourceDomain>> DOMAINS = new ConcurrentHashMap<String, Class<? extends AbstractDataSourceDomain>>();

	public static void regist(String sourceType, Class<? extends AbstractDataSourceDomain> domainClass) {
		DOMAINS.put(sourceType, domainClass);
	}

	public static AbstractDataSourceDomain getSourceDomain(AbstractSource source) throws UnSupportDataSourceException {
		if (source instanceof DBSource) {
			return AbstractDBSourceDomain.newInstance(source);
		}
		Class<? extends AbstractDataSourceDomain> domainClass = DOMAINS.get(source.getClass().getSimpleName());
		if (domainClass == null) {
			throw new UnSupportDataSourceException(source.getClass().getSimpleName());
		}
		try {
			return domainClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new UnSupportDataSourceException(source.getClass().getSimpleName());
		}
	}
}
