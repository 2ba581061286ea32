// Stand-in for the platform's shared cache, the one every server of the cluster sees: string values
// by key with an expiry time, and atomic increments, kept in T_CACHE_SHARED of the repository
// database. An expired value counts as absent.
package kd.bos.cache;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class SharedCache {

	private static final long NEVER = Long.MAX_VALUE;

	public static String get(String key) {
		return DB.query(DBRoute.meta, "SELECT FVALUE FROM T_CACHE_SHARED WHERE FKEY = ? AND FEXPIRETIME > ?",
				new Object[] { key, System.currentTimeMillis() }, new ResultSetHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getString(1) : null;
					}
				});
	}

	/**
	 * A timeout of 0 or less keeps the value until it is removed.
	 */
	public static void put(String key, String value, long timeoutMillis) {
		long expireTime = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : NEVER;
		DB.execute(DBRoute.meta, "INSERT INTO T_CACHE_SHARED (FKEY, FVALUE, FEXPIRETIME) VALUES (?, ?, ?) ON CONFLICT (FKEY)"
				+ " DO UPDATE SET FVALUE = EXCLUDED.FVALUE, FEXPIRETIME = EXCLUDED.FEXPIRETIME", new Object[] { key, value, expireTime });
	}

	/**
	 * Adds to the number under the key, an absent one counting as 0, and returns the sum.
	 */
	public static long incrBy(String key, long delta) {
		long now = System.currentTimeMillis();
		return DB.query(DBRoute.meta, "INSERT INTO T_CACHE_SHARED AS C (FKEY, FVALUE, FEXPIRETIME) VALUES (?, ?, ?) ON CONFLICT (FKEY)"
				+ " DO UPDATE SET FVALUE = CASE WHEN C.FEXPIRETIME > ? THEN CAST(CAST(C.FVALUE AS BIGINT) + ? AS VARCHAR) ELSE EXCLUDED.FVALUE END,"
				+ " FEXPIRETIME = CASE WHEN C.FEXPIRETIME > ? THEN C.FEXPIRETIME ELSE EXCLUDED.FEXPIRETIME END RETURNING FVALUE",
				new Object[] { key, String.valueOf(delta), NEVER, now, delta, now }, new ResultSetHandler<Long>() {
					@Override
					public Long handle(ResultSet rs) throws SQLException {
						rs.next();
						return Long.parseLong(rs.getString(1));
					}
				});
	}

	public static void remove(String key) {
		DB.execute(DBRoute.meta, "DELETE FROM T_CACHE_SHARED WHERE FKEY = ?", new Object[] { key });
	}

	public static void expireAfter(String key, long timeoutMillis) {
		long now = System.currentTimeMillis();
		DB.execute(DBRoute.meta, "UPDATE T_CACHE_SHARED SET FEXPIRETIME = ? WHERE FKEY = ? AND FEXPIRETIME > ?",
				new Object[] { now + timeoutMillis, key, now });
	}
}
