package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.network.blacklist.IpBlackList;
import com.dornemex.bos.qing.common.spi.IQProfilerSupporter;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.IResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl.DefaultResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.handler.ColumnListHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.LeafNodeHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.StoredProcedureParamsHandler;
import com.dornemex.bos.qing.data.domain.source.db.handler.VersionResultSetHandler;
import com.dornemex.bos.qing.data.domain.source.db.impl.AccessSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.AliyunOdpsSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.ApacheDrillSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.DB2SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.DMSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDB100SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDB200300SourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.GaussDBVersionEnum;
import com.dornemex.bos.qing.data.domain.source.db.impl.GreenplumSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.HANASourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.HiveSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.ImpalaSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.KylinSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.MySQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.OpenLookengSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.OracleSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.PostgreSQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.RedShiftSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SQLServerSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SparkSQLSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SqliteSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SysbaseIQSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.impl.SysbaseSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.query.DBQueryRunner;
import com.dornemex.bos.qing.data.domain.source.db.resultset.ResultSetStub;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.db.DBDriverException;
import com.dornemex.bos.qing.data.exception.db.DBDriverUnsupportedJDKVersionException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.exception.db.DBForbiddenException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLExcuseException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBSPExecuteException;
import com.dornemex.bos.qing.data.exception.db.DBSPNameRepeatException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotFoundResultSetException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBSQLExcuseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Field;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.QProfilerSupporter;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**
 * Base of the per-database adapters; the inner table creators are non-static, so they open
 * connections through the enclosing adapter's getConnection and honour its connection factory.
 */
public abstract class AbstractDBSourceJDBCAdapter implements IStoredProcedure {
	/**
	 * Seconds. The static block applies it once to DriverManager, which is JVM-wide, so it also
	 * governs DriverManager logins made outside this class.
	 */
	protected static final int LOGIN_TIMEOUT = 10;
	public static final String KSQL_DIALECT = "/*dialect*/";
	public static final String KSQL_QING = "/*qing*/";
	/**
	 * Null unless setConnectionFactory is called; while null, getConnection falls back to
	 * getConnectionImpl and the pool, and isConnSupportKsql is false.
	 */
	private IConnectionFactory connectionFactory;

	static {
		DriverManager.setLoginTimeout(LOGIN_TIMEOUT);
	}

	public static AbstractDBSourceJDBCAdapter newInstance(AbstractSource source)
			throws UnSupportDataSourceException {
		return getDBSourceJDBCAdapterInner(source);
	}

	/**
	 * Returns a DBSource unchanged. Any other source goes through the registered
	 * IBizSourceConversionStrategy, and null comes back when none is registered, so callers must
	 * handle a null result.
	 */
	public static DBSource createDBSourceBySource(AbstractSource source) {
		if (source instanceof DBSource) {
			return (DBSource) source;
		}
		IBizSourceConversionStrategy sourceConversionStrategy = CustomStrategyRegistrar
				.getStrategy(IBizSourceConversionStrategy.class);
		if (sourceConversionStrategy != null) {
			return sourceConversionStrategy.createDBSourceByBizSource(source);
		}
		return null;
	}

	/**
	 * A plain DBSource yields null here, which leaves it on the pooled path; other sources get
	 * whatever factory the registered strategy builds, or null when there is no strategy.
	 */
	public static IConnectionFactory createConnFactoryBySource(
			AbstractSource source) {
		if (source instanceof DBSource) {
			return null;
		}
		IBizSourceConversionStrategy sourceConversionStrategy = CustomStrategyRegistrar
				.getStrategy(IBizSourceConversionStrategy.class);
		if (sourceConversionStrategy != null) {
			return sourceConversionStrategy.createConnFactoryByBizSource(source);
		}
		return null;
	}
	
