/*
 * Stores one view-config text per identifier and current user through the injected DB executor and
 * transaction manager; the three setters must run before either method. Reading takes the first
 * matching row, and saving replaces that row inside a transaction.
 */
package kd.bos.mservice.extreport.designer.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * The designer's view settings, one text per identifier and user (T_QING_EXTRPT_VIEWCONFIG).
 */
public class ExtReportDesignerDomain {

	private QingContext qingContext;

	private ITransactionManagement tx;

	private IDBExcuter dbExcuter;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Returns null when the current user has no config for the identifier.
	 */
	public String fetchViewConfigByIdentifier(String identifier) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT FCONFIG FROM T_QING_EXTRPT_VIEWCONFIG WHERE FIDENTIFIER = ? AND FUSERID = ?";
		return dbExcuter.query(sql, new Object[] { identifier, qingContext.getUserId() }, new ResultHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}

	public void saveViewConfigByIdentifier(String identifier, String viewConfig) throws AbstractQingIntegratedException, SQLException {
		// The user id is read once, so the delete and the insert target the same user.
		String userId = qingContext.getUserId();
		try {
			tx.beginRequired();
			// Deleting before inserting replaces any earlier row, so this method keeps one row per
			// identifier and user; FMODIFYDATE records the time of the save.
			dbExcuter.execute("DELETE FROM T_QING_EXTRPT_VIEWCONFIG WHERE FIDENTIFIER = ? AND FUSERID = ?", new Object[] { identifier, userId });
			dbExcuter.execute("INSERT INTO T_QING_EXTRPT_VIEWCONFIG (FID, FIDENTIFIER, FUSERID, FCONFIG, FMODIFYDATE) VALUES (?, ?, ?, ?, ?)",
					new Object[] { dbExcuter.genStringId("T_QING_EXTRPT_VIEWCONFIG"), identifier, userId, viewConfig, new Date() });
		} catch (AbstractQingIntegratedException e) {
			// Either checked failure marks the transaction for rollback before rethrowing; end
			// runs on every path.
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}
}
