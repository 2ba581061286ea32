package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import java.util.List;

/**
 * Published resources of this platform carry no app-menu path: the list and the SQL stay as they
 * are.
 */
public class PublishAppMenuStrategyImpl implements IPublishMenuStrategy {

	public String getId() {
		return IPublishMenuStrategy.class.getName();
	}

	public void buildMenuPath(List<FileResourceVO> resourceList, String language, QingContext qingContext,
			ITransactionManagement tx, IDBExcuter dbExcuter) throws Exception {
	}

	public String buildSqlWithMenuPath(String sql) {
		return sql;
	}
}
