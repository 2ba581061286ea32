/*
 * Prepares user SQL and stored procedure calls for JDBC. processUserSQL runs system variable
 * handling, the KSQL check and macro expansion in that order, and returns the rewritten text
 * together with the values for its placeholders. setParams binds single values. getExecResultSet
 * binds a procedure's parameters and walks its results to the first result set.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotFoundResultSetException;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.macro.util.MacroFormatHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class SQLHelper {

	/**
	 * Holds the rewritten SQL and its parameter values, listed in the order of the ? placeholders
	 * they fill.
	 */
	public static class RuntimeUserSQL {
		private String sql;
		private List<Object> param;

		public RuntimeUserSQL(String sql, List<Object> param) {
			this.sql = sql;
			this.param = param;
		}

		public String getSQL() {
			return sql;
		}

		public List<Object> getParam() {
			return param;
		}
	}

	/**
	 * Returns sql unchanged; qingContext is not read.
	 */
	public static String systemVarUserSqlTransformToSql(QingContext qingContext, String sql) {
		return sql;
	}

	/**
	 * KSQL needs the platform's translator, which a plain JDBC source does not have.
	 */
	public static String ksqlToDialect(DBSource.DBType dbType, DBSource.UserSQL.SQLType sqlType, String sql)
			throws DBKSQLNotSupportException {
		if (DBSource.UserSQL.SQLType.KSQL == sqlType) {
			throw new DBKSQLNotSupportException();
		}
		return sql;
	}

	/**
	 * Each macro becomes one placeholder per value, its values taken by the registered macro
	 * executor; a macro without values becomes null.
	 */
	public static RuntimeUserSQL processUserSQL(DBSource.UserSQL userSQL, DBSource.DBType dbType,
			QingContext qingContext) throws AbstractMacroException, DBKSQLNotSupportException {
		String sql = systemVarUserSqlTransformToSql(qingContext, userSQL.getSql());
		// valueOf throws IllegalArgumentException for a type string that names no SQLType.
		sql = ksqlToDialect(dbType, DBSource.UserSQL.SQLType.valueOf(userSQL.getSqlType()), sql);
		List<Object> params = new ArrayList<Object>();
		IMacroExecutor macroExecutor = RuntimeMacroRegister.getMacroExecutor();
		// With no registered executor, or no macro in the text, the SQL is returned as it is with
		// an empty parameter list.
		if (macroExecutor == null || !macroExecutor.containsMacro(sql)) {
			return new RuntimeUserSQL(sql, params);
		}
		StringBuilder sb = new StringBuilder();
		Matcher matcher = MacroFormatHelper.matcher(sql);
		int end = 0;
		while (matcher.find()) {
			// Copies the text between the previous macro and this one.
			sb.append(sql, end, matcher.start());
			Set<Object> values = macroExecutor.getMacroValues(matcher.group(), qingContext);
			if (values.isEmpty()) {
				// An empty value set leaves the literal null, so "id in (M)" becomes "id in
				// (null)" and binds nothing.
				sb.append("null");
			}
			int i = 0;
			for (Object value : values) {
				// Writes one placeholder per value in the set's iteration order and adds the
				// values to params in the same order; e.g. values 1, 2, 3 turn "in (M)" into "in
				// (?,?,?)" with params [1, 2, 3].
				sb.append(i++ == 0 ? "?" : ",?");
				params.add(value);
			}
			end = matcher.end();
		}
		sb.append(sql.substring(end));
		return new RuntimeUserSQL(sb.toString(), params);
	}

	public static CallableStatement prepareCall(Connection conn, String sql) throws SQLException {
		return conn.prepareCall(sql);
	}

	/**
	 * Binds the procedure's parameter values, runs it and returns its first result set.
	 */
	public static ResultSet getExecResultSet(QingContext qingContext, Connection conn, DBSource dbSource,
			CallableStatement cs, StoredProcedure storedProcedure) throws SQLException, DBSPNotFoundResultSetException {
		// Binds positions 1 to n in list order, so the parameter list must follow the placeholder
		// order of the call text.
		for (int i = 0; i < storedProcedure.getParameters().size(); i++) {
			setParams(cs, i + 1, storedProcedure.getParameters().get(i).getValue());
		}
		boolean isResultSet = cs.execute();
		while (true) {
			if (isResultSet) {
				return cs.getResultSet();
			}
			// By JDBC rules, no result set together with an update count of -1 means there are no
			// more results. E.g. an update of 5 rows followed by a query gives false, then 5, then
			// true from getMoreResults, and the query's result set is returned.
			if (cs.getUpdateCount() == -1) {
				throw new DBSPNotFoundResultSetException();
			}
			isResultSet = cs.getMoreResults();
		}
	}

	public static void setParams(PreparedStatement ps, int index, Object param) throws SQLException {
		// A plain java.util.Date is bound as a Timestamp with the same milliseconds; java.sql.Date
		// and Timestamp go through setObject unchanged.
		if (param instanceof Date && !(param instanceof java.sql.Date) && !(param instanceof Timestamp)) {
			ps.setTimestamp(index, new Timestamp(((Date) param).getTime()));
		} else {
			ps.setObject(index, param);
		}
	}
}
