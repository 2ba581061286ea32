/*
 * Supplies the shared DBExcuterImpl to the base executor, so the base class's database work goes
 * through the meta route, with runtime exceptions unwrapped to their SQLException cause where
 * there is one.
 */
package kd.bos.mservice.qing.macro;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.macro.domain.AbstractMacroExecutor;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;

/**
 * Runs macros on the repository database.
 */
public class MacroExecutorImpl extends AbstractMacroExecutor {

	@Override
	protected IDBExcuter getDbExcuter() {
		return DBExcuterImpl.getInstance();
	}
}
