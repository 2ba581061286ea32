/*
 * Serves the report designer's data-set screen: lists the database connections a query can target,
 * runs SQL, OQL or update statements against a chosen connection, and saves data-set definitions
 * with their content and connection references. Query results come back as a list of DesignerVO
 * rows: the first row, built with -1, holds column names and SQL types, and each following row,
 * built with 4, holds one record's values. The DAOs and the reference handler are created lazily
 * from the injected executor, transaction manager and context, so the three setters must run
 * before any other call. Only addDataSource wraps its writes in a transaction.
 */
package kd.bos.mservice.extreport.designer.domain;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.utils.CloseUtil;
import com.dornemex.bos.framework.ksql.model.KsqlParamValue;
import com.dornemex.bos.framework.ksql.model.KsqlRowset;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionFactory;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.report.ds.vo.DesignerVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.mservice.extreport.manage.dao.IDataSetContentDao;
import kd.bos.mservice.extreport.manage.dao.IDataSetDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportGroupDao;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetContentDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportGroupDaoImpl;
import kd.bos.mservice.extreport.manage.domain.dbref.DBRefHandler;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetPO;
import kd.bos.mservice.extreport.util.DataCenterUtil;
import kd.bos.mservice.qing.data.model.ERPCloudDBCenterSource;
import kd.bos.mservice.qing.util.AppUtil;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.oql.q.expr.QInfo;

/**
 * Holds lazily created DAOs that all share the one injected executor; the class is not safe to
 * share across requests, since the lazy fields are set without synchronization.
 */
public class DataSetDesignerDomain {

	/**
	 * Supplies the current user id for saves and is passed to query execution and to the reference
	 * handler.
	 */
	private QingContext qingContext;

	/**
	 * Used by addDataSource and captured by the reference handler when it is first created.
	 */
	private ITransactionManagement tx;

	private IDBExcuter dbExcuter;

	private DBConnectionDao dbConnectionDao;

	private IDataSetContentDao dataSetContentDao;

	private ExtReportGroupDaoImpl extreportGroupDao;

	private DataSetDaoImpl dataSetDao;

	private DBRefHandler dbRefHandler;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	/**
	 * Built on first call with whatever executor is set at that moment; calling setDbExcuter later
	 * does not rebuild an already cached DAO, and the same holds for the other lazy getters below.
	 */
	private DBConnectionDao getDbConnectionDao() {
		if (dbConnectionDao == null) {
			dbConnectionDao = new DBConnectionDao(dbExcuter);
		}
		return dbConnectionDao;
	}

	private IDataSetDao getDataSetDao() {
		if (dataSetDao == null) {
			dataSetDao = new DataSetDaoImpl(dbExcuter);
		}
		return dataSetDao;
	}

	private IDataSetContentDao getDataSetContentDao() {
		if (dataSetContentDao == null) {
			dataSetContentDao = new DataSetContentDaoImpl(dbExcuter);
		}
		return dataSetContentDao;
	}

	private IExtReportGroupDao getExtReportGroupDao() {
		if (extreportGroupDao == null) {
			extreportGroupDao = new ExtReportGroupDaoImpl(dbExcuter);
		}
		return extreportGroupDao;
	}

	/**
	 * Captures the executor, transaction manager and context as they stand on first use, so
	 * changing them afterwards has no effect on the cached handler.
	 */
	private DBRefHandler getDBRefHandler() {
		if (dbRefHandler == null) {
			dbRefHandler = new DBRefHandler(dbExcuter, tx, qingContext);
		}
		return dbRefHandler;
	}

	/**
	 * Returns the stored content bytes for one data-set id, as written by saveDataSetConent in the
	 * methods below.
	 */
	public byte[] loadDataSetContent(String dataSetID)
			throws AbstractQingIntegratedException, SQLException {
		return getDataSetContentDao().loadDataSetContent(dataSetID);
	}

