/*
 * Runs SQL for the report engine against a chosen database and returns the outcome as a ResultSet
 * built from DesignerVO rows. executeQuery resolves the target name to a source, builds a JDBC
 * adapter with a matching connection factory, and then either queries or updates through it.
 * parseResultSetToDesignerVO copies query results into memory, reading large objects fully and
 * honouring a row limit, so the JDBC result set can be closed before returning. Each list starts
 * with a metadata row of type -1 followed by data rows of type 4.
 */
package kd.bos.mservice.extreport.common.strategy.impl;

import com.dornemex.bos.corelayer.IBOSObjectValue;
import com.dornemex.bos.corelayer.proxy.IDBProxy;
import com.dornemex.bos.extreport.common.resultset.ResultSetFactory;
import com.dornemex.bos.extreport.utils.CloseUtil;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionFactory;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.util.DataCenterUtil;

public class DBProxyImpl implements IDBProxy {
	private QingContext qingContext;
	private IDBExcuter dbExcuter;
	private DBConnectionDao dbConnectionDao;

	public DBProxyImpl(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
	}

	@Override
	public Map<String, Object> callProcedure(IBOSObjectValue info) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date requestServerDate(String dateValue) {
		return new Date();
	}

	private DBConnectionDao getDbConnectionDao() {
		if (dbConnectionDao == null) {
			dbConnectionDao = new DBConnectionDao(dbExcuter);
		}
		return dbConnectionDao;
	}

	@Override
	public ResultSet executeQuery(String sql, List<Object> paramValues, int rows, String outDB, boolean isUpdate)
			throws Exception {
		AbstractSource source = null;
		// Null outDB picks the default data center, a data-center name picks that center, and any
		// other name is loaded as a saved external connection.
		if (outDB == null) {
			source = DataCenterUtil.createDefaultDBCenterSource();
		} else if (DataCenterUtil.isDataCenterName(outDB) == true) {
			source = DataCenterUtil.createDBCenterSourceByName(outDB);
		} else {
			// 外部数据源
			DBConnectionPO connectionPO = getDbConnectionDao().loadDBConnectionByName(outDB);
			DBConnection connection = connectionPO.toDBConnection();
			source = connection.getDbSource();
		}
		DBSource dbSource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
		AbstractDBSourceJDBCAdapter jdbcAdapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);

		// The connection factory comes from the original source, not from the converted DBSource,
		// and it is attached before either execute call below.
		IConnectionFactory connFactory = AbstractDBSourceJDBCAdapter.createConnFactoryBySource(source);
		jdbcAdapter.setConnectionFactory(connFactory);

		if (isUpdate == false) {
			ResultSet rs = jdbcAdapter.executeQuery(qingContext, dbSource, sql, paramValues);
			try {
				List<DesignerVO> queryList = parseResultSetToDesignerVO(rs, rows);
				return ResultSetFactory.createResultSet(queryList);
			} finally {
				// The JDBC result set is closed even if parsing throws, and the returned ResultSet
				// holds only copied rows.
				CloseUtil.close(rs);
			}
		} else {
			List<DesignerVO> result = new ArrayList<DesignerVO>();
			int count = jdbcAdapter.executeUpdate(qingContext, dbSource, sql, paramValues);
			{
				DesignerVO metaData = new DesignerVO(-1);
				metaData.addColumn("updateCount", "updateCount");
				result.add(metaData);
			}
			{
				DesignerVO updateResult = new DesignerVO(4);
				updateResult.addColumn("updateCount", count);
				result.add(updateResult);
			}
			return ResultSetFactory.createResultSet(result);
		}
	}

	// 解析ResultSet
	private static Object getData(ResultSet rs, int columnIndex, Integer jdbcFieldType) throws SQLException {
		Object columnValue = null;
		// DATE and TIMESTAMP columns use the typed getters, so they come back as java.sql.Date and
		// Timestamp. Every other type is read with getObject and left to the driver.
		switch (jdbcFieldType) {
		case Types.DATE:
			columnValue = rs.getDate(columnIndex);
			break;
		case Types.TIMESTAMP:
			columnValue = rs.getTimestamp(columnIndex);
			break;
		default:
			columnValue = rs.getObject(columnIndex);
			break;
		}
		return columnValue;
	}

	private static List<DesignerVO> parseResultSetToDesignerVO(ResultSet rs, int rows) throws SQLException {
		List<DesignerVO> result = new ArrayList<DesignerVO>();

		DesignerVO metaData = new DesignerVO(-1);
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			metaData.addColumn(rsmd.getColumnName(i + 1), rsmd.getColumnName(i + 1), rsmd.getColumnType(i + 1));
		}
		result.add(metaData);

		// k is the count of data rows plus one, and isOK turns true once a row pushes k past rows;
		// that row is still added and the loop stops after it. With rows 2, the first row gives k
		// 2 and the second gives k 3, which yields two rows. With rows -1, isOK is never set and
		// every row is copied. A limit of 0 still yields one row when the result is not empty.
		int k = 1;
		boolean isOK = false;
		while (rs.next() && !isOK) {
			k++;
			isOK = (rows == -1) ? false : (k > rows);
			DesignerVO next = new DesignerVO(4);
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				int columnIndex = i + 1;
				Object value = getData(rs, columnIndex, metaData.typeAt(i));
				// Blobs are read in 1024-byte chunks into a byte array, and any IOException
				// becomes a SQLException, so the value no longer depends on the open result set.
				if (value instanceof Blob) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Blob blob = (Blob) value;
					InputStream in = blob.getBinaryStream();

					byte[] buffer = new byte[1024];
					int len = -1;
					try {
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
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
					// The char array grows by exactly each chunk's length, copying earlier content
					// forward. An empty Clob leaves output null, so the column value becomes null
					// instead of an empty array.
					char[] output = null;
					int len = 0;
					try {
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
								output[dest + j] = buffer[j];
							}
						}
					} catch (IOException e) {
						throw new SQLException(e);
					} finally {
						CloseUtil.close(reader);
					}
					value = output;
				}

				// Data-row column names are lowercased, while the metadata row keeps the driver's
				// original case.
				next.addColumn(rsmd.getColumnName(i + 1).toLowerCase(), value, rsmd.getColumnType(i + 1));
			}
			result.add(next);
		}

		return result;
	}

}
