/*
 * Keeps the database-connection references of an extended-report data set in step with the output
 * database named in the data set's XML content. handleDBManagementRef parses the content, reads
 * the output database name and finds the matching connection, by the hash code of a data-center
 * source or otherwise by name, then records the reference through DBConnectionDomain.
 * deleteDBConnRef removes the references again. Both methods share one lazily created
 * DBConnectionDomain built from the executor, transaction manager and context given to the
 * constructor.
 */
package kd.bos.mservice.extreport.manage.domain.dbref;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.cosmic.ctrl.common.util.xml.XmlUtil;

import java.io.IOException;
import java.sql.SQLException;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.extreport.util.DataCenterUtil;
import kd.bos.mservice.qing.data.model.ERPCloudDBCenterSource;

import org.jdom.Element;
import org.jdom.JDOMException;

public class DBRefHandler {
	
	private IDBExcuter dbExcuter;
	private ITransactionManagement tx;
	private QingContext qingContext;
	private DBConnectionDomain dbConnDomain;

	public DBRefHandler(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext){
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.qingContext = qingContext;
	}
	
	/**
	 * Created on first use so both public methods reuse the same domain object for this handler.
	 */
	private DBConnectionDomain getDBConnDomain(){
		if (dbConnDomain == null) {
			dbConnDomain = new DBConnectionDomain(dbExcuter, tx, qingContext);
		}
		return dbConnDomain;
	}
	
	/**
	 * Parse, lookup and DB-management failures are only logged, so the caller carries on;
	 * SQLException and AbstractQingIntegratedException still propagate.
	 */
	public void handleDBManagementRef(String dataSetID, byte[] content) throws SQLException, AbstractQingIntegratedException {
		try {
			Element e = XmlUtil.loadXmlBytes(content);
	    	String dbName = CtrlDesignUtil.getOutDB(e);
	    	// Content that names no output database leaves the references untouched.
	    	if (StringUtils.isEmpty(dbName)) {
				return;
			}
			
	    	DBConnection dbConn = null;
			if (DataCenterUtil.isDataCenterName(dbName)) {
				ERPCloudDBCenterSource dbSource = DataCenterUtil.createDBCenterSourceByName(dbName);
				// Data-center connections are matched by the source's hash code rather than by the
				// database name.
				String hashCode = dbSource.getSourceHashCode();
				dbConn = getDBConnDomain().loadDBConnByHashCode(hashCode);
				if (dbConn == null) {
					// When no connection has this hash code yet, a reference keyed only by the
					// hash code is saved, and dbConn stays null so the update below is skipped.
					getDBConnDomain().saveDBRefWithoutToId(dataSetID, RefFromType.Extreport, hashCode);
				}
			} else {
				dbConn = getDBConnDomain().loadDBConnByName(dbName);
			}
			
			// A name that matches no connection leaves dbConn null, and nothing is saved for it.
			if (dbConn != null) {
				getDBConnDomain().saveConnAndUpdateRef(dbConn, dataSetID, RefFromType.Extreport);
			}
		}  catch (IOException e){
			LogUtil.error("update public DBConn reference failed", e);
		} catch (JDOMException e){
			LogUtil.error("update public DBConn reference failed", e);
		} catch (DBManageException e) {
			LogUtil.error("update public DBConn reference failed", e);
		}
	}
	
	/**
	 * Passes RefFromType.Extreport so only this module's references for the data set are targeted.
	 */
	public void deleteDBConnRef(String dataSetId) throws AbstractQingIntegratedException, SQLException {
		getDBConnDomain().deleteDBConnRefWithoutTx(dataSetId, RefFromType.Extreport);
	}
}
