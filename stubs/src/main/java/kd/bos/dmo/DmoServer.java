// Stand-in for the platform's data-middle-office (DMO) server: the HTTP API that DWHttpUtil calls,
// answered from one PostgreSQL database (dmo.db.url): projects are the rows of t_dmo_project, the
// only storage is that database, schemas, tables and columns come from its information_schema.
package kd.bos.dmo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DmoServer implements HttpHandler {

	private static final String PROJECT_TABLE = "CREATE TABLE IF NOT EXISTS t_dmo_project (FID BIGINT, FNAME VARCHAR, FUSERID VARCHAR)";

	private static final String MEMBER_SQL = "SELECT 1 FROM t_dmo_project WHERE FID = ? AND FUSERID = ?";

	private static final Object NOT_FOUND = new Object();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(System.getProperty("dmo.port", "8091")));
	}

	/**
	 * Serves on the loopback address; port 0 takes a free port (see getAddress of the result).
	 */
	public static HttpServer start(int port) throws IOException, SQLException {
		try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(PROJECT_TABLE)) {
			ps.execute();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", new DmoServer());
		server.start();
		return server;
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(dbUrl(), System.getProperty("dmo.db.user", "postgres"),
				System.getProperty("dmo.db.password", ""));
	}

	private static String dbUrl() {
		return System.getProperty("dmo.db.url", "jdbc:postgresql://localhost:5432/test");
	}

	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try (Connection connection = connect()) {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			answer = answer(connection, exchange.getRequestURI().getPath().substring("/api".length()), params);
			if (answer == NOT_FOUND) {
				status = 404;
				answer = "no such api: " + exchange.getRequestURI().getPath();
			}
		} catch (NumberFormatException e) {
			status = 400;
			answer = "bad projectId: " + e.getMessage();
		} catch (SQLException e) {
			status = 500;
			answer = e.getMessage();
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(Connection connection, String api, Map<String, String> params) throws SQLException {
		String userId = params.get("userId");
		if ("/verify".equals(api)) {
			return row("database", connection.getCatalog());
		}
		if ("/projects".equals(api)) {
			return rows(connection, "SELECT DISTINCT FID AS \"projectId\", FNAME AS \"projectName\" FROM t_dmo_project "
					+ "WHERE FUSERID = ? ORDER BY FID", userId);
		}
		String projectId = params.get("projectId");
		boolean member = projectId != null && exists(connection, MEMBER_SQL, Long.valueOf(projectId), userId);
		boolean storage = member && connection.getCatalog().equals(params.get("storageId"));
		if ("/storages".equals(api)) {
			List<Object> storages = new ArrayList<Object>();
			if (member) {
				storages.add(storage(connection, "storageName", connection.getCatalog()));
			}
			return storages;
		}
		if ("/schemas".equals(api)) {
			return storage ? rows(connection, "SELECT schema_name AS \"name\" FROM information_schema.schemata "
					+ "ORDER BY schema_name") : new ArrayList<Object>();
		}
		if ("/entities".equals(api)) {
			return storage ? rows(connection, "SELECT table_name AS \"enName\", table_name AS \"zhName\", "
					+ "table_name AS \"objId\", 'obj' AS \"nodeType\" FROM information_schema.tables "
					+ "WHERE table_schema = COALESCE(?, current_schema()) ORDER BY table_name", params.get("schema"))
					: new ArrayList<Object>();
		}
		if ("/entity-fields".equals(api)) {
			List<Map<String, Object>> tags = storage ? rows(connection, "SELECT 'tag' AS \"nodeType\", "
					+ "column_name AS \"id\", column_name AS \"name\", column_name AS \"enName\", "
					+ "table_name AS \"tableName\", column_name AS \"fieldName\", column_name AS \"mappingKey\", "
					+ "CASE WHEN data_type IN ('smallint', 'integer', 'bigint') THEN 'LONG' "
					+ "WHEN data_type IN ('numeric', 'real', 'double precision') THEN 'DOUBLE' "
					+ "WHEN data_type = 'date' OR data_type LIKE 'time%' THEN 'DATE' ELSE 'STRING' END AS \"columnType\" "
					+ "FROM information_schema.columns WHERE table_schema = COALESCE(?, current_schema()) "
					+ "AND table_name = ? ORDER BY ordinal_position", params.get("schema"), params.get("name")) : null;
			if (tags == null || tags.isEmpty()) {
				return null;
			}
			Map<String, Object> model = storage(connection, "entityTableName", params.get("name"));
			model.put("listTags", tags);
			return model;
		}
		if ("/jdbc-url".equals(api)) {
			return storage ? row("url", jdbcUrl()) : null;
		}
		return NOT_FOUND;
	}

	private static Map<String, Object> storage(Connection connection, String key, String value) throws SQLException {
		Map<String, Object> storage = row("storageId", connection.getCatalog());
		storage.put("storageTypeName", "POSTGRESQL");
		storage.put(key, value);
		return storage;
	}

	private static String jdbcUrl() {
		StringBuilder url = new StringBuilder(dbUrl()).append(dbUrl().indexOf('?') < 0 ? '?' : '&');
		url.append("user=").append(encode(System.getProperty("dmo.db.user", "postgres")));
		String password = System.getProperty("dmo.db.password", "");
		if (!password.isEmpty()) {
			url.append("&password=").append(encode(password));
		}
		return url.toString();
	}

	private static Map<String, Object> row(String key, Object value) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(key, value);
		return row;
	}

	private static boolean exists(Connection connection, String sql, Object... values) throws SQLException {
		return !rows(connection, sql, values).isEmpty();
	}

	private static List<Map<String, Object>> rows(Connection connection, String sql, Object... values)
			throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
