/*
 * Manages data sets for the extended-report module: saving or updating, copying, moving and
 * deleting their records, and loading and saving their content bytes. Each write method begins a
 * transaction with beginRequired, marks it for rollback on failure and ends it in finally;
 * SQLException is wrapped in ExtReportManagementException. The DAOs and the DB reference handler
 * are created on first use from the shared executor and then reused. Saving re-links references
 * stored by full path to the data set's ID, while deleting turns ID references back into full
 * paths before removing the record, its content and its DB connection references.
 */
package kd.bos.mservice.extreport.manage.domain;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.Date;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.dao.IDataSetContentDao;
import kd.bos.mservice.extreport.manage.dao.IDataSetDao;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetContentDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetDaoImpl;
import kd.bos.mservice.extreport.manage.domain.dbref.DBRefHandler;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetPO;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

/**
 * Implements the data-set type of IExtReportDomain; an instance works only with the context,
 * transaction manager and executor it was built with.
 */
public class DataSetManageDomain implements IExtReportDomain {
	
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	private QingContext qingContext;
	/**
	 * Set only by getDataSetDao on first call; code should go through that getter, since the field
	 * is null until then.
	 */
	private IDataSetDao dataSetDao;
	private IDataSetContentDao dataSetContentDao;
	/**
	 * Built lazily with the same executor, transaction manager and context as this domain.
	 */
	private DBRefHandler dbRefHandler;

