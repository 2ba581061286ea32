/*
 * Strategy for menu paths of published resources: one call fills in menu paths for file resources
 * in a given language using the supplied context, transaction and executor, and another rewrites a
 * SQL string to include menu paths.
 */
package com.dornemex.bos.qing.common.strategy.publishmenu;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;

import java.util.List;

public interface IPublishMenuStrategy extends ICustomStrategy {

	void buildMenuPath(List<FileResourceVO> resourceList, String language, QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) throws Exception;

	String buildSqlWithMenuPath(String sql);

}
