/*
 * Connects to an openLooKeng server and lists its tables and schemas with SHOW statements. Unlike
 * the other adapters it is built from a source: newInstance installs a connection factory made by
 * createConnFactoryBySource. getConnectionImpl opens a direct DriverManager connection when it
 * gets an OpenLookengDBSource carrying a URL, and otherwise defers to the base class.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.OpenLookengDBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

/**
 * The database name is "catalog/schema". A business source brings its own connection factory; an
 * OpenLookengDBSource with a URL connects to that URL with its properties.
 */
public class OpenLookengSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static OpenLookengSourceJDBCAdapter newInstance(AbstractSource source) {
		OpenLookengSourceJDBCAdapter adapter = new OpenLookengSourceJDBCAdapter();
		// Each call creates a new adapter with a factory made from this particular source.
		adapter.setConnectionFactory(createConnFactoryBySource(source));
		return adapter;
	}

	@Override
	public Connection getConnectionImpl(DBSource dataBase) throws AbstractDBConnectException {
		// Any other DBSource, or an OpenLookengDBSource whose URL is null, takes the inherited
		// path. Only a non-null URL leads to the direct connection below.
		if (!(dataBase instanceof OpenLookengDBSource) || ((OpenLookengDBSource) dataBase).getUrl() == null) {
			return super.getConnectionImpl(dataBase);
		}
		OpenLookengDBSource source = (OpenLookengDBSource) dataBase;
		Connection connection = null;
		try {
			// URL and properties come straight from the source here, so getJDBCUrl and its default
			// port play no part on this path.
			connection = DriverManager.getConnection(source.getUrl(), source.getProperties());
			// With a null schema, setSchema is skipped and the connection keeps whatever schema it
			// opened with.
			if (source.getSchema() != null) {
				connection.setSchema(source.getSchema());
			}
			setConnectionAttribute(dataBase, connection);
			return connection;
		} catch (SQLException e) {
			// Any SQLException from opening the connection or setting the schema ends here: the
			// connection, if one was made, is closed before the error is rethrown wrapped in
			// DBConnectionOpenException.
			CloseUtil.close(connection);
			throw new DBConnectionOpenException(e);
		}
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "8090" : dataBase.getDbPort();
		return "jdbc:lk://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "io.hetu.core.jdbc.OpenLookengDriver";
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
		// Schema names are returned as this adapter's database names.
		return queryDBNames(createDBSourceBySource(source), "show schemas", null, null);
	}

	@Override
	public String getLeftDelimiter() {
		return "\"";
	}

	@Override
	public String getRightDelimiter() {
		return "\"";
	}
}