	/**
	 * The cast assumes a DBSource. Any other AbstractSource fails with ClassCastException before
	 * the switch is reached.
	 */
	private static AbstractDBSourceJDBCAdapter getDBSourceJDBCAdapterInner(AbstractSource source)
			throws UnSupportDataSourceException {
		DBSource dataBase = (DBSource) source;
		DBSource.DBType dbType = dataBase.getDbType();
		AbstractDBSourceJDBCAdapter dbSourceJDBCAdapter = null;
		switch (dbType) {
        case MYSQL:
            dbSourceJDBCAdapter = MySQLSourceJDBCAdapter.newInstance();
            break;
        case SQLSERVER:
            dbSourceJDBCAdapter = SQLServerSourceJDBCAdapter.newInstance();
            break;
        case ORACLE:
            dbSourceJDBCAdapter = OracleSourceJDBCAdapter.newInstance();
            break;
        case DB2:
            dbSourceJDBCAdapter = DB2SourceJDBCAdapter.newInstance();
            break;
        case POSTGRESQL:
            dbSourceJDBCAdapter = PostgreSQLSourceJDBCAdapter.newInstance();
            break;
        case SQLITE:
            dbSourceJDBCAdapter = SqliteSourceJDBCAdapter.newInstance();
            break;
        case ACCESS:
            dbSourceJDBCAdapter = AccessSourceJDBCAdapter.newInstance();
            break;
        case HIVE:
            dbSourceJDBCAdapter = HiveSourceJDBCAdapter.newInstance();
            break;
        case HANA:
            dbSourceJDBCAdapter = HANASourceJDBCAdapter.newInstance();
            break;
        case ODPS:
            dbSourceJDBCAdapter = AliyunOdpsSourceJDBCAdapter.newInstance();
            break;
        case REDSHIFT:
            dbSourceJDBCAdapter = RedShiftSourceJDBCAdapter.newInstance();
            break;
        case SYBASE:
            dbSourceJDBCAdapter = SysbaseSourceJDBCAdapter.newInstance();
            break;
        // TIDB shares the MYSQL adapter.
        case TIDB:
            dbSourceJDBCAdapter = MySQLSourceJDBCAdapter.newInstance();
            break;
        case DM:
            dbSourceJDBCAdapter = DMSourceJDBCAdapter.newInstance();
            break;
        case GREENPLUM:
            dbSourceJDBCAdapter = GreenplumSourceJDBCAdapter.newInstance();
            break;
        case GAUSSDB:
            // Only a persisted version that maps to GaussDB100 selects that adapter; every other
            // mapping, including versions the enum does not recognise, falls to the 200/300
            // adapter.
            GaussDBVersionEnum dbVersionEnum = GaussDBVersionEnum.fromPersistance(dataBase.getDbVersion());
            if (dbVersionEnum == GaussDBVersionEnum.GaussDB100) {
                dbSourceJDBCAdapter = GaussDB100SourceJDBCAdapter.newInstance();
            } else {
                dbSourceJDBCAdapter = GaussDB200300SourceJDBCAdapter.newInstance();
            }
            break;
        case APACHEDRILL:
        	dbSourceJDBCAdapter = ApacheDrillSourceJDBCAdapter.newInstance();
            break;
        case SPARKSQL:
        	dbSourceJDBCAdapter = SparkSQLSourceJDBCAdapter.newInstance();
            break;
        case SYBASEIQ:
        	dbSourceJDBCAdapter = SysbaseIQSourceJDBCAdapter.newInstance();
            break;
        case IMPALA:
            dbSourceJDBCAdapter = ImpalaSourceJDBCAdapter.newInstance();
            break;
        case KYLIN:
            dbSourceJDBCAdapter = KylinSourceJDBCAdapter.newInstance();
            break;
        case OPENLOOKENG:
        	// OPENLOOKENG is the only case whose factory receives the source itself.
        	dbSourceJDBCAdapter = OpenLookengSourceJDBCAdapter.newInstance(source);
            break;
		default:
			break;
		}

		// Every DBType without its own case reaches this point with a null adapter and is rejected
		// here instead of returning null.
		if (null == dbSourceJDBCAdapter) {
			throw new UnSupportDataSourceException("unsupport DBType:"
					+ dbType);
		}
		return dbSourceJDBCAdapter;
	}

	@SuppressWarnings("rawtypes")
	protected final void queryTableLeafNodes(FolderNode root,
			DBSource dataBase, String tableQuerySql, Object[] params)
			throws AbstractDBSourceException {
		// Fixes the leaf type to "table"; other leaf kinds go through queryLeafNodes directly.
		queryLeafNodes(root, dataBase, tableQuerySql, params, "table");
	}

