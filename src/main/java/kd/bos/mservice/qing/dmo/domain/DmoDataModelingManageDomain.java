/*
 * Serves a data-modeling source, reached through DWHttpUtil, as a business-metadata source. It
 * checks user rights, lists projects, datasources, schemas and usable tables or tags, and builds
 * design-time entities. Two model types are handled: in dw_model the remote entities are flat
 * tables, and in tag_model they form a folder tree of tags whose storage details travel in a
 * DmoDWEntityExtension on each entity. Data access (count, preview, extract) never runs against
 * the DmoSource itself: fixTagEntityExtension first copies tag storage into the source,
 * createOpenLookengDBSource turns it into an OpenLookengDBSource, and the call is handed to the DB
 * source domain built for it. Permission checks run from the platform permission item, to project
 * membership, to storage or tag membership.
 */
package kd.bos.mservice.qing.dmo.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceDomain;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.exception.dmo.DmoNoPermissionException;
import com.dornemex.bos.qing.data.exception.dmo.DmoOwnerNoPermissionException;
import com.dornemex.bos.qing.data.exception.dmo.DmoPermissionException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.EntityErrorInfo;
import com.dornemex.bos.qing.data.model.designtime.EntityErrorState;
import com.dornemex.bos.qing.data.model.designtime.ModelType;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.DmoSource;
import com.dornemex.bos.qing.data.model.designtime.source.OpenLookengDBSource;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.data.model.runtime.RuntimeEntity;
import com.dornemex.bos.qing.data.model.runtime.RuntimeFilterUtil;
import com.dornemex.bos.qing.data.model.runtime.RuntimeProperty;
import com.dornemex.bos.qing.data.model.runtime.db.DWCompareFilter;
import com.dornemex.bos.qing.data.model.runtime.db.DWDBLogicalFilter;
import com.dornemex.bos.qing.data.model.runtime.db.IDBRuntimeFilter;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.DesigntimeDataObject;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.data.model.vo.PreviewDataModel;
import com.dornemex.bos.qing.data.util.EntityErrorHelper;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;
import com.dornemex.bos.qing.datasource.spec.IDataSourceWriter;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.mservice.qing.dmo.exception.DmoGenerateJwtTokenException;
import kd.bos.mservice.qing.dmo.exception.DmoHttpException;
import kd.bos.mservice.qing.dmo.exception.DmoJwtGetKeyException;
import kd.bos.mservice.qing.dmo.exception.DmoKeyStoreNotFindException;
import kd.bos.mservice.qing.dmo.exception.DmoModelPaeseException;
import kd.bos.mservice.qing.dmo.exception.DmoNotConfigException;
import kd.bos.mservice.qing.dmo.exception.NoDataException;
import kd.bos.mservice.qing.dmo.model.DWDatasourceInfo;
import kd.bos.mservice.qing.dmo.model.DWEntity;
import kd.bos.mservice.qing.dmo.model.DWEntityFieldModel;
import kd.bos.mservice.qing.dmo.model.DWNodeType;
import kd.bos.mservice.qing.dmo.model.DWProjectVO;
import kd.bos.mservice.qing.dmo.model.DWSchemaInfo;
import kd.bos.mservice.qing.dmo.model.DWTagField;
import kd.bos.mservice.qing.dmo.model.DWTagValueType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Most methods cast the incoming AbstractSource, or the runtime entity's source, to DmoSource, so
 * they expect a DmoSource and fail with ClassCastException for any other source type.
 */
public class DmoDataModelingManageDomain extends AbstractBizMetaSourceDomain {

	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	/**
	 * Set only by the first two constructors; getProjectInfos, getDmoDatasourceInfo and
	 * getSchemaList read it, while the other methods take the context as a parameter.
	 */
	private QingContext qingContext;
	