	/**
	 * 加载外部数据库对象
	 *
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws DBManageException
	 */
	public List<DesignerVO> getOutDBList() throws AbstractQingIntegratedException, SQLException, DBManageException {
		// Saved connections are appended in load order, while each data-center connection is
		// inserted at index 0, so data centers end up ahead of plain databases, the last one
		// loaded first.
		List<DesignerVO> designerVOs = new ArrayList<DesignerVO>();
		List<DBConnectionPO> connectionPOs = getDbConnectionDao().loadDBConnections();
		for (DBConnectionPO connectionPO : connectionPOs) {
			DBConnection dbConnection = connectionPO.toDBConnection();
			DesignerVO designerVO = new DesignerVO(2);
			designerVO.addColumn("dbcentername", connectionPO.getName());
			designerVO.addColumn("id", connectionPO.getId());
			AbstractSource source = dbConnection.getDbSource();
			// A plain DBSource is mapped to a lower-case type name; any type outside the six
			// listed cases hits continue and the connection is left out of the list.
			if (source instanceof DBSource) {
				DBSource dbsource = (DBSource) source;
				DBSource.DBType type = dbsource.getDbType();
				switch (type) {
					case ORACLE:{
						designerVO.addColumn("dbtype", "oracle");
						break;
					}
					case SQLSERVER:{
						designerVO.addColumn("dbtype", "sqlserver");
						break;
					}
					case MYSQL:{
						designerVO.addColumn("dbtype", "mysql");
						break;
					}
					case DB2:{
						designerVO.addColumn("dbtype", "db2");
						break;
					}
					case DM:{
						designerVO.addColumn("dbtype", "dm");
						break;
					}
					case POSTGRESQL:{
						designerVO.addColumn("dbtype", "postgresql");
						break;
					}
					default:
						continue;
				}
				// Address is host, port and database name joined by colons, e.g. host db1, port
				// 1521 and name orcl give "db1:1521:orcl".
				designerVO.addColumn("address", dbsource.getDbAddress() + ":" + dbsource.getDbPort() + ":" + dbsource.getDbName());
				designerVO.addColumn("username", dbsource.getUserName());
				designerVOs.add(designerVO);
			} else if (source instanceof ERPCloudDBCenterSource) {
				ERPCloudDBCenterSource dbCenterSource = (ERPCloudDBCenterSource) source;
				String appNumber = dbCenterSource.getAppNumber();
				// Overwrites the first two columns set above (name and id) with a data-center name
				// derived from the app number and with the app number itself.
				designerVO.setColumnValue(0, DataCenterUtil.createDataCenterName(appNumber));
				designerVO.setColumnValue(1, appNumber);
				String appName = "";
				try {
					appName = AppUtil.loadAppNameByAppNumber(dbCenterSource.getAppNumber());
					designerVO.addColumn("address", "应用编码:" + dbCenterSource.getAppNumber() + " 应用名称:" + appName);
				} catch (Exception e) {
					LogUtil.error("Qing get app name failed", e);
					designerVO.addColumn("address", "应用" + dbCenterSource.getAppNumber() + "不存在或已被删除");
					// On lookup failure the app number is replaced with "qing_rpt" before the
					// source is converted below, so the type is resolved from that source instead
					// of the missing app.
					dbCenterSource.setAppNumber("qing_rpt");
				}

				DBSource dbsource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
				DBSource.DBType type = dbsource.getDbType();
				switch (type) {
					case ORACLE:{
						designerVO.addColumn("dbtype", "oracle");
						break;
					}
					case SQLSERVER:{
						designerVO.addColumn("dbtype", "sqlserver");
						break;
					}
					case MYSQL:{
						designerVO.addColumn("dbtype", "mysql");
						break;
					}
					case DB2:{
						designerVO.addColumn("dbtype", "db2");
						break;
					}
					case DM:{
						designerVO.addColumn("dbtype", "dm");
						break;
					}
					case POSTGRESQL:{
						designerVO.addColumn("dbtype", "postgresql");
						break;
					}
					default:
						continue;
				}
				designerVOs.add(0, designerVO);
			}
		}
		return designerVOs;
	}

