/*
 * Turns an ERPCloudDBCenterSource into what the data layer needs to query it: a DBSource with the
 * source's name and a database type read live from the app's route, and a connection factory bound
 * to that route. Both methods key on the app number the source carries, and both answer null for
 * any other source type.
 */
package kd.bos.mservice.qing.data.domain;

import java.sql.Connection;
import java.sql.SQLException;

import com.dornemex.bos.qing.data.domain.source.db.IBizSourceConversionStrategy;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionFactory;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qing.data.model.ERPCloudDBCenterSource;

/**
 * An app's data center is reached as a DB source of its route's database type, with connections
 * from the platform's route.
 */
public class BizSourceConversionStrategyImpl implements IBizSourceConversionStrategy {

	public String getId() {
		return IBizSourceConversionStrategy.class.getName();
	}

	public DBSource createDBSourceByBizSource(AbstractSource source) {
		// Sources of any other type get null rather than an exception.
		if (!(source instanceof ERPCloudDBCenterSource)) {
			return null;
		}
		String appNumber = ((ERPCloudDBCenterSource) source).getAppNumber();
		DBSource dbSource = new DBSource();
		dbSource.setName(source.getName());
		// valueOf throws IllegalArgumentException when getDBType falls back to a product name that
		// matches no DBType constant.
		dbSource.setDbType(DBSource.DBType.valueOf(new ERPCloudDBCenterDomain().getDBType(appNumber)));
		return dbSource;
	}

	public IConnectionFactory createConnFactoryByBizSource(AbstractSource source) {
		if (!(source instanceof ERPCloudDBCenterSource)) {
			return null;
		}
		// The route is built once and captured; each createConnect call asks DB for a new
		// connection on it.
		final DBRoute route = new DBRoute(((ERPCloudDBCenterSource) source).getAppNumber());
		return new IConnectionFactory() {
			public Connection createConnect() throws AbstractDBConnectException {
				try {
					return DB.getConnection(route);
				} catch (SQLException e) {
					// The SQLException is wrapped so that callers see the framework's
					// connection-open exception type.
					throw new DBConnectionOpenException(e);
				}
			}

			public boolean supportKSql() {
				return false;
			}
		};
	}
}
