/*
 * Turns a runtime entity into a SELECT over either the user SQL stored for its associate name or
 * the adapter's wrapped table name. A DB runtime filter is pushed into a WHERE clause when its
 * parameters fit. The count, preview and extract paths all build that query with
 * createRuntimeInfo, run it through the JDBC adapter with the matching parameter list, and close
 * the result set on every path. setDBSource must be called before any query method, because
 * building the query reads dbSource.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Field;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.data.model.runtime.RuntimeEntity;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.runtime.db.IDBRuntimeFilter;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.data.model.vo.PreviewDataModel;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;
import com.dornemex.bos.qing.datasource.spec.IDataSourceWriter;
import com.dornemex.bos.qing.util.CloseUtil;

/**
 * Reads the tables of a JDBC source through its adapter: their columns, row count, first rows
 * and all rows.
 */
public class AbstractDBSourceDomain extends AbstractDataSourceDomain {

	/**
	 * More filter parameters than this keep the filter out of the SQL: 2000 parameters are pushed
	 * down, 2001 are not.
	 */
	private static final int MAX_PARAM_SIZE = 2000;

	/**
	 * Per-query state built by createRuntimeInfo: the SQL, the pushdown filter, its parameter
	 * values and whether there are too many of them to send.
	 */
	public static class DBRuntimeInfo {
		public boolean isAlwaysFalse;
		public IDBRuntimeFilter runtimeFilter;
		public Object[] params;
		public boolean isParamSizeTooLong;
		public String sql;
	}

	private final AbstractDBSourceJDBCAdapter jdbcAdapter;
	/**
	 * newInstance leaves this null; it is set afterwards through setDBSource.
	 */
	private DBSource dbSource;

	private AbstractDBSourceDomain(AbstractDBSourceJDBCAdapter jdbcAdapter) {
		this.jdbcAdapter = jdbcAdapter;
	}

	/**
	 * The adapter is chosen from the source, and the DBSource itself is not set here.
	 */
	public static AbstractDBSourceDomain newInstance(AbstractSource source) throws UnSupportDataSourceException {
		return new AbstractDBSourceDomain(AbstractDBSourceJDBCAdapter.newInstance(source));
	}

	public void setDBSource(DBSource dbSource) {
		this.dbSource = dbSource;
	}

	public static boolean isParamSizeTooLong(DBRuntimeInfo dbRuntimeInfo) {
		return dbRuntimeInfo.params != null && dbRuntimeInfo.params.length > MAX_PARAM_SIZE;
	}

	public static boolean isCanFilterInDB(DBRuntimeInfo dbRuntimeInfo) {
		// Reads the flag stored in the info rather than the params, so it relies on
		// createRuntimeInfo having set isParamSizeTooLong first.
		return dbRuntimeInfo.runtimeFilter != null && !dbRuntimeInfo.isParamSizeTooLong;
	}