	public DataSetManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.qingContext = qingContext;
	}

	/**
	 * Creates the DAO on the first call and returns the cached instance on later calls.
	 */
	private IDataSetDao getDataSetDao() {
		if (dataSetDao == null) {
			dataSetDao = new DataSetDaoImpl(dbExcuter);
		}
		return dataSetDao;
	}

	private IDataSetContentDao getDataSetContentDao() {
		if (dataSetContentDao == null) {
			dataSetContentDao = new DataSetContentDaoImpl(dbExcuter);
		}
		return dataSetContentDao;
	}

	private DBRefHandler getDBRefHandler() {
		if(dbRefHandler == null) {
			dbRefHandler = new DBRefHandler(dbExcuter, tx, qingContext);
		}
		return dbRefHandler;
	}
	
	/**
	 * Copies the VO's fields into a DataSetPO and lets the DAO insert or update it. The ID the DAO
	 * returns is written back into the passed VO, which is also the return value. The reference
	 * update runs inside the same transaction, so if it fails the save is marked for rollback too.
	 */
	@Override
	public ExtReportVO saveOrUpdateExtReport(ExtReportVO dataSetVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			tx.beginRequired();
			// One timestamp serves as both the stored update time and the VO's modify time in
			// milliseconds, so the two always match.
			Date currentTime = new Date();
			//保存单个数据集
			DataSetPO dataSetPO = new DataSetPO();
			dataSetPO.setCreatorID(userID);
			dataSetPO.setDataSetID(dataSetVO.getExtReportID());
			dataSetPO.setDataSetName(dataSetVO.getExtReportName());
			dataSetPO.setDataSetGroupID(dataSetVO.getExtReportGroupID());
			dataSetPO.setDescription(dataSetVO.getDescription());
			dataSetPO.setType(dataSetVO.getDataSetType());
			dataSetPO.setUpdateTime(currentTime);
			String newDataSetID = getDataSetDao().saveOrUpdateDataSet(dataSetPO, userID);
			dataSetVO.setExtReportID(newDataSetID);
			dataSetVO.setModifyTime(currentTime.getTime());
			
			// Must follow the save: it reloads the stored name and group by the returned ID to
			// build the path it matches.
			updateRefToInfoFullPathToID(dataSetVO.getExtReportID(), userID);
			
			return dataSetVO;
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (ExtReportNameDuplicateException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} finally {
			tx.end();
		}
	}
	
	@Override
	public void deleteExtReport(String dataSetID, boolean isDeletePublish, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		// A blank ID returns at once, without opening a transaction.
		if (StringUtils.isBlank(dataSetID)) {
			return;
		}
		try {
			tx.beginRequired();
			
			// References are turned from this ID into a user-namespace path of name and group
			// first, because that name and group are read from the row that the next steps delete.
			ImExportExtReportVO imExportExtReportVO = getDataSetDao().loadExportDataSet(dataSetID, userID);
			ExtReportRefPO extReportRefPO = new ExtReportRefPO();
			PathModel pathModel = new PathModel();
			pathModel.setNameSpace(NameSpace.user.toPersistance());
			pathModel.setName(imExportExtReportVO.getExtreportName());
			pathModel.setGroupName(imExportExtReportVO.getExtreportGroupName());
			extReportRefPO.setRefToFullPath(JsonUtil.encodeToString(pathModel));
			extReportRefPO.setRefToID(dataSetID);
			extReportRefPO.setRefToType(ExtRptTypeEnum.DATA_SET.getType());
			extReportRefPO.setUserID(userID);
			getDataSetDao().updateRefToInfoIDToFullPath(extReportRefPO);
			
			// Record, content and DB connection references are removed in this order within the
			// one transaction.
			getDataSetDao().deleteDataSet(dataSetID, userID);
			getDataSetContentDao().deleteDataSetConent(dataSetID);
			getDBRefHandler().deleteDBConnRef(dataSetID);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} finally {
			tx.end();
		}
	}
	
	/**
	 * Builds the same user-namespace path JSON as deleteExtReport and has the DAO switch
	 * references holding that path to this data set's ID. A data set saved again under a deleted
	 * one's name and group therefore takes over the references left by that delete.
	 */
	private void updateRefToInfoFullPathToID(String dataSetID, String userID) throws AbstractQingIntegratedException, SQLException {
		ImExportExtReportVO imExportExtReportVO = getDataSetDao().loadExportDataSet(dataSetID, userID);
		ExtReportRefPO extReportRefPO = new ExtReportRefPO();
		PathModel pathModel = new PathModel();
		pathModel.setNameSpace(NameSpace.user.toPersistance());
		pathModel.setName(imExportExtReportVO.getExtreportName());
		pathModel.setGroupName(imExportExtReportVO.getExtreportGroupName());
		extReportRefPO.setRefToFullPath(JsonUtil.encodeToString(pathModel));
		extReportRefPO.setRefToID(dataSetID);
		extReportRefPO.setRefToType(ExtRptTypeEnum.DATA_SET.getType());
		extReportRefPO.setUserID(userID);
		getDataSetDao().updateRefToInfoFullPathToID(extReportRefPO);
	}

	/**
	 * Takes the source ID, new name, new group and type from the passed VO; the description and
	 * content come from the stored source. Returns the passed VO, overwritten with the copy's
	 * values.
	 */
	@Override
	public ExtReportVO copyExtReport(ExtReportVO dataSetVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		DataSetPO dataSetPO = new DataSetPO();
		String newDataSetGroupID = dataSetVO.getExtReportGroupID();
		String newDataSetName = dataSetVO.getExtReportName();
		String dataSetID = dataSetVO.getExtReportID();
		DataSetVO oldDataSetVO = null;
		try {
			// This read happens before the transaction begins, so a failure here is wrapped and
			// thrown with no rollback.
			oldDataSetVO = getDataSetDao().getDataSetByID(dataSetID);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
		try {
			tx.beginRequired();

			byte[] content = getDataSetContentDao().loadDataSetContent(dataSetID);
			
			String description = null;
			Date currentTime = new Date();
			// A missing source record leaves the description null instead of failing the copy.
			if(oldDataSetVO != null) {
				description = oldDataSetVO.getDescription();
			}

			dataSetPO.setDataSetGroupID(newDataSetGroupID);
			dataSetPO.setDataSetName(newDataSetName);
			dataSetPO.setDescription(description);
			dataSetPO.setUpdateTime(currentTime);
			dataSetPO.setCreatorID(userID);
			dataSetPO.setType(dataSetVO.getDataSetType());
			
			// No ID is set on this PO, so the ID returned is the one the DAO stores for the copy.
			String newDataSetID = getDataSetDao().saveOrUpdateDataSet(dataSetPO, userID);
			
			// Content and its DB connection references are copied only when the source has
			// content; otherwise the copy gets just its record.
			if(content != null) {
				getDataSetContentDao().saveDataSetConent(newDataSetID, content);
				
				getDBRefHandler().handleDBManagementRef(newDataSetID, content);
			}
			
			dataSetVO.setExtReportID(newDataSetID);
			dataSetVO.setExtReportName(newDataSetName);
			dataSetVO.setExtReportGroupID(newDataSetGroupID);
			dataSetVO.setDescription(description);
			dataSetVO.setModifyTime(currentTime.getTime());
		} catch (ExtReportNameDuplicateException e) {
			tx.markRollback();
			throw e;
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} finally {
			tx.end();
		}
		return dataSetVO;
	}

	/**
	 * Builds a new VO from the arguments without reading the stored record, so the result carries
	 * only ID, name, group and modify time. Other fields such as description and type are left
	 * unset.
	 */
	@Override
	public ExtReportVO moveExtReport(String dataSetID, String dataSetName, String dataSetGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		DataSetPO dataSetPO = new DataSetPO();
		ExtReportVO dataSetVO = new ExtReportVO();
		try {
			tx.beginRequired();
			Date currentTime = new Date();
			// 处理 移动 的 逻辑
			dataSetPO.setUpdateTime(currentTime);
			dataSetPO.setDataSetID(dataSetID);
			dataSetPO.setDataSetName(dataSetName);
			dataSetPO.setDataSetGroupID(dataSetGroupID);
			dataSetVO.setExtReportID(dataSetID);
			dataSetVO.setExtReportName(dataSetName);
			dataSetVO.setExtReportGroupID(dataSetGroupID);
			dataSetVO.setModifyTime(currentTime.getTime());
			// The VO is filled before the DAO call but is returned only if the move succeeds.
			getDataSetDao().moveDataSet(dataSetPO, userID);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} catch (ExtReportNameDuplicateException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
		return dataSetVO;
	}

	/**
	 * SQLException propagates unwrapped here, unlike in the export and lookup loaders below.
	 */
	public DataSetVO loadDataSet(String dataSetID) throws AbstractQingIntegratedException, SQLException {
		return getDataSetDao().getDataSetByID(dataSetID);
	}
	
	/**
	 * Reads the same record as loadDataSet; the content bytes come from loadExportDataSetContent.
	 */
	public DataSetVO loadDataSetContent(String dataSetID) throws AbstractQingIntegratedException, SQLException {
		return getDataSetDao().getDataSetByID(dataSetID);
	}
	
	public ImExportExtReportVO loadExportDataSet(String dataSetID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			return getDataSetDao().loadExportDataSet(dataSetID, userID);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
	}
	
	/**
	 * copyExtReport reads content through the same DAO call and treats a null result as no
	 * content.
	 */
	public byte[] loadExportDataSetContent(String dataSetID) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			return getDataSetContentDao().loadDataSetContent(dataSetID);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
	}
	
	/**
	 * DB connection references are updated from the content before the content is stored. Unlike
	 * the other write methods, this one opens no transaction of its own.
	 */
	public void saveDataSetContent(String dataSetID, byte[] content) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			getDBRefHandler().handleDBManagementRef(dataSetID, content);
			
			getDataSetContentDao().saveDataSetConent(dataSetID, content);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
	}

	/**
	 * Wraps the DAO lookup so callers see only ExtReportManagementException for database errors.
	 */
	public ExtReportVO loadDataSetInfoByNameAndGroupID(String dataSetName, String dataSetGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			return getDataSetDao().loadDataSetInfoByNameAndGroupID(dataSetName, dataSetGroupID, userID);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
	}
	
	public String loadDataSetInfoByNameAndGroupName(String dataSetName, String dataSetGroupName, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
		try {
			return getDataSetDao().loadDataSetInfoByNameAndGroupName(dataSetName, dataSetGroupName, userID);
		} catch (SQLException e) {
			throw new ExtReportManagementException(e);
		}
	}
	
	/**
	 * Clears the content and its DB connection references but keeps the data set record; a blank
	 * ID is a no-op.
	 */
	public void deleteExtReportContent(String dataSetID) throws AbstractQingIntegratedException, ExtReportManagementException {
		if(StringUtils.isBlank(dataSetID)){
			return;
		}
		
		try{
			tx.beginRequired();
			getDataSetContentDao().deleteDataSetConent(dataSetID);
			
			getDBRefHandler().deleteDBConnRef(dataSetID);
			
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} finally {
			tx.end();
		}
	}
}