	public DmoDataModelingManageDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx){
		this.tx = tx;
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
	}
	
	public DmoDataModelingManageDomain(QingContext qingContext) {
		this.qingContext = qingContext;
	}
	
	/**
	 * Leaves every field null, so the three methods that read the stored context fail with
	 * NullPointerException on an instance built this way.
	 */
	public DmoDataModelingManageDomain() {
	}

	/**
	 * Returns whether the current user may use the service, but throws instead of returning false
	 * when the service address is not set or fails verification. A DmoHttpException from
	 * verification passes through unchanged; any other failure is logged with the address and
	 * becomes DmoNotConfigException.
	 */
	public boolean checkDmoPermission(QingContext qingContext)throws IntegratedRuntimeException, DmoOwnerNoPermissionException, DmoNotConfigException, DmoHttpException{
		boolean hasPermission = false;
		String dmoUrl = DWHttpUtil.getDmoUrl();
		if(dmoUrl == null) {
			throw new DmoNotConfigException();
		} else {			
			try {
				DWHttpUtil.verifyDmoUrl(qingContext);
			} catch(DmoHttpException e){
				throw e;
			} catch(Exception e) {
				LogUtil.error("dmo url config error :"+dmoUrl,e);
				throw new DmoNotConfigException();
			}
		}
			
		try {
			String userId = qingContext.getUserId();
			// The owner passed here is the current user, so a missing right can only surface as
			// DmoNoPermissionException, which is turned into false below.
			checkDmoPermission(qingContext,userId);
			hasPermission = true;
		}catch(DmoNoPermissionException e){
				hasPermission = false;
		}
		
		return hasPermission;
	}

	public void checkDmoPermission(QingContext qingContext, String ownerId)
			throws DmoNoPermissionException, IntegratedRuntimeException, DmoOwnerNoPermissionException{
		// Asks the platform permission service about a fixed permission item of the dmo app;
		// Long.parseLong throws NumberFormatException for a non-numeric owner id.
		boolean hasPermission = PermissionServiceHelper.checkPermission(Long.parseLong(ownerId), "dmo", "data_mid_office_index", "47150e89000000ac");
		if(!hasPermission) {
			// Separates the caller lacking the right from a different owner lacking it, for
			// example when extracting a model owned by someone else; the latter message carries
			// the owner's user name.
			if(qingContext.getUserId().equals(ownerId)) {		
				throw new DmoNoPermissionException();
			} else {
				String userName = IntegratedHelper.getUserName(ownerId);
				throw new DmoOwnerNoPermissionException(userName);
			}
		}
		
		
	}

	public List<DWProjectVO> getProjectInfos()throws DmoHttpException, NoDataException{

		return DWHttpUtil.getProjectInfosByUserId(qingContext, qingContext.getUserId());
	}

	public List<DWDatasourceInfo> getDmoDatasourceInfo(Long projectId) throws DmoHttpException, NoDataException{
		
		return DWHttpUtil.getDatasourceInfos(qingContext.getAccountId(), qingContext.getUserId(), projectId);
	}
	
	public List<DWSchemaInfo> getSchemaList(String projectId,String storageId,String storageTypeName,String name)throws DmoHttpException, AbstractSourceException, AbstractQingIntegratedException, SQLException {
		
		return DWHttpUtil.getSchemaList(qingContext.getAccountId(), qingContext.getUserId(), projectId, storageId);
	}

	/**
	 * Always returns a FolderNode, empty when the remote list is empty, which
	 * getTagDwDesigntimeDataObject relies on when it casts the result.
	 */
	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws DmoHttpException, NoDataException {
		DmoSource dmoSource = (DmoSource) source;
		FolderNode folderNode = new FolderNode();
		// 获取目录树
		List<DWEntity> result = DWHttpUtil.getUsableEntities(qingContext.getAccountId(), qingContext.getUserId(), dmoSource);
		if (CollectionUtils.isEmpty(result)) {
			return folderNode;
		}

		// 表树形结构
		if (ModelType.dw_model.name().equals(dmoSource.getTableModelType())) {
			for (DWEntity dwEntity : result) {
				LeafNode leafNode = new LeafNode();
				// enName
				String name = dwEntity.getEnName();
				// For an ORACLE storage each dot in the qualified name is replaced, so SCH.TAB
				// becomes SCH"."TAB, and wrapping that in double quotes gives "SCH"."TAB"; the
				// display name keeps the raw English name.
				if(dmoSource.getStorageTypeName() != null && DBSource.DBType.ORACLE.name().equals(dmoSource.getStorageTypeName().toUpperCase(Locale.ENGLISH))) {
					name = name.replace(".", "\".\"");
				}
				leafNode.setName(name);
				leafNode.setDisplayName(dwEntity.getEnName());
				// objId
				leafNode.setCommentInfo(dwEntity.getObjId());
				leafNode.setType("table");
				folderNode.addChild(leafNode);
			}

			return folderNode;
		}

		// 标签树形结构
		convertToNode(folderNode, result);
		
		return folderNode;
	}

	/**
	 * Recursively mirrors the remote tree: obj_folder nodes become FolderNodes and every other
	 * node type becomes a table leaf; both are named by object id and shown by zhName.
	 */
	private void convertToNode(FolderNode folderNode, List<DWEntity> result) {
		for (DWEntity dwEntity : result) {
			if (DWNodeType.obj_folder.name().equals(dwEntity.getNodeType())) {
				FolderNode childrenFolderNode = new FolderNode();
				childrenFolderNode.setName(dwEntity.getObjId());
				childrenFolderNode.setDisplayName(dwEntity.getZhName());
				// The remote folder's children list must be non-null, since the for-each in the
				// recursive call does not check it.
				convertToNode(childrenFolderNode, dwEntity.getChildren());
				folderNode.addChild(childrenFolderNode);
			} else {
				LeafNode leafNode = new LeafNode();
				leafNode.setDisplayName(dwEntity.getZhName());
				leafNode.setName(dwEntity.getObjId());
				leafNode.setType("table");
				folderNode.addChild(leafNode);
			}
		}
	}

	/**
	 * Counts rows by rerouting to the DB source domain. Afterwards the runtime entity's source is
	 * the OpenLookengDBSource, so calling this again with the same entity would fail at the
	 * DmoSource cast.
	 */
	public long getDataCount(QingContext qingContext, RuntimeEntity runtimeEntity)
			throws AbstractSourceException, AbstractQingIntegratedException {
		DmoSource dmoSource = (DmoSource) runtimeEntity.getSource();
		
		// Must run before createOpenLookengDBSource, which reads storageId and storageTypeName
		// from dmoSource to build the URL and decide on the schema.
		fixTagEntityExtension(runtimeEntity, dmoSource);
		
        OpenLookengDBSource openLookengDBSource = createOpenLookengDBSource(qingContext, dmoSource, runtimeEntity.getOwnerId());

        AbstractDBSourceJDBCAdapter.newInstance(openLookengDBSource);
        AbstractDBSourceDomain sourceDomain = AbstractDBSourceDomain.newInstance(openLookengDBSource);
        sourceDomain.setDBSource(openLookengDBSource);
        
		runtimeEntity.setSource(openLookengDBSource);
		return sourceDomain.getDataCount(qingContext, runtimeEntity);
	}
	
	/**
	 * In tag_model the storage belongs to each entity rather than to the source, so it is copied
	 * from the entity's DmoDWEntityExtension into dmoSource, mutating that shared object, and the
	 * entity's associate name is pointed at the physical table. In dw_model nothing changes. A tag
	 * entity without the extension would throw NullPointerException.
	 */
	private void fixTagEntityExtension(RuntimeEntity runtimeEntity, DmoSource dmoSource) {
		//标签模式下，动态设置storageId
		if (ModelType.tag_model.name().equals(dmoSource.getTableModelType())) {
			DmoDWEntityExtension extension = runtimeEntity.getExtension(DmoDWEntityExtension.class);
			dmoSource.setStorageId(extension.getStorageId());
			dmoSource.setStorageTypeName(extension.getStorageTypeName());
			runtimeEntity.getOrinalEntity().setAssociateName(extension.getEntityTableName());
		}
	}

	/**
	 * Same rerouting as getDataCount, with rows passed through unchanged to the DB source domain.
	 */
	@Override
	public PreviewDataModel getPreviewData(QingContext qingContext, RuntimeEntity runtimeEntity, int rows)
			throws AbstractSourceException, AbstractQingIntegratedException {
		DmoSource dmoSource = (DmoSource) runtimeEntity.getSource();
	 
		fixTagEntityExtension(runtimeEntity, dmoSource);
	   
        OpenLookengDBSource openLookengDBSource = createOpenLookengDBSource(qingContext, dmoSource, runtimeEntity.getOwnerId());

        AbstractDBSourceJDBCAdapter.newInstance(openLookengDBSource);
        AbstractDBSourceDomain sourceDomain = AbstractDBSourceDomain.newInstance(openLookengDBSource);
        sourceDomain.setDBSource(openLookengDBSource);
		runtimeEntity.setSource(openLookengDBSource);
        return sourceDomain.getPreviewData(qingContext, runtimeEntity, rows);
	}

	/**
	 * In dw_model the table is read through an OpenLookengDBSource built for the current user; any
	 * other model type is treated as tag mode.
	 */
	@Override
	public DesigntimeDataObject getDesigntimeDataObject(QingContext qingContext, AbstractSource source, String associateName)
			throws AbstractSourceException, AbstractQingIntegratedException {
		DmoSource dmoSource = (DmoSource) source;
		if (ModelType.dw_model.name().equals(dmoSource.getTableModelType())) {
		    checkHiveEntityExists(qingContext, dmoSource, associateName);
	        OpenLookengDBSource openLookengDBSource = createOpenLookengDBSource(qingContext, dmoSource, qingContext.getUserId());

	        AbstractDBSourceJDBCAdapter.newInstance(openLookengDBSource);
	        AbstractDBSourceDomain sourceDomain = AbstractDBSourceDomain.newInstance(openLookengDBSource);
	        sourceDomain.setDBSource(openLookengDBSource);
			return sourceDomain.getDesigntimeDataObject(qingContext, openLookengDBSource, associateName);
		}

		return getTagDwDesigntimeDataObject(qingContext, source, associateName, dmoSource);

	}
	
	/**
	 * Applies only to the HIVE storage type, compared ignoring case, so a null type returns early.
	 * Pattern.matches must match the whole name, so this throws only when associateName is a
	 * single character in the U+4E00 to U+9FA5 range, raising the same 'does not exist' error as
	 * the tag path.
	 */
	private void checkHiveEntityExists(QingContext qingContext, DmoSource dmoSource, String associateName) throws DmoHttpException, DBExcuseException{
	    if(!DBSource.DBType.HIVE.name().equalsIgnoreCase(dmoSource.getStorageTypeName())){
	        return;
	    }
	    if(Pattern.matches("[\u4E00-\u9FA5]", associateName)){
	        throw new DBExcuseException("tag " + "\'"+ associateName+ "\'" + " does not exist", 0, "0");
        
	    }
	    
	}

	/**
	 * Builds a one-entity design-time object for a tag. Name and alias start as associateName and
	 * are replaced by the tree's display name when a leaf with that object id is found; tag fields
	 * and storage details are then fetched remotely.
	 */
	private DesigntimeDataObject getTagDwDesigntimeDataObject(QingContext qingContext, AbstractSource source,
			String associateName, DmoSource dmoSource) throws DmoHttpException, NoDataException, DmoModelPaeseException, DBExcuseException {
		DesigntimeDataObject resultDataObject = new DesigntimeDataObject();
		resultDataObject.setName(associateName);
		// 获取字段
		List<Entity> entities = new ArrayList<Entity>(10);
		Entity entity = new Entity();
		entity.setAssociateName(associateName);
		entity.setName(associateName);
		entity.setAlias(associateName);
		// 获取业务名称
		FolderNode folderNode = (FolderNode) getUsableEntities(qingContext, source);
		getCurrentDwFolderNode(associateName, entity, folderNode);

		// 获取erdEntity类型与mapping关系
		entity.setSource(dmoSource.getName());
		DWEntityFieldModel reponseModel = DWHttpUtil.getDesigntimeDataObject(qingContext.getAccountId(),
				qingContext.getUserId(), dmoSource, associateName);


		// Storage id, type and physical table name are kept on the entity so that
		// fixTagEntityExtension can restore them on the runtime entity later.
		DmoDWEntityExtension dmoDWEntityExtension = new DmoDWEntityExtension();
		dmoDWEntityExtension.setStorageId(reponseModel.getStorageId());
		dmoDWEntityExtension.setStorageTypeName(reponseModel.getStorageTypeName());
		dmoDWEntityExtension.setEntityTableName(reponseModel.getEntityTableName());

		DmoDWExtensionProvider dmoDWExtensionProvider = new DmoDWExtensionProvider(dmoDWEntityExtension);
		entity.setExtensionProvider(dmoDWExtensionProvider);

		// Properties are filled before the storage check, so they are built even when the method
		// then throws.
		getProperty(reponseModel.getListTags(), entity);
		// 数据库类型不存在
		if (reponseModel.getStorageTypeName() == null) {
			String msg =EntityErrorState.TABLENOTEXIST.getI18n(qingContext);
			EntityErrorInfo errorInfo = new EntityErrorInfo(EntityErrorState.TABLENOTEXIST);
			String errorMsg = msg.replace("#1",entity.getAlias());
			errorInfo.setErrorDesc(errorMsg);
			entity.setErrorInfo(errorInfo);
            throw new DBExcuseException("tag " + "\'"+ associateName + "\'" + " does not exist", 0, "0");
		}
		entities.add(entity);

		resultDataObject.setEntities(entities);
		return resultDataObject;
	}

	/**
	 * Walks the tag tree depth first: tag nodes become properties, tag_folder nodes are descended
	 * into, other node types are skipped, and a null list ends the branch.
	 */
	private void getProperty(List<DWTagField> tagFieldList, Entity entity) throws DmoModelPaeseException {
		if (tagFieldList == null) {
			return;
		}
		for (DWTagField tagField : tagFieldList) {
			if (DWNodeType.tag.name().equals(tagField.getNodeType())) {
				Property property = new Property();
				String alias = tagField.getName();
				property.setAlias(alias);
				property.setAssociateName(tagField.getEnName());
				property.setName(tagField.getId());
				property.getExtensionProps().put("refTableName", tagField.getTableName());
				property.getExtensionProps().put("refFieldName", tagField.getFieldName());
				property.getExtensionProps().put("refMappingKey", tagField.getMappingKey());
				try {
					// A column type that DWTagValueType cannot map aborts the whole parse with
					// DmoModelPaeseException naming the tag's English name, so one bad tag fails
					// the entity.
					property.setDataType(DWTagValueType.getByDwValue(tagField.getColumnType()));
				} catch (ModelParseException e) {
					throw new DmoModelPaeseException(tagField.getEnName());
				}
				entity.getProperties().add(property);
			}

			if (DWNodeType.tag_folder.name().equals(tagField.getNodeType())) {
				getProperty(tagField.getChildren(), entity);
			}
		}
	}

	/**
	 * Depth-first search for the leaf whose name equals associateName. A match inside a nested
	 * folder ends only that nested call, so the outer loop keeps scanning, and every non-folder
	 * child is cast to LeafNode.
	 */
	private void getCurrentDwFolderNode(String associateName, Entity entity, FolderNode folderNode) {
		if (folderNode.getChildren() == null) {
			return;
		}
		for (AbstractNode item : folderNode.getChildren()) {
			if (item instanceof FolderNode) {
				getCurrentDwFolderNode(associateName, entity, (FolderNode) item);
				continue;
			}

			LeafNode childItem = (LeafNode) item;
			if (associateName.equals(childItem.getName())) {
				entity.setName(childItem.getDisplayName());
				entity.setAlias(childItem.getDisplayName());
				return;
			}
		}
	}

	/**
	 * Accepts any source and entity list without checking them.
	 */
	public void checkSourceLegality(QingContext qingContext, AbstractSource source, List<Entity> entityArrayList,
			AbstractDataSourceDomain domain) {

	}

	protected boolean isDataFieldUnique(QingContext qingContext, RuntimeEntity runtimeEntity, RuntimeProperty fieldName) {
		return false;
	}

    /**
     * Restores tag storage, checks the owner's rights unless the owner is the preset user, then
     * hands extraction to the DB source domain with the source replaced, the same way getDataCount
     * does.
     */
    public String extractData(QingContext qingContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity,
    		ProgressProcessor progressProcessor)
            throws DataSourcePersistenceException, AbstractSourceException, AbstractQingIntegratedException, InterruptedException, QingLockRequireException {
 
    	DmoSource dmoSource = (DmoSource) runtimeEntity.getSource();
    	String associateName = runtimeEntity.getAssociateName();
    	
    	fixTagEntityExtension(runtimeEntity, dmoSource);
    	
		// The preset user id skips every check below, including the DMO permission; any other
		// owner must pass all of checkPermission.
		if(!runtimeEntity.getOwnerId().equals(IntegratedHelper.getPresetUserId())) {
			//非超管时检查相关权限
    		checkPermission(qingContext, dmoSource, runtimeEntity.getOwnerId(), associateName);
		}
    	OpenLookengDBSource openLookengDBSource = createOpenLookengDBSource(qingContext, dmoSource, runtimeEntity.getOwnerId());

        AbstractDBSourceJDBCAdapter.newInstance(openLookengDBSource);
        AbstractDBSourceDomain sourceDomain = AbstractDBSourceDomain.newInstance(openLookengDBSource);
        sourceDomain.setDBSource(openLookengDBSource);
        
		runtimeEntity.setSource(openLookengDBSource);
        return sourceDomain.extractData(qingContext, dataSourceWriter, runtimeEntity, progressProcessor);
    }
    
    /**
     * Checks in a fixed order and stops at the first failure: the platform right, then the owner's
     * projects must include the source's project, then in dw_model the project's datasources must
     * include the source's storage id, and in tag_model the top-level usable entities must include
     * an object id equal to entityName. Other model types pass once the project check succeeds.
     */
    private void checkPermission(QingContext qingContext, DmoSource dmoSource, String ownerId, String entityName) throws DmoNoPermissionException, IntegratedRuntimeException, DmoOwnerNoPermissionException, DmoHttpException, DmoPermissionException {
    	//检测DMO权限
    	checkDmoPermission(qingContext, ownerId);
    	
    	boolean ishasProjectPermission = false;
    	String errorMsg = "";
    	//检测项目权限
		try {
			List<DWProjectVO> ownerProjects  = DWHttpUtil.getProjectInfosByUserId(qingContext, ownerId);
			for(DWProjectVO projectVO : ownerProjects) {
				if(projectVO.getProjectId().equals(dmoSource.getProjectId())) {
					ishasProjectPermission = true;
					break;
				}
			}
		} catch (NoDataException e) {
			// 可忽略
		}
    	// A NoDataException leaves the flag false, so having no projects ends in the same project
    	// error as a list that lacks this project.
    	if(!ishasProjectPermission) {
			throw new DmoPermissionException(Messages.getMLS(qingContext, "dmoNoProjectPermission", "项目", Messages.ProjectName.MSERVICE_QING));
    	}
    	
    	//dw模式下判断库权限
    	if (ModelType.dw_model.name().equals(dmoSource.getTableModelType())) {
    	    boolean ishasDBPermission = false;
    		try {
    			List<DWDatasourceInfo> datasourceInfoList = DWHttpUtil.getDatasourceInfos(qingContext.getAccountId(), ownerId, dmoSource.getProjectId());
    			for(DWDatasourceInfo datasourceInfo : datasourceInfoList) {
    				if(datasourceInfo.getStorageId().equals(dmoSource.getStorageId())) {
    					ishasDBPermission = true;
    					break;
    				}
    			}
    		} catch (NoDataException e) {
    			// 可忽略
    		}
        	if(!ishasDBPermission) {
    			throw new DmoPermissionException(Messages.getMLS(qingContext, "dmoNoDatasourcePermission", "数据库", Messages.ProjectName.MSERVICE_QING));
        	}
    	} else if(ModelType.tag_model.name().equals(dmoSource.getTableModelType())) {
    		//标签模式下，检测标签权限
    		boolean isHasTagPermission = false;
    		// Only the top-level list is scanned; children of folder entries are not searched.
    		List<DWEntity> entityList = DWHttpUtil.getUsableEntities(qingContext.getAccountId(), ownerId, dmoSource);
    		for(DWEntity entity : entityList) {
    			if(entity.getObjId().equals(entityName)) {
    				isHasTagPermission = true;
    				break;
    			}
    		}
    		
    		if(!isHasTagPermission) {
    			throw new DmoPermissionException(Messages.getMLS(qingContext, "dmoNoTagPermission", "标签", Messages.ProjectName.MSERVICE_QING));
    		}
    		
    		return;
    	} 
    }

	/**
	 * Never throws. A prior entity error, or any exception from checkPermission including remote
	 * failures, is recorded as TABLENOTEXIST with the alias in place of #1, so a permission
	 * problem is shown as a missing table.
	 */
	public void checkEntityPermission(QingContext qingContext, Entity entity, AbstractSource source)
			throws NoEntityPermissionException {
		if(EntityErrorHelper.isErrorExist(entity)){
			EntityErrorState entityErrorState = EntityErrorState.TABLENOTEXIST;
			String msg = entityErrorState.getI18n(qingContext);
			String errorMsg = msg.replace("#1",entity.getAlias());
			setEntityErrorState(qingContext, entity, EntityErrorState.TABLENOTEXIST, errorMsg);
		}else{
			try{
				checkPermission(qingContext, (DmoSource)source, qingContext.getUserId(), entity.getAssociateName());
			}catch(Exception e){
				EntityErrorState entityErrorState = EntityErrorState.TABLENOTEXIST;
				String msg = entityErrorState.getI18n(qingContext);
				String errorMsg = msg.replace("#1",entity.getAlias());
				setEntityErrorState(qingContext, entity, EntityErrorState.TABLENOTEXIST, errorMsg);
			}
		}
	}
	
	/**
	 * Replaces any existing error info on the entity and records the entity's name with it.
	 */
	private void setEntityErrorState(QingContext qingContext,Entity entity,EntityErrorState errorState,String msg){
		EntityErrorInfo entityErrorInfo = new EntityErrorInfo(errorState);
		entityErrorInfo.setErrorDesc(msg);
		entityErrorInfo.setEntityName(entity.getName());
		entity.setErrorInfo(entityErrorInfo);
	}

	/**
	 * Builds a fresh source on each call. The schema is set only for storage types listed in
	 * DmoSource.DB_NEED_SCHEMA_ARR, the URL is requested for the current account and user, and the
	 * connection properties are requested for ownerId.
	 */
	private OpenLookengDBSource createOpenLookengDBSource(QingContext qingContext, DmoSource dmoSource, String ownerId)
			throws DmoGenerateJwtTokenException, DmoJwtGetKeyException, DmoKeyStoreNotFindException, DmoHttpException, NoDataException {
		OpenLookengDBSource dbSource = new OpenLookengDBSource();
		dbSource.setName(dmoSource.getName());
		dbSource.setDbType(DBSource.DBType.OPENLOOKENG);
		if(DmoSource.DB_NEED_SCHEMA_ARR.indexOf(dmoSource.getStorageTypeName()) != -1) {
			dbSource.setSchema(dmoSource.getSchema());
		}
        dbSource.setUrl(DWHttpUtil.getDwDbDataSourceUrl(dmoSource.getProjectId(), dmoSource.getStorageId(), dmoSource.getStorageTypeName(), qingContext.getAccountId(), qingContext.getUserId()));
        dbSource.setProperties(DWHttpUtil.getProperties(qingContext, dmoSource, ownerId));
        // User SQL statements are carried over from the DmoSource unchanged.
        dbSource.setUserSqls(dmoSource.getUserSqls());
		return dbSource;
	}

	/**
	 * 生成过滤sql
	 * @param runtimeEntity
	 * @param isGetDataCount
	 * @param jdbcAdapter
	 * @return
	 */
	private String assembleTagLabel(RuntimeEntity runtimeEntity, boolean isGetDataCount,AbstractDBSourceJDBCAdapter jdbcAdapter) {
		// Returns the result of assembleWhereSql, which is either empty or ' where ' followed by
		// the filter SQL built from the entity's pushdownable filter.
		AbstractDBSourceDomain.DBRuntimeInfo dbRuntimeInfo = new AbstractDBSourceDomain.DBRuntimeInfo();

		// 初始化各种过滤器（排序不算）
		RuntimeFilterUtil.Prediction prediction = initRuntimeFilter(runtimeEntity);
		// 预测结果恒为false时返回null
		if (dbRuntimeInfo.isAlwaysFalse){
            return null;
        }

		IDBRuntimeFilter runtimeFilter = (IDBRuntimeFilter) runtimeEntity.getPushdownableFilter();
		dbRuntimeInfo.isAlwaysFalse = prediction.isAlwaysFalse();
		dbRuntimeInfo.runtimeFilter = runtimeFilter;
		if (runtimeFilter != null) {
			List<Object> params = new ArrayList<Object>(10);
			// Filter parameter values are collected into an array so that isParamSizeTooLong can
			// judge their total size before any pushdown.
			runtimeFilter.collectParamValue(params);
			dbRuntimeInfo.params = params.toArray();
			dbRuntimeInfo.isParamSizeTooLong = AbstractDBSourceDomain.isParamSizeTooLong(dbRuntimeInfo);
        }

		StringBuilder sql = new StringBuilder();

		sql.append(assembleWhereSql(dbRuntimeInfo, jdbcAdapter));

		dbRuntimeInfo.sql = sql.toString();

		return sql.toString();
	}

	/**
	 * Adds a where clause only when isCanFilterInDB allows it: ' where ' followed by the filter's
	 * SQL, with the adapter's left and right delimiters around names. Otherwise it returns an
	 * empty string.
	 */
	private String assembleWhereSql(AbstractDBSourceDomain.DBRuntimeInfo dbRuntimeInfo, AbstractDBSourceJDBCAdapter jdbcAdapter) {
		StringBuilder whereSql = new StringBuilder();
		if ( AbstractDBSourceDomain.isCanFilterInDB(dbRuntimeInfo)) {
			whereSql.append(" where ");
			whereSql.append(dbRuntimeInfo.runtimeFilter.toSqlWhere(jdbcAdapter.getLeftDelimiter(), jdbcAdapter.getRightDelimiter()));
		}
		return whereSql.toString();
	}

    /**
     * 初始化各种过滤器
     * @param runtimeEntity
     * @return
     */
    public RuntimeFilterUtil.Prediction initRuntimeFilter(RuntimeEntity runtimeEntity) {
        // initFilter fills this prediction while building the entity's filters from the DW compare
        // and logical filter classes.
        RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
        runtimeEntity.initFilter(DWCompareFilter.class, DWDBLogicalFilter.class,prediction);
        return prediction;
    }

	/**
	 * Refreshes a stored entity's extension from the live design-time object matched by associate
	 * name. A missing live entity gets an empty extension, and a live entity without an extension
	 * leaves local unchanged. Otherwise local receives makeCopy of the live extension rather than
	 * the live instance.
	 */
	public void fixEntityExtension(QingContext qingContext, Entity local, DesigntimeDataObject designtimeDataObject) {
		
		Entity myLiveEntity = designtimeDataObject.getEntityByAssosiateName(local.getAssociateName());
		if(null == myLiveEntity){
			//无法获取到表 标记扩展为空
			local.setExtensionProvider(new DmoDWExtensionProvider(new DmoDWEntityExtension()));
			return;
		}

		DmoDWEntityExtension extension = myLiveEntity.getExtension(DmoDWEntityExtension.class);
		if(extension==null){
			return;
		}
		DmoDWEntityExtension extensionCopy = extension.makeCopy();
		local.setExtensionProvider(new DmoDWExtensionProvider(extensionCopy));
	}
}
