/*
 * Singleton that turns a stored database reference into its display view. It loads the referring
 * macro from the repository database, then copies the macro name, the creator's user name and the
 * creation time into a new DBRefInfoVO tagged as a macro reference.
 */
package kd.bos.mservice.qing.macro;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.reference.IProvideDBRefDetail;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.util.IntegratedHelper;
import java.sql.SQLException;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;

/**
 * Supplies the detail view for database-connection references that come from a macro. The
 * reference's from-ID is the macro's ID; a macro's full path is its name.
 */
public class DBRefDetailProvider implements IProvideDBRefDetail {

	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to obtain it.
	 */
	private static DBRefDetailProvider instance = new DBRefDetailProvider();

	private DBRefDetailProvider() {
	}

	public static DBRefDetailProvider getInstance() {
		return instance;
	}

	public DBRefInfoVO getDBRefDetail(DBRefInfo dbRefInfo) throws AbstractQingIntegratedException, SQLException {
		// Each call builds a new DAO over the shared DBExcuterImpl, so the macro is read through
		// the meta database route.
		Macro macro = new MacroManageDao(DBExcuterImpl.getInstance()).loadMacro(dbRefInfo.getFromId());
		DBRefInfoVO dbRefInfoVO = new DBRefInfoVO();
		dbRefInfoVO.setName(macro.getName());
		dbRefInfoVO.setFullPath(macro.getName());
		dbRefInfoVO.setCreatorName(IntegratedHelper.getUserName(dbRefInfo.getCreatorId()));
		dbRefInfoVO.setCreateTime(dbRefInfo.getCreateTime().getTime());
		dbRefInfoVO.setRefFromType(RefFromType.Macro);
		return dbRefInfoVO;
	}
}
