/*
 * Loads the schema script from the classpath once per JVM and runs it statement by statement on
 * the meta route. clear() makes sure the schema is in place first, then empties the named tables.
 */
package com.dornemex.bos.qing.test;

import java.io.InputStream;
import java.util.Scanner;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Applies db/qing-schema.sql to the test database once per run and clears tables between tests.
 */
public final class TestDB {

	private static boolean applied;

	public static synchronized void init() {
		if (applied) {
			return;
		}
		InputStream in = TestDB.class.getClassLoader().getResourceAsStream("db/qing-schema.sql");
		// The \A delimiter makes next() return the whole stream as one token.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String script = scanner.next();
		scanner.close();
		// Splitting on every semicolon means no statement in the script may contain one inside a
		// literal or body.
		for (String statement : script.split(";")) {
			if (!statement.trim().isEmpty()) {
				DB.execute(DBRoute.meta, statement, null);
			}
		}
		applied = true;
	}

	public static void clear(String... tables) {
		init();
		for (String table : tables) {
			DB.execute(DBRoute.meta, "DELETE FROM " + table, null);
		}
	}
}
