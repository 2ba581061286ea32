/*
 * Manages external reports, their groups, stored report content and the reference rows that link a
 * report to the datasets it reads. All database work goes through DAOs that share one executor.
 * Each write follows the same pattern: tx.beginRequired, tx.markRollback when a failure is caught,
 * and tx.end in finally, with SQLException wrapped in ExtReportManagementException. Saving,
 * copying or moving a report rewrites stored references from a JSON path (user namespace, report
 * name, group name) to the report ID. Deleting turns them back into the path before the rows go.
 * The two ordering methods are serialized per account by a named lock.
 */
package kd.bos.mservice.extreport.manage.domain;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.dashboard.reference.ExtreportAppSwitchPathAndIdHandler;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.dao.PublishPermissionDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetManager;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.dao.IDataSetDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportContentDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportGroupDao;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportGroupDaoImpl;
import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNameDuplicateException;
import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNotEmptyException;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportGroupPO;
import kd.bos.mservice.extreport.manage.model.ExtReportPO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

/**
 * Keeps the context, transaction manager, executor and schedule engine given to the constructor.
 * Every DAO and helper field starts null and is built once, on first use, by its getter, then
 * reused for the life of the instance.
 */
public class ExtReportManageDomain implements IExtReportDomain {

	private QingContext qingContext;
	private ITransactionManagement tx;
	/**
	 * The single executor handed to every DAO and helper this class builds.
	 */
	private IDBExcuter dbExcuter;
	/**
	 * Used here only when passing publish deletion on to the shared publish domain.
	 */
	protected IScheduleEngine scheduleEngine;

	// dao
	private IExtReportDao extreportDao;
	/**
	 * These collaborator fields are private and start null, so methods here reach them only
	 * through the matching getters.
	 */
	private IDataSetDao dataSetDao;
	private IExtReportContentDao extReportContentDao;
	private IExtReportGroupDao extreportGroupDao;
	private PublishInfoDao publishInfoDao;
	
	/**
	 * Used only to work out each publish record's source type before that record is deleted.
	 */
	private CommonPublishDomain commonPublishDomain;
	
	private PublishPermissionDao publishPermissionDao;
	private PublishOperPermissionsDao publishOperPermissionsDao;
	
	/**
	 * Rewrites persisted references between the JSON path form of a report and its ID.
	 */
	private ISwitchPathAndIdHandler switchPathAndIdHandler;
	
	/**
	 * Only stores the collaborators; no DAO or helper is created until it is first needed.
	 */
	public ExtReportManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
		super();
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Protected, unlike the other getters. Like them, it builds the DAO on the first call and
	 * returns that same instance afterwards.
	 */
	protected PublishInfoDao getPublishInfoDao(){
        if (publishInfoDao == null) {
            this.publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }
    
    private IExtReportGroupDao getExtReportGroupDao() {
        if(this.extreportGroupDao == null) {
            this.extreportGroupDao = new ExtReportGroupDaoImpl(dbExcuter);
        }
        return extreportGroupDao;
    }
    
    private IExtReportDao getExtReportDao() {
        if(this.extreportDao == null) {
            this.extreportDao = new ExtReportDaoImpl(dbExcuter);
        }
        return extreportDao;
    }
    
    private IDataSetDao getDataSetDao() {
        if(this.dataSetDao == null) {
            this.dataSetDao = new DataSetDaoImpl(dbExcuter);
        }
        return dataSetDao;
    }
    
    private IExtReportContentDao getExtReportContentDao() {
        if(this.extReportContentDao == null) {
            this.extReportContentDao = new ExtReportContentDaoImpl(dbExcuter);
        }
        return extReportContentDao;
    }
    
    /**
     * Built with this domain's context, transaction manager and executor, so its rewrites receive
     * the same transaction manager as the calls here.
     */
    private ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
    	if (switchPathAndIdHandler == null) {
    		switchPathAndIdHandler = new ExtreportAppSwitchPathAndIdHandler(qingContext, tx, dbExcuter);
    	}
    	return switchPathAndIdHandler;
    }
    
