/*
 * Stand-in for the hosting platform's result-set callback: DB.query hands it the open result set
 * and returns what it returns.
 */
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws SQLException;
}
