package com.dornemex.bos.qing.data.domain.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;

public abstract class AbstractDataSourceDomain {

	/**
	 * The title shown for the entity: its alias, or its name when it has none.
	 */
	public String getEntityTitle(QingContext qingContext, AbstractEntity entity)
			throws AbstractSourceException, AbstractQingIntegratedException {
		return entity.getAlias() != null ? entity.getAlias() : entity.getName();
	}
}
