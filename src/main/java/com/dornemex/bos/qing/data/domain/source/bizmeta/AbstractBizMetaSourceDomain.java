/*
 * Base for source domains whose entities come from business metadata. Subclasses list the usable
 * entities of a source as a node tree, build the design-time object for one associate name, and
 * produce preview rows for a runtime entity.
 */
package com.dornemex.bos.qing.data.domain.source.bizmeta;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.runtime.RuntimeEntity;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.data.model.vo.PreviewDataModel;

/**
 * A source whose entities are business metadata of another system.
 */
public abstract class AbstractBizMetaSourceDomain extends AbstractDataSourceDomain {

	/**
	 * Returns the root node of the entities that the source offers for use.
	 */
	public abstract AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
			throws AbstractSourceException, AbstractQingIntegratedException;

	/**
	 * associateName picks the one entity to describe.
	 */
	public abstract DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, AbstractSource source,
			String associateName) throws AbstractSourceException, AbstractQingIntegratedException;

	public abstract PreviewDataModel getPreviewData(QingContext qingContext, RuntimeEntity runtimeEntity, int rows)
			throws AbstractSourceException, AbstractQingIntegratedException;
}
