/*
 * Models a JDBC-style database source: connection coordinates, a password, named user SQL
 * statements and stored procedures, each looked up by exact name. getSourceHashCode folds the
 * coordinates into an MD5 digest, so two sources with the same coordinates compare by one string.
 * The password and both lists stay out of that digest. UserSQL is a named statement whose type
 * defaults to plain SQL.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An external database reached over JDBC. The password is kept Base64-encoded.
 */
public class DBSource extends AbstractSource {

	public enum DBType {
		MYSQL, SQLSERVER, ORACLE, DB2, POSTGRESQL, SQLITE, ACCESS, HIVE, HANA, ODPS, REDSHIFT, SYBASE, TIDB, DM,
		GREENPLUM, GAUSSDB, APACHEDRILL, SPARKSQL, SYBASEIQ, IMPALA, KYLIN, OPENLOOKENG
	}

	public static class UserSQL {

		public enum SQLType {
			SQL, KSQL
		}

		private String name;

		private String sql;

		private String sqlType = SQLType.SQL.name();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}

		public String getSqlType() {
			return sqlType;
		}

	}

	private DBType dbType;

	private String dbVersion;

	private String dbAddress;

	private String dbPort;

	private String dbName;

	private String userName;

	private String password;

	private List<UserSQL> userSqls = new ArrayList<UserSQL>();

	private List<StoredProcedure> storedProcedures = new ArrayList<StoredProcedure>();

	/**
	 * True only for SQLSERVER, ORACLE, MYSQL and DB2; any other type, and null, gives false.
	 */
	public static boolean supportStoredProcedure(DBType dbType) {
		return dbType == DBType.SQLSERVER || dbType == DBType.ORACLE || dbType == DBType.MYSQL || dbType == DBType.DB2;
	}

	@Override
	public String getSourceHashCode() {
		// Null fields join as the text "null", so a MYSQL source with no version on port 3306
		// hashes "MYSQL|null|<address>|3306|<name>|<user>". A change to any coordinate or the user
		// name gives a new 32-hex-digit digest, while a password change keeps it.
		return DigestUtils.md5Hex(dbType + "|" + dbVersion + "|" + dbAddress + "|" + dbPort + "|" + dbName + "|"
				+ userName);
	}

	public boolean isUserSql(String name) {
		return getUserSql(name) != null;
	}

	/**
	 * Scans in insertion order and returns the first statement with an equal name, or null.
	 * addUserSql does not reject duplicates, so a later statement of the same name is never
	 * returned here.
	 */
	public UserSQL getUserSql(String name) {
		for (UserSQL userSQL : userSqls) {
			if (userSQL.getName().equals(name)) {
				return userSQL;
			}
		}
		return null;
	}

	public void addUserSql(UserSQL userSQL) {
		userSqls.add(userSQL);
	}

	public boolean isStoredProcedure(String name) {
		return getStoredProcedure(name) != null;
	}

	/**
	 * Same first-match, null-when-absent scan as getUserSql, but over the stored procedure list.
	 */
	public StoredProcedure getStoredProcedure(String name) {
		for (StoredProcedure storedProcedure : storedProcedures) {
			if (storedProcedure.getName().equals(name)) {
				return storedProcedure;
			}
		}
		return null;
	}

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public String getDbAddress() {
		return dbAddress;
	}

	public void setDbAddress(String dbAddress) {
		this.dbAddress = dbAddress;
	}

	public String getDbPort() {
		return dbPort;
	}

	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