	public DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, AbstractSource source,
			String associateName) throws AbstractSourceException, AbstractQingIntegratedException {
		// Reads the table's fields and display names through the adapter's table creator, and each
		// missing display name falls back to the raw name for the alias.
		Table table = jdbcAdapter.createDBTableCreator(dbSource, associateName).getTablePeer(qingContext);
		Entity entity = new Entity();
		entity.setName(associateName);
		entity.setAlias(table.getDisplayName() != null ? table.getDisplayName() : associateName);
		entity.setAssociateName(associateName);
		entity.setSource(source.getName());
		for (Field field : table.getFields()) {
			Property property = new Property();
			property.setName(field.getName());
			property.setAssociateName(field.getName());
			property.setAlias(field.getDisplayName() != null ? field.getDisplayName() : field.getName());
			entity.getProperties().add(property);
		}
		DesigntimeDataObject dataObject = new DesigntimeDataObject();
		dataObject.setName(associateName);
		// The result always holds exactly one entity, named after associateName.
		dataObject.setEntities(new ArrayList<Entity>(Arrays.asList(entity)));
		return dataObject;
	}

	public long getDataCount(QingContext qingContext, RuntimeEntity runtimeEntity)
			throws AbstractSourceException, AbstractQingIntegratedException {
		DBRuntimeInfo dbRuntimeInfo = createRuntimeInfo(runtimeEntity);
		// Wrapping the full query, filter included, counts the same rows a read returns: SELECT *
		// FROM T WHERE x becomes SELECT COUNT(*) FROM (SELECT * FROM T WHERE x) QING_COUNT.
		String sql = "SELECT COUNT(*) FROM (" + dbRuntimeInfo.sql + ") QING_COUNT";
		ResultSet rs = null;
		try {
			rs = jdbcAdapter.executeQuery(qingContext, dbSource, sql, paramList(dbRuntimeInfo));
			// An empty result set gives a count of 0.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException e) {
			throw new DBExcuseException(e, sql);
		} finally {
			CloseUtil.close(null, rs);
		}
	}

	public PreviewDataModel getPreviewData(QingContext qingContext, RuntimeEntity runtimeEntity, int rows)
			throws AbstractSourceException, AbstractQingIntegratedException {
		final PreviewDataModel previewData = new PreviewDataModel();
		// Collects the column labels and at most rows rows into the model, in query order.
		readRows(qingContext, runtimeEntity, rows, new RowReader() {
			public void readColumns(List<String> columns) {
				previewData.getColumns().addAll(columns);
			}

			public void readRow(Object[] row) {
				previewData.getRows().add(row);
			}
		});
		return previewData;
	}

	/**
	 * Writes every row of the entity and returns the number of rows written.
	 */
	public String extractData(QingContext qingContext, final IDataSourceWriter dataSourceWriter,
			RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor)
			throws DataSourcePersistenceException, AbstractSourceException, AbstractQingIntegratedException {
		// A one-element array lets the anonymous reader add to the count, since a captured local
		// must be effectively final.
		final long[] count = new long[1];
		// -1 removes the row cap, so every row is read.
		readRows(qingContext, runtimeEntity, -1, new RowReader() {
			public void readColumns(List<String> columns) {
			}

			public void readRow(Object[] row) throws DataSourcePersistenceException {
				// A writer failure escapes readRows unchanged, because only SQLException is caught
				// there, and then no count is returned.
				dataSourceWriter.write(row);
				count[0]++;
			}
		});
		return String.valueOf(count[0]);
	}

	/**
	 * Callback that receives the column labels once, before any row.
	 */
	private interface RowReader {
		void readColumns(List<String> columns);

		void readRow(Object[] row) throws DataSourcePersistenceException;
	}

	private void readRows(QingContext qingContext, RuntimeEntity runtimeEntity, int maxRows, RowReader reader)
			throws AbstractSourceException, AbstractQingIntegratedException {
		DBRuntimeInfo dbRuntimeInfo = createRuntimeInfo(runtimeEntity);
		ResultSet rs = null;
		try {
			rs = jdbcAdapter.executeQuery(qingContext, dbSource, dbRuntimeInfo.sql, paramList(dbRuntimeInfo));
			// Labels rather than names are used, so column aliases in user SQL appear as they were
			// written.
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			List<String> columns = new ArrayList<String>(columnCount);
			for (int i = 1; i <= columnCount; i++) {
				columns.add(metaData.getColumnLabel(i));
			}
			reader.readColumns(columns);
			// A negative maxRows means no cap; otherwise rs.next is called only while fewer than
			// maxRows rows have been read, so maxRows 0 reports the columns but no rows.
			for (int read = 0; (maxRows < 0 || read < maxRows) && rs.next(); read++) {
				Object[] row = new Object[columnCount];
				for (int i = 0; i < columnCount; i++) {
					row[i] = rs.getObject(i + 1);
				}
				reader.readRow(row);
			}
		} catch (SQLException e) {
			// The SQLException is wrapped together with the query text.
			throw new DBExcuseException(e, dbRuntimeInfo.sql);
		} finally {
			CloseUtil.close(null, rs);
		}
	}

	private DBRuntimeInfo createRuntimeInfo(RuntimeEntity runtimeEntity) {
		DBRuntimeInfo dbRuntimeInfo = new DBRuntimeInfo();
		String associateName = runtimeEntity.getAssociateName();
		StringBuilder sql = new StringBuilder("SELECT * FROM ");
		DBSource.UserSQL userSql = dbSource.getUserSql(associateName);
		if (userSql != null) {
			// User SQL is wrapped as a subquery, so the WHERE clause added below applies to its
			// result.
			sql.append('(').append(userSql.getSql()).append(") QING_USER_SQL");
		} else {
			sql.append(jdbcAdapter.wrapTableAssociateName(dbSource, associateName));
		}
		Object filter = runtimeEntity.getPushdownableFilter();
		// Only a filter of the DB kind is pushed down; any other filter leaves params null and the
		// SQL unfiltered.
		if (filter instanceof IDBRuntimeFilter) {
			dbRuntimeInfo.runtimeFilter = (IDBRuntimeFilter) filter;
			List<Object> params = new ArrayList<Object>();
			// The filter fills the list with its parameter values, and these become the query's
			// bind values.
			dbRuntimeInfo.runtimeFilter.collectParamValue(params);
			dbRuntimeInfo.params = params.toArray();
			dbRuntimeInfo.isParamSizeTooLong = isParamSizeTooLong(dbRuntimeInfo);
		}
		// With more than 2000 parameters the WHERE clause is left out and no parameters are sent,
		// so the query returns unfiltered rows.
		if (isCanFilterInDB(dbRuntimeInfo)) {
			sql.append(" WHERE ").append(dbRuntimeInfo.runtimeFilter.toSqlWhere(jdbcAdapter.getLeftDelimiter(),
					jdbcAdapter.getRightDelimiter()));
		}
		dbRuntimeInfo.sql = sql.toString();
		return dbRuntimeInfo;
	}

	private static List<Object> paramList(DBRuntimeInfo dbRuntimeInfo) {
		// Returns null when nothing is pushed down, keeping the parameter list in step with
		// whether a WHERE clause was added.
		return isCanFilterInDB(dbRuntimeInfo) ? Arrays.asList(dbRuntimeInfo.params) : null;
	}
}
