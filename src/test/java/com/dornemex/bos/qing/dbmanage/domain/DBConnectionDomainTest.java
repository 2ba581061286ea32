/*
 * Drives DBConnectionDomain against the T_QING_DBINFO tables. It saves two connections, rejects a
 * duplicate name, and renames one in place. It records a reference from an Extreport source and
 * reads it back through a registered detail provider, then deletes a connection and checks the
 * reference count. Finally it moves one reference row with raw SQL and checks lookups by source
 * ID. The helper connection is public so other tests can save the same shape of connection.
 */
package com.dornemex.bos.qing.dbmanage.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.dao.SQLConstant;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateNameException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.reference.DBRefDetailProviderFactory;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

public class DBConnectionDomainTest {

	/**
	 * Local source on database "test" with an empty password; name, type, port and user vary.
	 */
	public static DBConnection connection(String name, DBSource.DBType type, String port, String user) {
		DBSource source = new DBSource();
		source.setDbType(type);
		source.setDbAddress("127.0.0.1");
		source.setDbPort(port);
		source.setDbName("test");
		source.setUserName(user);
		source.setPassword("");
		DBConnection connection = new DBConnection();
		connection.setName(name);
		connection.setDbSource(source);
		return connection;
	}

	@Test
	void savedConnectionsAndReferences() throws Exception {
		// Empties both tables so counts and names reflect only this run.
		TestDB.clear("T_QING_DBINFO", "T_QING_DBINFO_REF");
		QingContext ctx = new QingContext();
		ctx.setUserId("u1");
		DBConnectionDomain domain = new DBConnectionDomain(DBExcuterImpl.getInstance(),
				TransactionManagementImpl.getInstance(), ctx);

		DBConnection maria = domain.saveDBConnection(connection("maria", DBSource.DBType.MYSQL, "3306", "root"));
		DBConnection pg = domain.saveDBConnection(connection("pg", DBSource.DBType.POSTGRESQL, "5432", "postgres"));
		// Compared as sets because load order is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("pg", "maria")), new HashSet<String>(names(domain.loadDBConnections())));
		assertEquals(DBSource.DBType.MYSQL, ((DBSource) domain.loadDBConnByName("maria").getDbSource()).getDbType());

		// Same name with a different port is still refused, so the name alone must be unique.
		assertThrows(DBDuplicateNameException.class,
				() -> domain.saveDBConnection(connection("pg", DBSource.DBType.POSTGRESQL, "5433", "postgres")));

		maria.setName("maria2");
		domain.updateDBConnection(maria);
		assertNull(domain.loadDBConnByName("maria"));
		assertEquals(maria.getId(), domain.loadDBConnByName("maria2").getId());

		// Reference details are built by the provider registered for the reference type, here from
		// the reference's source ID.
		DBRefDetailProviderFactory.registProvider(RefFromType.Extreport, ref -> {
			DBRefInfoVO vo = new DBRefInfoVO();
			vo.setName("dataset " + ref.getFromId());
			return vo;
		});
		// The returned reference ID is reused below to rewrite that row.
		String refId = domain.saveConnAndUpdateRef(pg, "ds1", RefFromType.Extreport);
		List<DBRefInfoVO> refs = domain.loadDBRefInfo(pg.getId());
		assertEquals(1, refs.size());
		assertEquals("dataset ds1", refs.get(0).getName());

		// Deleting maria leaves pg, whose count of one comes from its single ds1 reference.
		domain.deleteDBConnection(maria.getId());
		List<DBConnection> left = domain.loadDBConnections();
		assertEquals(Arrays.asList("pg"), names(left));
		assertEquals(1, left.get(0).getRefTime());

		domain.saveConnAndUpdateRef(pg, "ds2", RefFromType.Extreport);
		// Repoints the ds1 reference row, found by refId, to source ID ds3. ds2 and ds3 must then
		// each find exactly one reference.
		DBExcuterImpl.getInstance().execute(SQLConstant.UPDATE_REFERENCE, new Object[] { "ds3", pg.getId(),
				pg.getDBHashCode(), RefFromType.Extreport.name(), "u1", new Timestamp(System.currentTimeMillis()), refId });
		assertEquals(1, domain.loadDBRefInfoByFromId("ds2", RefFromType.Extreport).size());
		assertEquals(1, domain.loadDBRefInfoByFromId("ds3", RefFromType.Extreport).size());
	}

	private static List<String> names(List<DBConnection> connections) {
		List<String> names = new ArrayList<String>();
		for (DBConnection connection : connections) {
			names.add(connection.getName());
		}
		return names;
	}
}
