/*
 * Covers SQL macros end to end. User u1 is given the Qing admin role, and a macro is saved whose
 * query yields A and B; a second macro with the same name is refused. ${dept} in user SQL must
 * expand into one parameter marker per value. The macro is then renamed and pointed at a saved
 * MySQL-type connection, and a new macro is added. The test checks the operation log, the new
 * values, the connection reference, and that deletion removes both name and values.
 */
package com.dornemex.bos.qing.macro.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomainTest;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

class SQLMacroDomainTest {

	/**
	 * SQL macro with the given uid, display name and query.
	 */
	static SQLMacro macro(String uid, String name, String sql) {
		SQLMacro macro = new SQLMacro();
		macro.setUid(uid);
		macro.setName(name);
		macro.setType(MacroType.SQL);
		macro.setSql(sql);
		return macro;
	}

	@Test
	void sqlMacroDefinitionsAndExpansion() throws Exception {
		// Clears macro and connection tables so names, references and values come only from this
		// run.
		TestDB.clear("T_QING_MACRO", "T_QING_MACRO_SQL", "T_QING_MACRO_REF", "T_QING_DBINFO", "T_QING_DBINFO_REF");
		// Start-up initialization runs first, so the helper strategy fetched next is available.
		QingInitializeHelper.initializeOnStart();
		IIntegratedHelperStrategy helper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
		// Delete before insert keeps the admin role assignment to a single row across runs.
		DB.execute(DBRoute.base, "DELETE FROM t_perm_userrole WHERE FUSERID=?", new Object[] { "u1" });
		DB.execute(DBRoute.base, "INSERT INTO t_perm_userrole (FUSERID, FROLEID) VALUES (?, ?)",
				new Object[] { "u1", helper.getQingAdminRoleID() });
		QingContext ctx = new QingContext();
		ctx.setUserId("u1");
		AbstractMacroDomain domain = MacroDomainFactory.getDomain(MacroType.SQL, DBExcuterImpl.getInstance(),
				TransactionManagementImpl.getInstance(), ctx);

		SQLMacro dept = macro("dept", "部门", "select code from (values ('A'), ('B')) v(code)");
		domain.saveMacro(dept, true);
		assertEquals(new HashSet<Object>(Arrays.asList("A", "B")),
				new HashSet<Object>(domain.loadMacroValuesByUid("dept").getColumnValues().get(0)));
		// Different uid but the same name: names must be unique.
		assertThrows(MacroDuplicateNameException.class, () -> domain.saveMacro(macro("dept2", "部门", "select 1"), true));

		IMacroExecutor executor = RuntimeMacroRegister.getMacroExecutor();
		DBSource.UserSQL userSQL = new DBSource.UserSQL();
		userSQL.setSql("select * from t where code in (${dept})");
		// Two values turn ${dept} into "?,?", with the values as parameters. They are compared as
		// a set since their order is not asserted.
		SQLHelper.RuntimeUserSQL runtimeSQL = SQLHelper.processUserSQL(userSQL, DBSource.DBType.POSTGRESQL, ctx);
		assertEquals("select * from t where code in (?,?)", runtimeSQL.getSQL());
		assertEquals(new HashSet<Object>(Arrays.asList("A", "B")), new HashSet<Object>(runtimeSQL.getParam()));

		DBConnectionDomain connections = new DBConnectionDomain(DBExcuterImpl.getInstance(),
				TransactionManagementImpl.getInstance(), ctx);
		String mariaId = connections.saveDBConnection(
				DBConnectionDomainTest.connection("maria", DBSource.DBType.MYSQL, "3306", "root")).getId();
		dept.setName("部门2");
		dept.setSql("select 'X' union select 'Y'");
		// The macro now runs its query on the saved connection instead of the default one.
		dept.setDbConnectionId(mariaId);
		// Clears the operation log so only the rename and the new macro below are recorded.
		DB.execute(DBRoute.meta, "DELETE FROM t_log_app", null);
		domain.updateMacro(dept);
		domain.saveMacro(macro("area", "区域", "select 1"), true);
		assertEquals(new HashSet<Object>(Arrays.asList("修改宏定义“部门”名称为“部门2”", "新增宏定义“区域”")),
				DB.query(DBRoute.meta, "SELECT FOPDESC FROM t_log_app", null, rs -> {
					HashSet<Object> descs = new HashSet<Object>();
					while (rs.next()) {
						descs.add(rs.getString(1));
					}
					return descs;
				}));
		// The runtime executor must now return the updated query's values from the bound
		// connection.
		assertEquals(new HashSet<Object>(Arrays.asList("X", "Y")), executor.getMacroValues("${dept}", ctx));
		// Binding the macro records one Macro-type reference from its fid to the connection.
		assertEquals(1, connections.loadDBRefInfoByFromId(dept.getFid(), RefFromType.Macro).size());

		domain.deleteMacro(dept.getFid());
		assertFalse(domain.isMacroNameExist("部门2"));
		// After deletion, loading by uid returns no column values.
		assertTrue(domain.loadMacroValuesByUid("dept").getColumnValues().isEmpty());
	}
}
