/*
 * Answers subject-modeling requests by reading string parameters from a map, calling a
 * data-center, DMO or source domain, and returning the result wrapped as a success or error
 * response serialized to bytes by ResponseUtil.output. The data-center domain and the DMO domain
 * are each created on first use and kept in fields for the life of this instance. Most methods
 * turn a failure into an error response, but the data-center methods do not catch anything.
 */
package kd.bos.mservice.qing.subject;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.domain.source.SourceDomainFactory;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.ModelDecoder;
import com.dornemex.bos.qing.data.model.vo.Entites;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.subject.AbstractSubjectModelingService;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.qing.customservice.IQingDbCenterStrategy;
import kd.bos.mservice.qing.data.domain.ERPCloudDBCenterDomain;
import kd.bos.mservice.qing.data.domain.ERPCloudEntitySourceDomain;
import kd.bos.mservice.qing.dmo.domain.DmoDataModelingManageDomain;
import kd.bos.mservice.qing.util.AppUtil;

public class SubjectModelingService extends AbstractSubjectModelingService {
    
    private ERPCloudDBCenterDomain dbCenterDomain;
    private DmoDataModelingManageDomain dmoManageDomain;
    
    /**
     * On first call, asks CustomStrategyRegistrar for the registered IQingDbCenterStrategy and
     * caches the domain it returns; later calls reuse that cached domain.
     */
    private ERPCloudDBCenterDomain getDbCenterDomain(){
        if (dbCenterDomain == null) {
            IQingDbCenterStrategy dbCenterStrategy = CustomStrategyRegistrar.getStrategy(IQingDbCenterStrategy.class);
            dbCenterDomain = dbCenterStrategy.getDBCenterDomain();
        }
        return dbCenterDomain;
    }
    
    /**
     * Built from the inherited qingContext, dbExcuter and tx, so the cached domain keeps the
     * objects that were current when it was first used.
     */
    private DmoDataModelingManageDomain getDmoManageDomain() {
        if (dmoManageDomain == null) {
            dmoManageDomain = new DmoDataModelingManageDomain(qingContext, dbExcuter, tx);
        }
        return dmoManageDomain;
    }
    
    @Override
    public byte[] loadAppNameByAppNumber(Map<String,String> params){
        String appNumber = params.get("appNumber");

        Map<String,String> data = new HashMap<String, String>(1);
        String appName = "";
        try {
            appName = AppUtil.loadAppNameByAppNumber(appNumber);
        } catch (Exception e) {
            LogUtil.error("Qing get app name failed", e);
            appName = Messages.getMLS(qingContext, "appNotFound", "应用不存在", Messages.ProjectName.MSERVICE_QING); 
        }
        data.put("appName", appName);
        return ResponseUtil.output(new ResponseSuccessWrap(data));
    }

    /**
     * Returns success with true whatever the params hold.
     */
    public byte[] checkERPCloudMDDPermission(Map<String, String> params) {
        return ResponseUtil.output(new ResponseSuccessWrap(true));
    }

    @Override
    public byte[] checkDBCenterPermission(Map<String, String> params) throws IntegratedRuntimeException {
        return ResponseUtil.output(new ResponseSuccessWrap(getDbCenterDomain().checkDBCenterPermission(qingContext)));
    }
    
    @Override
    public byte[] getDBCenterAppDBType(Map<String, String> params) {
        String appNumber = params.get("appNumber");
        return ResponseUtil.output(new ResponseSuccessWrap(getDbCenterDomain().getDBType(appNumber)));
    }

	@Override
	public byte[] checkMysqlMoreThan61Tables(Map<String, String> params) {
		String jsonEntities = params.get("entities");
		String jsonSources = params.get("sources");

		Entites entities = ModelDecoder.decode(jsonEntities, Entites.class);
		Sources sources = ModelDecoder.decode(jsonSources, Sources.class);
		boolean isOk = false;
		ERPCloudEntitySourceDomain cloudEntitySourceDomain = new ERPCloudEntitySourceDomain();
		try {

			// Only AbstractSourceException becomes an error response; an empty entity list or a
			// non-Entity element throws out of the method.
			Entity entity = (Entity)entities.getEntities().get(0);
			AbstractSource foundSource = sources.getSource(entity.getSource());
			isOk = cloudEntitySourceDomain.isOkForMySQLMoreThan61Tables(qingContext, entity, foundSource);

		} catch (AbstractSourceException e) {
			return ResponseUtil.output(new ResponseErrorWrap(e));
		}

		return ResponseUtil.output(new ResponseSuccessWrap(isOk));
	}

	/**
	 *返回实体中文名称
	 **/
	@Override
	public byte[] getEntityTitle(Map<String, String> params){
		try
		{
			String jsonEntity = params.get("entity");
			String jsonSource = params.get("source");
			AbstractSource source = ModelDecoder.decode(jsonSource, AbstractSource.class);
			AbstractEntity entity = ModelDecoder.decode(jsonEntity, AbstractEntity.class);

			// The source domain is chosen by SourceDomainFactory from the decoded source, and any
			// exception in decoding or lookup becomes an error response.
			AbstractDataSourceDomain sourceDomain = SourceDomainFactory.getSourceDomain(source);

			return ResponseUtil.output(new ResponseSuccessWrap(sourceDomain.getEntityTitle(qingContext, entity)));
		}
		catch(Exception e)
		{
			return ResponseUtil.output(new ResponseErrorWrap(e));
		}
	}
	
    /**
     * 校验是否有dmo模块的访问权限
     */
    @Override
    public byte[] checkDmoPermission(Map<String, String> params) throws IntegratedRuntimeException {
        try {
            // Exceptions are caught and wrapped here even though the signature declares
            // IntegratedRuntimeException.
            return ResponseUtil.output(new ResponseSuccessWrap(getDmoManageDomain().checkDmoPermission(qingContext)));
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 获取dmo项目列表
     */
    @Override
    public byte[] getDmoProjectInfo(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getDmoManageDomain().getProjectInfos()));
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 获取dmo数据源列表
     */
    @Override
	public byte[] getDmoDatasourceInfo(Map<String, String> params) {
        // Parsed outside the try, so a missing or non-numeric projectId throws
        // NumberFormatException out of the method instead of producing an error response.
        Long projectId = Long.parseLong(params.get("projectId"));
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getDmoManageDomain().getDmoDatasourceInfo(projectId)));
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }

    /**
     * 获取下级schema列表
     */
    @Override
	public byte[] getSchemas(Map<String, String> params) {
        // All four values are passed on as raw strings; none is parsed or checked here.
        String projectId = params.get("projectId");
        String storageId = params.get("storageId");
        String storageTypeName = params.get("storageTypeName");
        String name = params.get("name");
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getDmoManageDomain().getSchemaList(projectId, storageId, storageTypeName, name)));
        } catch (Exception e) {
            return ResponseUtil.output(new ResponseErrorWrap(e));
        }
    }
}