	public final void setConnectionFactory(
			IConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public final IConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	@SuppressWarnings("rawtypes")
	protected void queryLeafNodes(FolderNode root, DBSource dataBase,
			String tableQuerySql, Object[] params, String leafNodeType)
			throws AbstractDBSourceException {
		try {
			// Qing first, then dialect, so the dialect marker ends up outermost.
			tableQuerySql = checkAndAddKSqlQing(tableQuerySql);
			tableQuerySql = checkAndAddKSqlDialect(tableQuerySql);
			// The provider opens its connection only when the runner asks for it, and the strategy
			// check in getConnection runs then.
			DBQueryRunner queryRunner = new DBQueryRunner(
					getConnectionProvider(dataBase));
			List<LeafNode> nodeList = queryRunner.query(tableQuerySql,
					new LeafNodeHandler(leafNodeType), params);
			// Children are appended in result-set order and after any existing children of root;
			// nothing is de-duplicated here.
			for (LeafNode leafNode : nodeList) {
				root.addChild(leafNode);
			}
		} catch (SQLException e) {
			throw AbstractDBSourceException.parseSQLException(e);
		}
	}

	// abstract methods follows
	// ///////////////////////////////////////////////////////////////////////////////////
	protected abstract String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException;

	protected abstract String getDriverClassName();

	/**
	 * Order matters: the blacklist is checked before the URL is built or the driver loaded, so a
	 * blocked address never reaches a driver. The result carries the decoded password that the
	 * pool connects with.
	 */
	protected JDBCConnectionPool.JDBCModel checkerDataBaseParams(DBSource dataBase)
			throws AbstractDBConnectException {
		// 若黑名单中包含该ip，抛出异常，不允许连接
		if (IpBlackList.getInstance().isInDbBlackList(dataBase.getDbAddress())) {
			throw new DBForbiddenException("db connection is forbidden");
		}

		final String connectUrl = getJDBCUrl(dataBase);
		final String driverClassName = getDriverClassName();

		try {
			// Loading the class runs the driver's static initialiser, which registers it with
			// DriverManager. UnsupportedClassVersionError means the driver classes were compiled
			// for a newer JVM than the running one.
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new DBDriverException(e, driverClassName);
		} catch (UnsupportedClassVersionError e) {
			throw new DBDriverUnsupportedJDKVersionException(e,driverClassName);
		}
		
		Driver driver = null;
		try {
			// Looks up a registered driver that accepts this URL; a URL no driver accepts raises
			// SQLException, mapped to DBDriverException.
			driver = DriverManager.getDriver(connectUrl);
		} catch (SQLException e) {
			throw new DBDriverException(e, driverClassName);
		}
		if (null == driver) {
			throw new DBDriverException(driverClassName);
		}
		String enCodePsw = dataBase.getPassword();
		// The stored password is Base64 text; the decoded bytes are turned into a String with the
		// platform default charset.
		String password = new String(Base64.decodeBase64(enCodePsw));

		return new JDBCConnectionPool.JDBCModel(driverClassName, connectUrl, dataBase.getUserName(),
				password);
	}

	public Connection getConnectionImpl(DBSource dataBase)
			throws AbstractDBConnectException {
		// Blacklist and driver failures surface here as their own exception types, before the pool
		// is touched.
		JDBCConnectionPool.JDBCModel jdbcModel = checkerDataBaseParams(dataBase);
		Connection connection;
		try {
			connection = JDBCConnectionPool
					.getConnectionFromPool(jdbcModel);
		} catch (Exception e) {
			throw new DBConnectionOpenException(e);
		}

		try {
			setConnectionAttribute(dataBase, connection);
			return connection;
		} catch (SQLException e) {
			// The connection is closed when setting its attributes fails, so a half-configured
			// connection is never returned.
			CloseUtil.close(connection);
			throw new DBConnectionOpenException(e);
		}
	}
	
	/**
	 * By default connections are read-only with manual commit. executeUpdate therefore makes its
	 * connection writable and commits explicitly. Subclasses may override this to change both.
	 */
	protected void setConnectionAttribute(DBSource dataBase,Connection connection) throws SQLException {
		connection.setReadOnly(true);
		connection.setAutoCommit(false);
	}

	protected final String checkAndAddKSqlDialect(String sql) {
		// Without a KSQL-capable factory the SQL comes back unchanged.
		if (isConnSupportKsql()) {
			return KSQL_DIALECT + sql;
		}
		return sql;
	}

	protected final String checkAndAddKSqlQing(String sql) {
		if (isConnSupportKsql()) {
			return KSQL_QING + sql;
		}
		return sql;
	}

	protected final List<StoredProcedureParameter> queryStoredProcedureParams(
			String sql, DBSource dbSource, Object[] params)
			throws AbstractDBSourceException {
		// Only the dialect marker is added here, not the qing marker.
		sql = checkAndAddKSqlDialect(sql);
		DBQueryRunner queryRunner = new DBQueryRunner(
				getConnectionProvider(dbSource));
		try {
			return queryRunner.query(sql, new StoredProcedureParamsHandler(
					dbSource), params);
		} catch (SQLException e) {
			throw AbstractDBSourceException.parseSQLException(e);
		}
	}

	protected final IConnectionProvider getConnectionProvider(
			final DBSource dbSource) {
		// A new provider on each call. Each prepareConn call goes through getConnection again, so
		// a changed factory or strategy takes effect on the next request.
		return new IConnectionProvider() {
			public Connection prepareConn() throws AbstractDBConnectException {
				return getConnection(dbSource);
			}
		};
	}

	/**
	 * Returns the first column of every row as a string list. Example: rows [sales, sys, hr] with
	 * ignoreDbs {sys} give [sales, hr]. removeAll drops every occurrence, and no KSQL marker is
	 * added to this SQL.
	 */
	@SuppressWarnings("unchecked")
	protected final List<String> queryDBNames(DBSource dataBase,
			String sql, Object[] params, Set<String> ignoreDbs)
			throws AbstractDBSourceException {
		try {
			DBQueryRunner queryRunner = new DBQueryRunner(
					getConnectionProvider(dataBase));
			List<String> queryResultList = queryRunner.query(sql,
					new ColumnListHandler(1), params);
			if (null != ignoreDbs) {
				queryResultList.removeAll(ignoreDbs);
			}
			return queryResultList;
		} catch (SQLException e) {
			throw AbstractDBSourceException.parseSQLException(e);
		}
	}

	// public methods follows
	// ///////////////////////////////////////////////////////////////////////////////////
	public final Connection getConnection(DBSource dataBase)
			throws AbstractDBConnectException {
		// The strategy check runs before every connection, on both the factory and the pool path.
		IDBConnectionCheckerStrategy connectionCheckerStrategy = CustomStrategyRegistrar
				.getStrategy(IDBConnectionCheckerStrategy.class);
		if (connectionCheckerStrategy != null) {
			connectionCheckerStrategy.check();
		}
		// When a factory is set, it wins and the dataBase argument is not used to connect.
		if (null != connectionFactory) {
			return connectionFactory.createConnect();
		} else {
			return getConnectionImpl(dataBase);
		}
	}

	/**
	 * Either returns true or throws; the connection is opened only to prove it can be and is
	 * closed right away.
	 */
	public boolean checkConnection(QingContext qingContext,AbstractSource source)
			throws AbstractDBConnectException {
		DBSource dataBase = (DBSource) source;
		Connection conn = null;
		try {
			conn = getConnection(dataBase);
		} finally {
			CloseUtil.close(conn);
		}
		return true;
	}

	public abstract AbstractNode getUsableEntities(
			QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException;

	/**
	 * The system property holds comma-separated tenant ids exempt from the timeout, compared by
	 * exact equals with no trimming. Example: "t1,t2" exempts "t2", but "t1, t2" does not, since
	 * the entry is " t2". Everyone else gets qing.db.query.timeout seconds, 300 when unset.
	 */
	public void setQueryTimeout(QingContext qingContext,PreparedStatement ps)throws SQLException {
		// 处理租户不设置
		boolean exist = false;
        String tenentIdStr = SystemPropertyUtil.getString("qing.db.query.timeout.exclution");
        if (null != tenentIdStr && !tenentIdStr.isEmpty()) {
            String[] tenentIds = tenentIdStr.split(",");
            for (String tenentId : tenentIds) {
            	if(tenentId.equals(qingContext.getTenantId())){
            		exist = true;
            		break;
            	}
            }
        }	
        if(!exist){
        	ps.setQueryTimeout(SystemPropertyUtil.getInt("qing.db.query.timeout", 300));
        }
	}

	/**
	 * A new convertor on every call; subclasses override it to change how result values are
	 * converted.
	 */
	protected IResultSetDataConvertor getDataConvertor() {
		return new DefaultResultSetDataConvertor();
	}
	
	public String getSchemaPattern(DBSource dataBase) {
		// "%" is the JDBC metadata wildcard, so by default every schema matches.
		return "%";
	}
	
	public String wrapTableAssociateName(DBSource dbSource,String tableAssociateName) {
		// Identity by default. getTable and getDataBaseSelectSQL use the wrapped name both in the
		// field query and in the comment lookups.
		return tableAssociateName;
	}
	
	public String getLeftDelimiter(){
		// Empty delimiters leave the table name unquoted in getTable's "select * from" statement.
		return "";
	}
	
	public String getRightDelimiter(){
		return "";
	}
	
	protected boolean supportHint(){
		return false;
	}
	
	/**
	 * When a profiler supporter is present, the statement is proxied under the given SQL text.
	 * checkSQLExecutable and UserSqlDBTableCreator pass the inner SQL, not the wrapped probe, so
	 * that text labels the proxy.
	 */
	protected PreparedStatement wrapPrepareStatement(String sql,PreparedStatement preparedStatement){
		IQProfilerSupporter supporter = QProfilerSupporter.getProfilerSupporter();
		if(null != supporter){
			return supporter.makeProxy(sql,preparedStatement);
		}
		return preparedStatement;
	}
	
	/**
	 * Null by default, which makes getDbVersion return "" without opening a connection.
	 */
	protected String getSelectVersionSql(){
		return null;
	}
	
	/**
	 * Query failures do not propagate: the exception message is returned in place of a version, or
	 * "" when the message is null.
	 */
	public String getDbVersion(DBSource dbSource) {
		String sql = getSelectVersionSql();
		if(StringUtils.isNotBlank(sql)){
			try {
				DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dbSource));
				return queryRunner.query(sql,new VersionResultSetHandler());
			} catch (Exception e) {
				String errorMessage = e.getMessage();
				// 查询失败时返回错误信息
				return errorMessage != null ? errorMessage : "";
			}
		}
		return "";
	}