    private CommonPublishDomain getCommonPublishDomain(){
        if (commonPublishDomain == null) {
            commonPublishDomain = new CommonPublishDomain(this.qingContext, this.tx, this.dbExcuter);
        }
        return commonPublishDomain;
    }
    
    private PublishPermissionDao getPublishPermissionDao() {
        if(this.publishPermissionDao == null) {
            this.publishPermissionDao = new PublishPermissionDao(dbExcuter);
        }
        return publishPermissionDao;
    }
    
    private PublishOperPermissionsDao getPublishOperPermissionsDao() {
        if(this.publishOperPermissionsDao == null) {
            this.publishOperPermissionsDao = new PublishOperPermissionsDao(dbExcuter);
        }
        return publishOperPermissionsDao;
    }
    
    /**
     * Copies the group ID, name and creator from the VO into a PO and returns the ID string from
     * the DAO save. A duplicate name or a platform exception is rolled back and rethrown
     * unchanged. An SQL failure is rolled back and wrapped.
     */
    public String saveOrUpdateExtReportGroup(ExtReportGroupVO extreportGroupVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try{
            tx.beginRequired();
            ExtReportGroupPO extreportGroupPO = new ExtReportGroupPO();
            extreportGroupPO.setCreatorID(userID);
            extreportGroupPO.setExtReportGroupID(extreportGroupVO.getExtReportGroupID());
            extreportGroupPO.setExtReportGroupName(extreportGroupVO.getExtReportGroupName());
            return getExtReportGroupDao().saveOrUpdateExtReportGroup(extreportGroupPO, userID);
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        } catch (ExtReportGroupNameDuplicateException e) {
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }

    /**
     * A blank group ID is a silent no-op. The emptiness check runs before any transaction begins.
     * A non-empty group raises ExtReportGroupNotEmptyException and nothing is deleted.
     */
    public void deleteExtReportGroup(String extreportGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        if(StringUtils.isBlank(extreportGroupID)){
            return;
        }
        Boolean isExistsExtReportInGroup = false;
        try {
            // Reports are checked first; datasets are queried only when no report was found. A
            // group holding either one counts as non-empty.
            isExistsExtReportInGroup = getExtReportDao().existsExtReportInGroup(extreportGroupID, userID);
            if (!isExistsExtReportInGroup) {
                isExistsExtReportInGroup = getDataSetDao().existsDataSetInGroup(extreportGroupID, userID);
            }
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
        if (isExistsExtReportInGroup) {
            throw new ExtReportGroupNotEmptyException();
        }
        
        try{
            tx.beginRequired();
            getExtReportGroupDao().deleteExtReportGroup(extreportGroupID, userID);
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }

    /**
     * Read-only, so it opens no transaction and only wraps SQL failures.
     */
    public List<ExtReportGroupVO> loadExtReportGroups(String userID)throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportGroupDao().listExtReportGroup(userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    public ExtReportGroupVO loadExtReportGroupByName(String extreportGroupName, String userID) throws AbstractQingIntegratedException, ExtReportManagementException{
        try {
            return getExtReportGroupDao().loadExtReportGroupByGroupName(extreportGroupName,userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }

    /**
     * One Date is used both as the PO update time and as the returned modifyTime, so the stored
     * row and the response match. The ID from the DAO is written back into the same VO, so a
     * caller saving a new report receives its ID.
     */
    @Override
    public ExtReportVO saveOrUpdateExtReport(ExtReportVO extreportVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try{
            tx.beginRequired();
            Date currentTime = new Date();
            ExtReportPO extreportPO = new ExtReportPO();
            extreportPO.setCreatorID(userID);
            extreportPO.setExtReportID(extreportVO.getExtReportID());
            extreportPO.setExtReportName(extreportVO.getExtReportName());
            extreportPO.setExtReportGroupID(extreportVO.getExtReportGroupID());
            extreportPO.setDescription(extreportVO.getDescription());
            extreportPO.setUpdateTime(currentTime);
            // Every report saved through this method gets template type "0". copyExtReport builds
            // the same value.
            extreportPO.setTemplateType("0");
            String newExtreportID = getExtReportDao().saveOrUpdateExtReport(extreportPO, userID);
            extreportVO.setExtReportID(newExtreportID);
            extreportVO.setModifyTime(currentTime.getTime());
            // Has to come after the save. getRefFullPath reloads the report by this ID to read its
            // current name and group name. A failure here rolls back the save as well.
            updateRefToInfoFullPathToID(newExtreportID, userID);
            return extreportVO;
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        } catch (ExtReportNameDuplicateException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }
    
    /**
     * The order of steps matters. Publish records go first, if asked for. Then references are
     * turned back into path form while the report row still exists, because getRefFullPath reads
     * that row. Only then are the report row, its outgoing reference rows and its content deleted.
     */
    @Override
    public void deleteExtReport(String extreportID, boolean isDeletePublish, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        if (StringUtils.isBlank(extreportID)) {
            return;
        }
        
        try{
            tx.beginRequired();

            if (isDeletePublish) {
                doDeletePublishInfo(extreportID, userID);//删除报表的所有发布信息
            }
            // Running this after deleteExtReport would find no row to build the path from.
            updateRefToInfoIDToFullPath(extreportID, userID);
            
            getExtReportDao().deleteExtReport(extreportID, userID);
            getExtReportDao().deleteExtReportRefByRefFromID(extreportID, userID);
            getExtReportContentDao().deleteExtReportConent(extreportID);
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }
    
    /**
     * Replaces stored occurrences of this report's JSON path with its ID. A null ID yields a null
     * path and nothing is rewritten.
     */
    private void updateRefToInfoFullPathToID(String extReportID, String userID) throws AbstractQingIntegratedException, SQLException {
        String refFullPath = getRefFullPath(extReportID, userID);
        if (null != refFullPath) {
            getSwitchPathAndIdHandler().replacePersistentPathToId(refFullPath, extReportID, userID);
        }
    }

    /**
     * The reverse of updateRefToInfoFullPathToID: stored occurrences of the ID become the JSON
     * path again, so references still name the report after its row is gone.
     */
    private void updateRefToInfoIDToFullPath(String extRptID, String userID)
            throws AbstractQingIntegratedException, SQLException {
        String refFullPath = getRefFullPath(extRptID, userID);
        if (null != refFullPath) {
            getSwitchPathAndIdHandler().replacePersistentIdToPath(refFullPath, extRptID, userID);
        }
    }

    /**
     * Builds the JSON-encoded path for a report from the export view of its row. For a report
     * named Sales in group Q1, the PathModel carries the user namespace, name Sales and group name
     * Q1. A null ID returns null without a query.
     */
    private String getRefFullPath(String extRptID, String userID)
            throws AbstractQingIntegratedException, SQLException {
        String refFullPath;
        if (extRptID == null) {
            refFullPath = null;
        } else {
            ImExportExtReportVO imExportExtReportVO = getExtReportDao().loadExportExtReport(extRptID, userID);
            PathModel pathModel = new PathModel();
            pathModel.setNameSpace(NameSpace.user.toPersistance());
            pathModel.setName(imExportExtReportVO.getExtreportName());
            pathModel.setGroupName(imExportExtReportVO.getExtreportGroupName());
            refFullPath = JsonUtil.encodeToString(pathModel);
        }
        return refFullPath;
    }
    
    /**
     * Loads every publish record for the given ID and user and returns early when the result is
     * null or empty. For each record it works out the source type, then hands the record to the
     * shared static publish deletion together with this domain's DAOs. It opens no transaction of
     * its own, so it runs inside the caller's. Both SQL and publish failures are wrapped.
     */
    public void doDeletePublishInfo(String tagId, String userID) throws ExtReportManagementException, AbstractQingIntegratedException {
        try{
            List<PublishPO> publishPOs = getPublishInfoDao().loadPublishInfos(tagId, userID);
            if(CollectionUtils.isEmpty(publishPOs)){
                return ;
            }
            for(int i=0; i<publishPOs.size(); i++){
                PublishPO publishInfo = publishPOs.get(i);
                PublishSourceEnum sourceType = getCommonPublishDomain().confirmSourceTypeByPublishInfo(publishInfo);
                AbstractPublishManageDomain.doDeletePublishInfo(qingContext, dbExcuter, tx, scheduleEngine, publishInfo, sourceType, getPublishInfoDao(), getPublishPermissionDao(), getPublishOperPermissionsDao());
            }
            return ;
        }catch(SQLException e){
            throw new ExtReportManagementException(e);
        } catch (PublishException e) {
            throw new ExtReportManagementException(e);
        }
    }

    /**
     * The source row and its content are read before the transaction begins. The new PO carries no
     * report ID. Only the description is taken from the source, or null if the source is not
     * found. The caller's VO is updated with the new ID, the description and the modify time, and
     * returned.
     */
    @Override
    public ExtReportVO copyExtReport(ExtReportVO extreportVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        ExtReportPO extreportPO = new ExtReportPO();
        String extReportID = extreportVO.getExtReportID();
        String newExtReportGroupID = extreportVO.getExtReportGroupID();
        String newExtReportName = extreportVO.getExtReportName();
        
        try{
            ExtReportVO oldExtreportVO = getExtReportDao().loadExtReportByID(extReportID, userID);
            byte[] content = getExtReportContentDao().loadExtReportContent(extReportID);
            
            tx.beginRequired();
            Date currentTime = new Date();
            String description = null;
            if(oldExtreportVO != null){
                description = oldExtreportVO.getDescription();
            }
            extreportPO.setExtReportGroupID(newExtReportGroupID);
            extreportPO.setExtReportName(newExtReportName);
            extreportPO.setDescription(description);
            extreportPO.setCreatorID(userID);
            extreportPO.setCreateTime(currentTime);
            extreportPO.setUpdateTime(currentTime);
            // The character '0' joined with an empty string gives the one-character string "0",
            // the same template type that saveOrUpdateExtReport writes.
            extreportPO.setTemplateType('0' + "");
            String newExtReportID = getExtReportDao().saveOrUpdateExtReport(extreportPO, userID);
            // A source with no stored content produces a copy with no content and no dataset
            // reference rows. Otherwise saveExtReportContent also rebuilds the copy's dataset
            // references.
            if(content != null){
                saveExtReportContent(newExtReportID, content);
            }
            extreportVO.setDescription(description);
            extreportVO.setExtReportID(newExtReportID);
            extreportVO.setModifyTime(currentTime.getTime());
            // The copy has a new name or group, so references to its path are switched to its new
            // ID, as in a plain save.
            updateRefToInfoFullPathToID(newExtReportID, userID);
        }catch(ExtReportNameDuplicateException e){
            tx.markRollback();
            throw e;
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
        return extreportVO;
    }

    /**
     * Stores the raw bytes, then unpacks them as a Book to rebuild the dataset reference rows.
     * Both steps share one transaction, so bytes that fail to unpack also roll back the content
     * save. Any other exception is rolled back and wrapped.
     */
    public void saveExtReportContent(String extReportID, byte[] content) throws AbstractQingIntegratedException,ExtReportManagementException {
        try {
            tx.beginRequired();
            getExtReportContentDao().saveExtReportConent(extReportID, content);
            Book book = BookIOUtil.unpack(content);
            ExtDataSetManager extDataSetManager = book.getDataSetManager();
            saveExtReportDataSetRef(extReportID, extDataSetManager);
        }catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        } catch (Exception e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }
    
    /**
     * Replaces all of the report's outgoing dataset references: existing rows are deleted, then
     * one row is inserted per dataset. For a manager holding 2 datasets, that is one delete
     * followed by 2 inserts. A null manager returns before the delete, so existing rows are kept.
     * The user ID comes from the context, not from a parameter. It opens no transaction and lets
     * SQLException reach the caller.
     */
    public void saveExtReportDataSetRef(String extReportID, ExtDataSetManager extDataSetManager) throws ExtReportManagementException, AbstractQingIntegratedException, SQLException {
        if(extDataSetManager == null){
            return ;
        }
        String userID = qingContext.getUserId();
        getExtReportDao().deleteExtReportRefByRefFromID(extReportID, userID);
        int dataSetSize = extDataSetManager.size();
        for (int i = 0; i < dataSetSize; i++) {
            ExtDataSet extDataSet = extDataSetManager.getAt(i);
            String define = extDataSet.getDefine();
            // The dataset's define string is split into a key/value map. The value under
            // "DbSourceID" becomes the reference target. If that key is absent, the target ID
            // stored is null.
            Map<String, String> defineMap = RunReportParam.splitDefineToMap(define);
            ExtReportRefPO extReportRefPO = new ExtReportRefPO();
            extReportRefPO.setRefFromID(extReportID);
            extReportRefPO.setRefFromType(ExtRptTypeEnum.EXT_REPORT.getType());
            String dataSetID = defineMap.get("DbSourceID"); 
            extReportRefPO.setRefToID(dataSetID);
            extReportRefPO.setRefToType(ExtRptTypeEnum.DATA_SET.getType());
            extReportRefPO.setUserID(userID);
            getExtReportDao().saveExtReportRef(extReportRefPO);
        }
    }

    /**
     * Renames and regroups the report in a single DAO call. The returned VO is a fresh object
     * holding only the ID, name, group and modify time; fields such as description are not filled
     * in. References are switched to ID form afterwards, because the name and group that make up
     * the path may have changed.
     */
    @Override
    public ExtReportVO moveExtReport(String extreportID, String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        ExtReportPO extreportPO = new ExtReportPO();
        ExtReportVO extreportVO = new ExtReportVO();
        Date currentTime = new Date();
        try{
            tx.beginRequired();
            extreportPO.setUpdateTime(currentTime);
            extreportPO.setExtReportID(extreportID);
            extreportPO.setExtReportName(extreportName);
            extreportPO.setExtReportGroupID(extreportGroupID);
            getExtReportDao().moveExtReport(extreportPO, userID);
            extreportVO.setExtReportID(extreportID);
            extreportVO.setExtReportName(extreportName);
            extreportVO.setExtReportGroupID(extreportGroupID);
            extreportVO.setModifyTime(currentTime.getTime());
            updateRefToInfoFullPathToID(extreportID, userID);
            return extreportVO;
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        } catch (ExtReportNameDuplicateException e) {
            tx.markRollback();
            throw e;
        }finally{
            tx.end();
        }
    }
    
    /**
     * Read-only listing for the given group IDs, with SQL failures wrapped.
     */
    public List<ExtReportVO> loadExtReports(List<String> groupIDList, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportDao().listExtReports(groupIDList, userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    /**
     * Read-only lookup; SQL failures are wrapped.
     */
    public ExtReportVO loadExtReportByID(String extReportID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportDao().loadExtReportByID(extReportID, userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    /**
     * Needs a non-null list. An empty list returns 0 before any lock or transaction. The lock name
     * ends with the account ID, so order saves within one account run one at a time while other
     * accounts are not blocked. Returns the number of items submitted.
     */
    public Integer saveOrderExtReport(List<ExtReportVO> extReportVOList, String userID) throws ExtReportManagementException, AbstractQingIntegratedException {
        if (extReportVOList.isEmpty()) {
            return 0;
        }
        
        ILock transactionLock = LockFactory.createLock("QingTransactionLockSaveExtReportOrder" + qingContext.getAccountId());
        boolean succeed = false;
        try {
            // Waits for the lock for at most 30000L, the bound passed to tryLock. If the lock is
            // not obtained, an IntegratedRuntimeException is thrown before any transaction begins.
            succeed = transactionLock.tryLock(30000L);
            if (!succeed) {
                throw new IntegratedRuntimeException("lock QingTransactionLockSaveExtReportOrder time out.");
            }
            tx.beginRequired();
            ExtReportPO extReportPO = null;
            for (ExtReportVO extReportVO : extReportVOList) {
                extReportPO = new ExtReportPO();
                extReportPO.setExtReportID(extReportVO.getExtReportID());
                extReportPO.setOrderID(extReportVO.getOrderID());
                extReportPO.setCreatorID(userID);
                // An item whose extRptType equals the DATA_SET type sets this flag to true. The
                // same DAO call then updates that item's order as a dataset rather than as a
                // report.
                boolean isDataSetType = ExtRptTypeEnum.DATA_SET.getType().equals(extReportVO.getExtRptType());
                getExtReportDao().updateExtReportForOrder(extReportPO, isDataSetType);
            }
            return extReportVOList.size();
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        } catch (QingLockRequireException e) {
            throw new ExtReportManagementException(e);
        } catch (InterruptedException e) {
            throw new ExtReportManagementException(e);
        } finally {
            tx.end();
            // Releases the lock only when tryLock succeeded, so a timeout or an interrupt never
            // calls unlock on a lock this call does not hold.
            if (succeed) {
                transactionLock.unlock();
            }
        }
    }
    
    /**
     * Read-only; returns the export view of the report row, the same one getRefFullPath uses to
     * build paths.
     */
    public ImExportExtReportVO loadExportExtReport(String extReportID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportDao().loadExportExtReport(extReportID, userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    /**
     * Returns the stored content bytes as they are, with no unpacking.
     */
    public byte[] loadExportExtReportContent(String extReportID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportContentDao().loadExtReportContent(extReportID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }

    /**
     * Read-only lookup by name within a group; SQL failures are wrapped.
     */
    public ExtReportVO loadExtReportInfoByNameAndGroupID(String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportDao().loadExtReportInfoByNameAndGroupID(extreportName, extreportGroupID, userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    /**
     * Groups are mapped to POs carrying only the ID and order before the lock is taken, so the
     * lock covers only the updates. Unlike saveOrderExtReport, an empty list is not handled early:
     * it takes the lock and a transaction and returns 0.
     */
    public Integer saveOrderExtReportGroup(List<ExtReportGroupVO> extReportGroupList, String userID) throws ExtReportManagementException, AbstractQingIntegratedException {
        List<ExtReportGroupPO> groupPOList = new ArrayList<ExtReportGroupPO>(extReportGroupList.size());
        ExtReportGroupPO groupPO = null;
        for (ExtReportGroupVO groupVO : extReportGroupList) {
            groupPO = new ExtReportGroupPO();
            groupPO.setExtReportGroupID(groupVO.getExtReportGroupID());
            groupPO.setOrderID(groupVO.getOrderID());
            groupPOList.add(groupPO);
        }
        
        ILock transactionLock = LockFactory.createLock("QingTransactionLockSaveOrderExtReportGroup" + qingContext.getAccountId());
        boolean succeed = false;
        try {
            succeed = transactionLock.tryLock(30000L);
            if (!succeed) {
                throw new IntegratedRuntimeException("lock QingTransactionLockSaveOrderExtReportGroup time out.");
            }

            tx.beginRequired();
            for (ExtReportGroupPO extReportGroupPO : groupPOList) {
                getExtReportGroupDao().updateExtReportGroupForOrder(extReportGroupPO, userID);
            }
            return groupPOList.size();
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        } catch (QingLockRequireException e) {
            throw new ExtReportManagementException(e);
        } catch (InterruptedException e) {
            throw new ExtReportManagementException(e);
        } finally {
            tx.end();
            if (succeed) {
                transactionLock.unlock();
            }
        }
    }
    
    /**
     * Read-only; returns the ID strings from the DAO's reference lookup for this report.
     */
    public List<String> loadExtReportRefIDS(String extReportID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException {
        try {
            return getExtReportDao().loadExtReportRefIDS(extReportID, userID);
        } catch (SQLException e) {
            throw new ExtReportManagementException(e);
        }
    }
    
    /**
     * Deletes only the content row. The report row and its reference rows are left in place. A
     * blank ID is a silent no-op.
     */
    public void deleteExtReportContent(String extreportID) throws AbstractQingIntegratedException, ExtReportManagementException {
        if(StringUtils.isBlank(extreportID)){
            return;
        }
        try{
            tx.beginRequired();
            getExtReportContentDao().deleteExtReportConent(extreportID);
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }

    /**
     * Inserts a single reference row in its own required transaction and returns the ID string
     * from the DAO.
     */
    public String saveExtReportRef(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, ExtReportManagementException  {
        try{
            tx.beginRequired();
            return getExtReportDao().saveExtReportRef(extReportRefPO);
        }catch(AbstractQingIntegratedException e){
            tx.markRollback();
            throw e;
        }catch (SQLException e) {
            tx.markRollback();
            throw new ExtReportManagementException(e);
        }finally{
            tx.end();
        }
    }
}
