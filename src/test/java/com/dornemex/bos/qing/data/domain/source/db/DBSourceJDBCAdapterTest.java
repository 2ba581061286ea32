/*
 * Runs one job against a local MySQL-type source and a PostgreSQL source through
 * AbstractDBSourceJDBCAdapter. The job recreates a table with comments and inserts two rows. It
 * checks that table and column comments come back as display names, that SQL is checked and
 * queried, that a refused port raises DBConnectionOpenException with an SQLException cause, and
 * that a host in the qing.db.blacklist property is refused.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.exception.db.DBForbiddenException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource.UserSQL.SQLType;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;

class DBSourceJDBCAdapterTest {

	/**
	 * Dropped if present and recreated in each run, then dropped again at the end.
	 */
	private static final String TABLE = "h3_e9_item";

	/**
	 * Local database "test" with an empty password; the port and user select the server.
	 */
	static DBSource source(DBSource.DBType type, String port, String user) {
		DBSource source = new DBSource();
		source.setName(type.name());
		source.setDbType(type);
		source.setDbAddress("127.0.0.1");
		source.setDbPort(port);
		source.setDbName("test");
		source.setUserName(user);
		source.setPassword("");
		return source;
	}

	@Test
	void mysqlAdapterOnMariaDB() throws Exception {
		// MySQL takes its comments inside CREATE TABLE, while PostgreSQL needs separate COMMENT ON
		// statements, hence a DDL list per database.
		runJob(source(DBSource.DBType.MYSQL, "3306", "root"), Arrays.asList(
				"CREATE TABLE " + TABLE + " (id INT COMMENT '编号', name VARCHAR(20) COMMENT '名称') COMMENT='货品'"));
	}

	@Test
	void postgreSQLAdapter() throws Exception {
		runJob(source(DBSource.DBType.POSTGRESQL, "5432", "postgres"), Arrays.asList(
				"CREATE TABLE " + TABLE + " (id INT, name VARCHAR(20))", "COMMENT ON TABLE " + TABLE + " IS '货品'",
				"COMMENT ON COLUMN " + TABLE + ".id IS '编号'", "COMMENT ON COLUMN " + TABLE + ".name IS '名称'"));
	}

	private void runJob(DBSource db, List<String> ddl) throws Exception {
		QingContext ctx = new QingContext();
		// The adapter is chosen by the source's DBType.
		AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(db);
		assertTrue(adapter.checkConnection(ctx, db));

		adapter.executeUpdate(ctx, db, "DROP TABLE IF EXISTS " + TABLE, null);
		for (String sql : ddl) {
			adapter.executeUpdate(ctx, db, sql, null);
		}
		// executeUpdate returns the affected row count and binds the list to the ? markers in
		// order.
		assertEquals(1, adapter.executeUpdate(ctx, db, "INSERT INTO " + TABLE + " VALUES (?, ?)", Arrays.<Object> asList(1, "pen")));
		adapter.executeUpdate(ctx, db, "INSERT INTO " + TABLE + " VALUES (?, ?)", Arrays.<Object> asList(2, "ink"));

		// Entities come back as a folder of nodes; the table is found by name and its display name
		// must be the table comment.
		FolderNode tables = (FolderNode) adapter.getUsableEntities(ctx, db);
		AbstractNode node = null;
		for (AbstractNode child : tables.getChildren()) {
			if (TABLE.equals(child.getName())) {
				node = child;
			}
		}
		assertEquals("货品", node.getDisplayName());

		// Fields come in column order, with display names taken from the column comments.
		Table table = adapter.createDBTableCreator(db, TABLE).getTablePeer(ctx);
		assertEquals("货品", table.getDisplayName());
		assertEquals("id", table.getFields().get(0).getName());
		assertEquals("编号", table.getFields().get(0).getDisplayName());
		assertEquals("名称", table.getFields().get(1).getDisplayName());

		adapter.checkSQLExecutable(ctx, db, SQLType.SQL, "select name from " + TABLE);
		// An unknown column must fail the check with DBExcuseException.
		assertThrows(DBExcuseException.class, () -> adapter.checkSQLExecutable(ctx, db, SQLType.SQL, "select nothing from " + TABLE));

		// The callback receives the ResultSet, and its return value becomes query's result.
		List<String> names = adapter.query(ctx, db, "select name from " + TABLE + " order by id", SQLType.SQL, rs -> {
			List<String> list = new ArrayList<String>();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		});
		assertEquals(Arrays.asList("pen", "ink"), names);
		adapter.executeUpdate(ctx, db, "DROP TABLE " + TABLE, null);

		// Same server with port 1, which the test expects to refuse connections.
		DBSource closedPort = source(db.getDbType(), "1", db.getUserName());
		DBConnectionOpenException refused = assertThrows(DBConnectionOpenException.class,
				() -> adapter.getConnection(closedPort));
		assertInstanceOf(SQLException.class, refused.getCause());

		System.setProperty("qing.db.blacklist", "10.0.0.1, 127.0.0.1");
		try {
			assertThrows(DBForbiddenException.class, () -> adapter.getConnection(db));
		} finally {
			System.clearProperty("qing.db.blacklist");
		}
	}
}