	public List<DesignerVO> executeQuery(DesignerVO designerVO)
			throws AbstractQingIntegratedException, SQLException,
			DBManageException, AbstractSourceException {

		// Every key read here must be present: rows and isUpdate are unboxed, so a null value
		// throws NullPointerException before any query runs.
		String sql = (String) designerVO.getFieldContent("sql");
		String outDB = (String) designerVO.getFieldContent("outDB");
		int rows = (Integer) designerVO.getFieldContent("rows");
		@SuppressWarnings("unchecked")
		ArrayList<Object> paramValues = (ArrayList<Object>) designerVO.getFieldContent("queryParams");
		boolean isUpdate = (Boolean) designerVO.getFieldContent("isUpdate");
		AbstractSource source = null;

		// Picks the source three ways: no outDB uses the default data center, a data-center name
		// resolves that center, and any other value is looked up as a saved connection name.
		if (outDB == null) {

			source = DataCenterUtil.createDefaultDBCenterSource();

		} else if (DataCenterUtil.isDataCenterName(outDB)) {
			source = DataCenterUtil.createDBCenterSourceByName(outDB);
		} else {
			DBConnectionPO connectionPO = getDbConnectionDao().loadDBConnectionByName(outDB);
			DBConnection connection = connectionPO.toDBConnection();
			source = connection.getDbSource();
		}

		// The source is turned into a DBSource, a connection factory and an adapter for that
		// database type; the factory must be set on the adapter before it executes anything.
		DBSource dbSource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
		IConnectionFactory connFactory = AbstractDBSourceJDBCAdapter.createConnFactoryBySource(source);
		AbstractDBSourceJDBCAdapter jdbcAdapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
		jdbcAdapter.setConnectionFactory(connFactory);

		if (!isUpdate) {
			ResultSet rs = jdbcAdapter.executeQuery(this.qingContext, dbSource,
					sql, paramValues);
			try {
				// The result set is closed in the finally block whether or not parsing succeeds.
				return parseResultSetToDesignerVO(rs, rows);
			} finally {
				CloseUtil.close(rs);
			}
		} else {
			// An update returns the same two-part shape as a query: a metadata row naming the
			// single column updateCount, then one row holding the affected-row count.
			List<DesignerVO> result = new ArrayList<DesignerVO>();
			int count = jdbcAdapter.executeUpdate(this.qingContext, dbSource,
					sql, paramValues);
			DesignerVO metaData = new DesignerVO(-1);
			metaData.addColumn("updateCount", "updateCount");
			result.add(metaData);
			DesignerVO updateResult = new DesignerVO(4);
			updateResult.addColumn("updateCount", Integer.valueOf(count));
			result.add(updateResult);
			return result;
		}
	}