	protected String getSPCmdFormate(DBSource dbSource) {
		// First %s takes the procedure name, second the placeholder list.
		return "{call %s( %s )}";
	}

	/**
	 * Builds a JDBC call escape with one placeholder per parameter. Example: name p with three
	 * parameters gives "{call p( ?,?,? )}". With none, the placeholder list is empty, giving
	 * "{call p(  )}". Types that do not support stored procedures are rejected before anything is
	 * built.
	 */
	@SuppressWarnings("unused")
	protected final String getStoredProcedureExecSql(DBSource dbSource,
			StoredProcedure storedProce) throws DBSPNotSupportException {
		if (!DBSource.supportStoredProcedure(dbSource.getDbType())) {
			throw new DBSPNotSupportException();
		}

		List<StoredProcedureParameter> parameters = storedProce
				.getParameters();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			if (i == parameters.size() - 1) {
				sb.append('?');
			} else {
				sb.append('?').append(',');
			}
		}

		return String.format(getSPCmdFormate(dbSource), storedProce.getAssociateName(),
				sb.toString());
	}

	/**
	 * Checks that user SQL compiles and runs without fetching data: the SQL is wrapped so the
	 * outer filter returns no rows, and the result set is never read. Success is silent; any
	 * failure throws.
	 */
	public void checkSQLExecutable(QingContext qingContext,DBSource dataBase,
			DBSource.UserSQL.SQLType sqlType, String sqlContent)
			throws AbstractDBSourceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";

		try {
			// The connection is obtained before the SQL is transformed, so a connection failure is
			// reported before any transformation error.
			conn = getConnection(dataBase);
			sql = SQLHelper.systemVarUserSqlTransformToSql(qingContext, sqlContent);
			// 对ksql语句进行特殊处理
			sql = SQLHelper.ksqlToDialect(dataBase.getDbType(), sqlType, sql);
			
			// Example: "select a from x" becomes "select * from ( select a from x ) t where 1=0".
			String exeSql = String.format("select * from ( %s ) t where 1=0",
					sql);
			
			exeSql = checkAndAddKSqlDialect(exeSql);
			ps = conn.prepareStatement(exeSql);
			setQueryTimeout(qingContext,ps);
			rs = wrapPrepareStatement(sql, ps).executeQuery();
		} catch (SQLException e) {
			// SQLException is reported together with the transformed SQL. Every other exception is
			// wrapped without it, including connection errors from getConnection.
			throw new DBExcuseException(e, sql);
		} catch (Exception e) {
			throw new DBExcuseException(e);
		} finally {
			CloseUtil.close(conn, ps, rs);
		}
	}

	/**
	 * Rejects the first repeated name among root's direct children. A null root, or one with fewer
	 * than two children, passes. Names are compared with equals through the set.
	 */
	protected static void checkStoredProcedureNameNotRepeat(FolderNode root)
			throws DBSPNameRepeatException {
		if (root != null && root.getChildCount() > 1) {
			List<AbstractNode> nodeList = root.getChildren();
			Set<String> set = new HashSet<String>(nodeList.size());
			for (AbstractNode abstractNode : nodeList) {
				if (set.contains(abstractNode.getName())) {
					throw new DBSPNameRepeatException();
				}
				set.add(abstractNode.getName());
			}
		}
	}

	// public method is above
	//////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("rawtypes")
	public abstract List<String> getDatabaseNameList(AbstractSource source)
			throws AbstractDBSourceException;

	/**
	 * User SQL is tested before stored procedure, so a name registered as both is treated as user
	 * SQL; anything else is read as a table.
	 */
	public AbstractDBTableCreator createDBTableCreator(DBSource dbSource,
			String associateName) {
		if (dbSource.isUserSql(associateName)) {
			return new UserSqlDBTableCreator(dbSource, associateName);
		} else if (dbSource.isStoredProcedure(associateName)) {
			return new StoredProcedureDBTableCreator(dbSource, associateName);
		}
		return new GeneralDBTableCreator(dbSource, associateName);
	}

	private class StoredProcedureDBTableCreator extends AbstractDBTableCreator {
		public StoredProcedureDBTableCreator(DBSource dbSource,String associateName) {
			this.dbSource = dbSource;
			this.associateName = associateName;
		}
		/**
		 * Reads the column list from the metadata of the procedure's first result set, passing
		 * dbType so Hive-style "t." prefixes are stripped.
		 */
		public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException {
			StoredProcedure storedProcedure = dbSource
					.getStoredProcedure(associateName);
			Connection conn = null;
			CallableStatement ps = null;
			ResultSet rs = null;
			try {
				conn = getConnection(dbSource);
				String sql = getStoredProcedureExecSql(dbSource, storedProcedure);
				ps = SQLHelper.prepareCall(conn, sql);
				rs = SQLHelper.getExecResultSet(qingContext, conn, dbSource, ps,
						storedProcedure);
				ResultSetMetaData metaData = rs.getMetaData();

				Table table = new Table();
				table.setName(storedProcedure.getName());
				table.setSource(dbSource.getName());
				addTablePeerFields(table, metaData, dbSource.getDbType());
				return table;
			} catch (DBSPNotFoundResultSetException e) {
				throw e;
			} catch (SQLException e) {
				throw new DBSPExecuteException(e);
			} catch (DBSPNotSupportException e) {
				throw e;
			} catch (Exception e) {
				throw new DBExcuseException(e);
			} finally {
				CloseUtil.close(conn, ps, rs);
			}
		}
	}

	/**
	 * Describes a user SQL by running it wrapped in a zero-row select and reading the result
	 * metadata.
	 */
	private class UserSqlDBTableCreator extends AbstractDBTableCreator {
		public UserSqlDBTableCreator(DBSource dbSource,String associateName) {
			this.dbSource = dbSource;
			this.associateName = associateName;
		}

		public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException, AbstractMacroException {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = "";
			boolean isKSQL = false;

			try {
				conn = getConnection(dbSource);
				DBSource.UserSQL userSQL = dbSource.getUserSql(associateName);
				
				// An unrecognised type name makes valueOf throw, which the final catch wraps as
				// DBExcuseException while isKSQL is still false.
				isKSQL = DBSource.UserSQL.SQLType.KSQL.equals(DBSource.UserSQL.SQLType.valueOf(userSQL.getSqlType()));
				
				// The runtime form returns the rewritten SQL together with the ordered values for
				// its placeholders.
				SQLHelper.RuntimeUserSQL runtimeUserSQL = SQLHelper.processUserSQL(userSQL,dbSource.getDbType(),qingContext);
				sql = runtimeUserSQL.getSQL();
				List<Object> userSQLParams = runtimeUserSQL.getParam();
				
				String exeSql = String.format("select * from ( %s ) t where 1=0",
						sql);
				
				exeSql = checkAndAddKSqlQing(exeSql);
				
				exeSql = checkAndAddKSqlDialect(exeSql);
				
				ps = conn.prepareStatement(exeSql);
				
				int size = userSQLParams.size();
				// Values are bound in list order to 1-based positions, so the list must match the
				// placeholder order in the wrapped SQL.
				for (int idx = 0; idx < size; idx++) {
					Object param = userSQLParams.get(idx);
					SQLHelper.setParams(ps,idx + 1,param);
				}

				setQueryTimeout(qingContext,ps);
				rs = wrapPrepareStatement(sql, ps).executeQuery();

				ResultSetMetaData metaData = rs.getMetaData();

				Table table = new Table();
				table.setName(userSQL.getName());
				table.setSource(dbSource.getName());
				addTablePeerFields(table, metaData, dbSource.getDbType());
				return table;
			} catch (SQLException e) {
				// isKSQL is set before any statement work, so the SQL error type reflects the user
				// SQL's declared kind.
				if (isKSQL) {
					throw new DBKSQLExcuseException(e, sql);
				} else {
					throw new DBSQLExcuseException(e, sql);
				}
			} catch (AbstractMacroException e) {
				throw e;
			} catch (DBKSQLNotSupportException e) {
				throw e;
			} catch (Exception e) {
				throw new DBExcuseException(e);
			} finally {
				CloseUtil.close(conn, ps, rs);
			}
		}

	}

	private class GeneralDBTableCreator extends AbstractDBTableCreator {
		public GeneralDBTableCreator(DBSource dbSource,String associateName) {
			this.dbSource = dbSource;
			this.associateName = associateName;
		}

		/**
		 * Checked and unchecked failures alike become DBExcuseException; only the connection is
		 * opened here, and getTable closes its own statements.
		 */
		public Table getTablePeer(QingContext qingContext) throws AbstractDBSourceException {
			Connection conn = null;
			try {
				conn = getConnection(dbSource);
				return getTable(conn, dbSource, associateName);
			} catch (SQLException e) {
				throw new DBExcuseException(e);
			} catch (Exception e) {
				throw new DBExcuseException(e);
			} finally {
				CloseUtil.close(conn);
			}
		}
	}

	/**
	 * Builds a Table in three steps: the display name from the table-comment query, the fields
	 * from a zero-row select, and column display names from the column-comment query. Steps one
	 * and three run only for types whose comment SQL getDataBaseSelectSQL supplies.
	 */
	protected Table getTable(Connection conn, DBSource dbSource,
			String tableAssociateName) throws SQLException {
		Table table = new Table();
		table.setName(tableAssociateName);
		table.setSource(dbSource.getName());

		ResultSet rs = null;
		PreparedStatement ps = null;
		String[] baseSelectSQL = getDataBaseSelectSQL(dbSource,
				tableAssociateName);

		try {
			String sql = "";
			// 表中文名
			if (baseSelectSQL[0] != null) {
				sql = baseSelectSQL[0];
				sql = checkAndAddKSqlQing(sql);
				sql = checkAndAddKSqlDialect(sql);
				ps = conn.prepareStatement(sql);
				// Only the SQLSERVER query uses a placeholder, so only it binds the wrapped name;
				// the other types embed the name as an escaped literal.
				if (DBSource.DBType.SQLSERVER == dbSource.getDbType()) {
					ps.setString(1, wrapTableAssociateName(dbSource, tableAssociateName));
				}
				rs = ps.executeQuery();
				// Every row overwrites the display name, so the last row's comment wins when the
				// query matches more than one.
				while (rs.next()) {
					table.setDisplayName(rs.getString("table_comment"));
				}
			}

			// 表字段
			sql = String.format("select * from %s where 1=0", getLeftDelimiter()
					+ wrapTableAssociateName(dbSource,tableAssociateName)
					+ getRightDelimiter());
			sql = checkAndAddKSqlQing(sql);
			sql = checkAndAddKSqlDialect(sql);
			// The previous statement and result set are closed before the variables are reused;
			// otherwise they would stay open until the connection closed.
			CloseUtil.close(ps, rs);
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();

			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			addTablePeerFields(table, resultSetMetaData);

			// 字段名对应字段中文名
			if (baseSelectSQL[1] != null) {
				// This query gets only the dialect marker, not the qing marker.
				sql = baseSelectSQL[1];
				sql = checkAndAddKSqlDialect(sql);
				CloseUtil.close(ps, rs);
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				Map<String, String> fieldComment = new HashMap<String, String>(16);
				while (rs.next()) {
					fieldComment.put(rs.getString("column_name"),
							rs.getString("column_comment"));
				}

				List<Field> tableFields = table.getFields();
				for (Field field : tableFields) {
					// Lookup is by exact name. A field whose label differs in case from
					// column_name, or that has no row, gets a null display name.
					field.setDisplayName(fieldComment.get(field
							.getName()));
				}
			}
		} finally {
			CloseUtil.close(ps, rs);
		}
		return table;
	}

	protected void addTablePeerFields(Table table, ResultSetMetaData metaData) throws SQLException {
		// A null dbType means no alias stripping.
		addTablePeerFields(table, metaData, null);
	}

	/**
	 * One field a column, named by its label. Hive-protocol servers report the columns of
	 * "select * from ( sql ) t" as "t.name", so the alias is dropped for them.
	 */
	protected void addTablePeerFields(Table table, ResultSetMetaData metaData, DBSource.DBType dbType)
			throws SQLException {
		// JDBC columns are 1-based. Example: for HIVE, a label "t.amount" becomes the field
		// "amount"; for other types it stays "t.amount".
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = metaData.getColumnLabel(i);
			if ((DBSource.DBType.HIVE == dbType || DBSource.DBType.SPARKSQL == dbType) && name.startsWith("t.")) {
				name = name.substring(2);
			}
			table.addField(new Field(name));
		}
	}

	/**
	 * Returns a two-element array. Index 0 is the table-comment query and index 1 is the
	 * column-comment query. Both stay null for database types outside this switch, and getTable
	 * then skips those steps. The SQL Server table-comment query takes the table name as its one
	 * parameter.
	 */
	private String[] getDataBaseSelectSQL(DBSource dbSource,
			String tableAssociateName) {
		tableAssociateName = wrapTableAssociateName(dbSource, tableAssociateName);
		DBSource.DBType dbType = dbSource.getDbType();
		// 名称作为字符串字面量拼入SQL，需转义
		String nameLiteral = escapeSqlLiteral(tableAssociateName, DBSource.DBType.MYSQL == dbType);
		String[] selectSQl = new String[2];
		String sqlTable = "";
		String sqlField = "";
		switch (dbType) {
		case MYSQL:
			sqlTable = String
					.format("select table_name,table_comment from information_schema.TABLES where TABLE_SCHEMA = '%s' and table_name = '%s'",
							escapeSqlLiteral(dbSource.getDbName(), true), nameLiteral);
			sqlField = String
					.format("select column_name,column_comment from information_schema.COLUMNS where TABLE_NAME='%s'",
							nameLiteral);
			selectSQl[0] = sqlTable;
			selectSQl[1] = sqlField;
			break;
		case SQLSERVER:
			// table
			sqlTable = "select cast(d.name as varchar(500)) as table_name, cast(f.value as varchar(500)) as table_comment from sysobjects d left join sys.extended_properties f on d.id = f.major_id where f.minor_id = 0 and (TYPE = 'U' OR TYPE = 'V') and d.name = ?";
			// field
			sqlField = String
					.format("SELECT cast(B.name as varchar(500)) AS column_name, cast(C.value as varchar(500)) AS column_comment FROM sys.tables A INNER JOIN sys.columns B ON B.object_id = A.object_id LEFT JOIN sys.extended_properties C ON C.major_id = B.object_id AND C.minor_id = B.column_id WHERE A.name = '%s';",
							nameLiteral);
			selectSQl[0] = sqlTable;
			selectSQl[1] = sqlField;
			break;
		case ORACLE:
			sqlTable = String
					.format("SELECT TABLE_NAME, comments as table_comment FROM USER_TAB_COMMENTS where TABLE_NAME = '%s'",
							nameLiteral);
			sqlField = String
					.format("SELECT COLUMN_NAME, COMMENTS as column_comment FROM USER_COL_COMMENTS WHERE TABLE_NAME ='%s'",
							nameLiteral);
			selectSQl[0] = sqlTable;
			selectSQl[1] = sqlField;
			break;
		case POSTGRESQL:
			sqlTable = String.format("select distinct relname as table_name,cast(obj_description(c.oid) as varchar) as table_comment from pg_class c where c.relname = '%s';",nameLiteral);
			sqlField = String.format("SELECT a.attname AS column_name, col_description (a.attrelid, a.attnum) AS column_comment FROM pg_class c, pg_attribute a WHERE a.attrelid = c.oid and a.attnum > 0 and a.atttypid >0 and c.relname = '%s'",nameLiteral);
			selectSQl[0] = sqlTable;
			selectSQl[1] = sqlField;
			break;
		default:
			break;
		}
		return selectSQl;
	}

	/**
	 * Doubles single quotes and, when asked, backslashes. Example with backslashes: O'Brien\x
	 * becomes O''Brien\\x. Neither replacement adds characters the other acts on, so their order
	 * does not change the result. A null value stays null, which String.format then renders as the
	 * text null.
	 */
	private static String escapeSqlLiteral(String value, boolean escapeBackslash) {
		if (value == null) {
			return null;
		}
		String result = escapeBackslash ? value.replace("\\", "\\\\") : value;
		return result.replace("'", "''");
	}

	protected boolean needCalculateTotalCount() {
		// True by default; subclasses can return false to opt out.
		return true;
	}

	public boolean isConnSupportKsql() {
		// True only when a factory is set and reports KSQL support; this gates both prefix
		// markers.
		return null != connectionFactory && connectionFactory.supportKSql();
	}

	/**
	 * handle runs while the result set is still open; query closes the connection, statement and
	 * result set as soon as it returns, so the handler must consume everything it needs.
	 */
	public static interface QueryResultHandler<T> {
		T handle(ResultSet resultSet) throws SQLException;
	}

	/**
	 * Runs one SELECT and passes the live result set to the handler. Only the dialect marker is
	 * added, and the SQL is transformed before the connection is opened. Runtime exceptions
	 * propagate unchanged, and resources are closed on every exit path.
	 */
	public <T> T query(QingContext qingContext,DBSource dataBase, String sql, DBSource.UserSQL.SQLType sqlType,
			QueryResultHandler<T> resultHanlder) throws SQLException,
			AbstractDBSourceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			sql = SQLHelper.systemVarUserSqlTransformToSql(qingContext, sql);
			// 对ksql语句进行特殊处理
			sql = SQLHelper.ksqlToDialect(dataBase.getDbType(), sqlType, sql);
			
			sql = checkAndAddKSqlDialect(sql);
			
			conn = getConnection(dataBase);
			ps = conn.prepareStatement(sql);
			
			setQueryTimeout(qingContext,ps);
			// A hint to the driver to fetch rows in batches of 100.
			ps.setFetchSize(100);
			
			rs = wrapPrepareStatement(sql, ps).executeQuery();
			return resultHanlder.handle(rs);	
		} catch (SQLException e) {
			throw e;
		} catch (AbstractDBSourceException e){
            throw e;
        } finally {
			CloseUtil.close(conn, ps, rs);
		}
	}

	/**
	 * Unlike query, the connection, statement and result set stay open inside the returned stub,
	 * so the caller owns them until it closes the stub. Every failure path closes all three here.
	 */
	public ResultSet executeQuery(QingContext qingContext,DBSource dataBase, String sql, List<Object> params)
			throws SQLException, AbstractDBSourceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dataBase);
			
			sql = checkAndAddKSqlDialect(sql);
			ps = conn.prepareStatement(sql);
			
			setQueryTimeout(qingContext,ps);
			ps.setFetchSize(100);

			if (params != null && !params.isEmpty()) {
				int size = params.size();
				for (int idx = 0; idx < size; idx++) {
					Object param = params.get(idx);
					SQLHelper.setParams(ps, idx + 1, param);
				}
			}

			rs = wrapPrepareStatement(sql, ps).executeQuery();
			
			return ResultSetStub.createStub(conn,ps,rs);

		} catch (SQLException e) {
			CloseUtil.close(conn, ps,rs);
			throw e;
		} catch (AbstractDBSourceException e){
			CloseUtil.close(conn, ps,rs);
			throw e;
		}catch (Exception e) {
			// Remaining checked and runtime exceptions come back as SQLException, with the
			// original as its cause.
			CloseUtil.close(conn, ps,rs);
			throw new SQLException(e.getMessage(),e);
		} 
	}
	
	/**
	 * Runs one data-changing statement and commits it, returning the driver's update count. The -1
	 * start value is never returned, because any failure throws.
	 */
	public int executeUpdate(QingContext qingContext,DBSource dataBase, String sql, List<Object> params)
			throws SQLException, AbstractDBSourceException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int result = -1;
		try {
			conn = getConnection(dataBase);
			// Connections default to read-only from setConnectionAttribute, so writing needs this
			// first. Autocommit stays off, which is why commit is called explicitly below.
			conn.setReadOnly(false);
			
			sql = checkAndAddKSqlDialect(sql);
			
			ps = conn.prepareStatement(sql);
			
			setQueryTimeout(qingContext,ps);

			if (params != null && !params.isEmpty()) {
				int size = params.size();
				for (int idx = 0; idx < size; idx++) {
					Object param = params.get(idx);
					SQLHelper.setParams(ps, idx + 1, param);
				}
			}

			result = wrapPrepareStatement(sql, ps).executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} catch (AbstractDBSourceException e) {
			throw e;
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw new SQLException(e.getMessage(), e);
		} finally {
			CloseUtil.close(conn, ps, rs);
		}
		return result;
	}
}
