/*
 * Stand-in for the hosting platform's database route (which of its databases a statement goes
 * to). Every route of this stand-in leads to the one repository database that DB connects to.
 */
package kd.bos.db;

public class DBRoute {

	public static final DBRoute meta = new DBRoute("meta");

	public static final DBRoute base = new DBRoute("base");

	public DBRoute(String routeKey) {
	}
}