	/**
	 * Reads column metadata once, then copies up to rows records, turning Blob values into byte
	 * arrays and Clob values into char arrays so no JDBC object outlives the closed result set.
	 */
	private static List<DesignerVO> parseResultSetToDesignerVO(ResultSet rs,
			int rows) throws SQLException {
		// 结果集转换成DesignerVO
		List<DesignerVO> result = new ArrayList<DesignerVO>();
		DesignerVO metaData = new DesignerVO(-1);
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			metaData.addColumn(rsmd.getColumnName(i + 1),
					rsmd.getColumnName(i + 1), rsmd.getColumnType(i + 1));
		}
		result.add(metaData);
		// k counts the rows already taken plus one; rows equal to -1 never sets isOK, so every
		// record is read.
		int k = 1;
		boolean isOK = false;
		// rs.next() is evaluated before isOK, so one extra row is advanced past when the limit
		// stops the loop. With rows = 2, the first record gives k = 2 and isOK false, the second
		// gives k = 3 and isOK true, and the loop ends after adding both.
		while ((rs.next()) && !isOK) {
			k++;
			isOK = rows == -1 ? false : k > rows;
			DesignerVO next = new DesignerVO(4);
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				int columnIndex = i + 1;
				Object value = getData(rs, columnIndex, metaData.typeAt(i));
				// Blob contents are copied 1024 bytes at a time into memory and the stream is
				// closed even when reading fails, with IOException rethrown as SQLException.
				if (value instanceof Blob) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Blob blob = (Blob) value;
					InputStream in = blob.getBinaryStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					try {
						while ((len = in.read(buffer)) != -1)
							out.write(buffer, 0, len);
						} catch (IOException e) {
						throw new SQLException(e);
					} finally {
						com.dornemex.bos.qing.util.CloseUtil.close(in);
					}

					value = out.toByteArray();
				} else if (value instanceof Clob) {
					Clob clob = (Clob) value;
					Reader reader = clob.getCharacterStream();
					char[] buffer = new char[1024];
					char[] output = null;
					int len = 0;
					try {
						// Each chunk read grows output to exactly the old length plus the chunk
						// length and copies the chunk to the end, e.g. chunks of 1024 and 300
						// chars give arrays of 1024 then 1324.
						while ((len = reader.read(buffer)) != -1) {
							int dest = 0;
							if (output == null) {
								output = new char[len];
							} else {
								dest = output.length;
								char[] temp = output;
								output = new char[dest + len];
								System.arraycopy(temp, 0, output, 0, temp.length);
							}
							for (int j = 0; j < len; j++) {
								output[(dest + j)] = buffer[j];
							}
						}
					} catch (IOException e) {
						throw new SQLException(e);
					} finally {
						CloseUtil.close(reader);
					}

					// An empty Clob never enters the loop, so the value stored is null rather than
					// an empty array.
					value = output;
				}
				// Data-row column keys are lower-cased, while the metadata row keeps the names
				// exactly as the driver reported them.
				next.addColumn(rsmd.getColumnName(i + 1).toLowerCase(), value,
						rsmd.getColumnType(i + 1));
			}
			result.add(next);
		}
		return result;
	}

	/**
	 * DATE and TIMESTAMP columns are read through their typed getters; all other types go through
	 * getObject, which is where Blob and Clob values come from.
	 */
	private static Object getData(ResultSet rs, int columnIndex,
			Integer jdbcFieldType) throws SQLException {
		Object columnValue = null;

		switch (jdbcFieldType.intValue()) {
		case Types.DATE: // date
			columnValue = rs.getDate(columnIndex);
			break;
		case Types.TIMESTAMP: // timestamp
			columnValue = rs.getTimestamp(columnIndex);
			break;
		default:
			columnValue = rs.getObject(columnIndex);
		}
		return columnValue;
	}
	/**
	 * 执行OQL，目前由于实现原因，执行OQL查询的结果，不支持大字段
	 *
	 * @param designerVO
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @Title: executeOQLQuery
	 */
	public List<DesignerVO> executeOQLQuery(DesignerVO designerVO) throws AbstractQingIntegratedException, SQLException {
		String oql = (String) designerVO.getFieldContent("oql");
		int rows = (Integer) designerVO.getFieldContent("rows");
		DataSet dataset;

		QInfo qInfo;
		try {
			qInfo = QInfo.parse(oql, false);
			// Caps the query at the requested row count: top -1 with rows 100 becomes 100, top 500
			// becomes 100, and top 20 stays 20. The rewritten text is what gets executed.
			if ((qInfo.getTop() == -1) || (qInfo.getTop() > rows)) {
				qInfo.setTop(rows);
			}
			oql = qInfo.toString();
			dataset = null;
		} catch (Exception e) {
			throw new SQLException("解析OQL失败", e);
		}

		try {
			ORMImpl ormImpl = new ORMImpl();
			// Each execution is given a fresh random id as its name.
			dataset = ormImpl.queryDataSet(UUID.randomUUID().toString(), oql,
					new Object[] {});
		} catch (Exception e) {
			throw new SQLException("执行OQL失败", e);
		}

		try {
			RowMeta rowMeta = dataset.getRowMeta();
			int fieldCount = rowMeta.getFieldCount();
			List<DesignerVO> result = new ArrayList<DesignerVO>();
			DesignerVO metaData = new DesignerVO(-1);
			for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
				Field field = rowMeta.getField(fieldIndex);
				DataType dataType = field.getDataType();
				String alias = field.getAlias();
				// Dots in the alias become underscores, so "org.name" is stored as "org_name" next
				// to the original alias; the data rows below use the name the metadata row reports
				// for each index.
				alias = alias.replaceAll("\\.", "_");
				metaData.addColumn(field.getAlias(), alias, dataType.getSqlType());
			}
			result.add(metaData);

			while (dataset.hasNext()) {
				DesignerVO next = new DesignerVO(4);

				Row row = dataset.next();
				// Values are copied by index, each with the SQL type recorded in the metadata row
				// for that index.
				for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
					next.addColumn(metaData.fieldNameAt(fieldIndex),
							row.get(fieldIndex), metaData.typeAt(fieldIndex));
				result.add(next);
			}
			return result;
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			throw new SQLException("解析DataSet失败", e);
		} finally {
			// Closes the data set on both success and failure of the conversion.
			if (dataset != null) {
				dataset.close();
			}
		}
	}

	/**
	 * 调用存储过程
	 *
	 * @param designerVO
	 * @param max
	 * @param paramValues
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws DBManageException
	 * @throws UnSupportDataSourceException
	 * @Title: callProcedure
	 */
	public KsqlRowset callProcedure(DesignerVO designerVO, int max,
			List<KsqlParamValue> paramValues)
			throws AbstractQingIntegratedException, SQLException,
			DBManageException, UnSupportDataSourceException {
		// The procedure content is read from the value, but an empty KsqlRowset is returned
		// whatever the inputs.
		byte[] content = (byte[]) designerVO
				.getFieldContent("FDATASOURCECONTENT");
		return new KsqlRowset();
	}

	public void updateSQLDataSourceList(List<DesignerVO> updateList)
			throws AbstractQingIntegratedException, SQLException {

		String userID = qingContext.getUserId();
		// Each entry is handled in turn with no transaction here: the modify date, then the
		// content, then the references. A failure partway leaves the earlier entries written.
		for (DesignerVO designerVO : updateList) {
			String fid = (String) designerVO.getFieldContent("fid");
			byte[] content = (byte[]) designerVO
					.getFieldContent("fdatasourcecontent");
			getDataSetDao().updateModifyDate(fid, userID);
			getDataSetContentDao().saveDataSetConent(fid, content);
			// 处理引用
			getDBRefHandler().handleDBManagementRef(fid, content);
		}

	}

	public List<ExtReportGroupVO> loadExtReportGroups(String userID)
			throws AbstractQingIntegratedException, SQLException {
		return getExtReportGroupDao().listExtReportGroup(userID);
	}

	public String addDataSource(DataSetPO dataSetPO, byte[] content)
			throws ExtReportNameDuplicateException,
			AbstractQingIntegratedException, SQLException {
		String userID = qingContext.getUserId();
		try {
			// beginRequired joins or opens a transaction; end() in the finally block runs on every
			// path, and markRollback is set only for the three caught exception types, so any
			// other exception ends it without marking rollback.
			tx.beginRequired();

			// 保存数据集信息
			String dataSetID = getDataSetDao().saveOrUpdateDataSet(dataSetPO,
					userID);

			// 保存数据集内容
			getDataSetContentDao().saveDataSetConent(dataSetID, content);

			// 处理引用
			getDBRefHandler().handleDBManagementRef(dataSetID, content);

			return dataSetID;
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (ExtReportNameDuplicateException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}
}
