package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.List;

public class ImpalaSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static ImpalaSourceJDBCAdapter newInstance() {
		return new ImpalaSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "21050" : dataBase.getDbPort();
		return "jdbc:impala://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.cloudera.impala.jdbc41.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		queryTableLeafNodes(root, dataBase, "show tables", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "show databases", null, null);
	}

	@Override
	public String getLeftDelimiter() {
		return "`";
	}

	@Override
	public String getRightDelimiter() {
		return "`";
	}

	@Override
	protected String getSelectVersionSql() {
		return "select version()";
	}
}
