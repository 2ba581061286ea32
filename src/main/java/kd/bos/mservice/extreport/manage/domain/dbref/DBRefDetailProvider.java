/*
 * Builds the display details for a database-connection reference that comes from an
 * extended-report data set, implementing IProvideDBRefDetail through one shared instance.
 * getDBRefDetail treats the reference's from-id as a data set id, loads that data set and its
 * group name through two DAOs, and composes the name, full path, creator name, creation time and
 * reference type into a DBRefInfoVO. Both DAOs are created lazily on first use and share the
 * single executor that getDBExcuter also creates lazily.
 */
package kd.bos.mservice.extreport.manage.domain.dbref;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.reference.IProvideDBRefDetail;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;

import kd.bos.mservice.extreport.manage.dao.IDataSetDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportGroupDao;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportGroupDaoImpl;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;

public class DBRefDetailProvider implements IProvideDBRefDetail{
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps this as the only
	 * instance handed out by getInstance.
	 */
	private static DBRefDetailProvider instance = new DBRefDetailProvider();
	private IDataSetDao dataSetDao;
	private IExtReportGroupDao extreportGroupDao;
	private IDBExcuter dbExcuter;
	
	private DBRefDetailProvider(){}
	
	public static DBRefDetailProvider getInstance(){
		return instance;
	}
	
	private IDBExcuter getDBExcuter() {
		if (dbExcuter == null) {
			dbExcuter = DBExcuterImpl.getInstance();
		}
		return dbExcuter;
	}

	/**
	 * Each DAO is bound to the executor from getDBExcuter, so both DAOs run their queries through
	 * the same executor instance.
	 */
	private IDataSetDao getDataSetDao(){
		if (dataSetDao == null) {
			dataSetDao = new DataSetDaoImpl(getDBExcuter());
		}
		return dataSetDao;
	}
	
	private IExtReportGroupDao getExtReportGroupDao(){
		if (extreportGroupDao == null) {
			extreportGroupDao = new ExtReportGroupDaoImpl(getDBExcuter());
		}
		return extreportGroupDao;
	}
	
	public DBRefInfoVO getDBRefDetail(DBRefInfo dbRefInfo) throws AbstractQingIntegratedException, SQLException {
		DBRefInfoVO dbRefInfoVO = new DBRefInfoVO();
		String dataSetId = dbRefInfo.getFromId();
		// The data set is used below without a null check, so a data set with this id must exist.
		DataSetVO dataSetVO = getDataSetDao().getDataSetByID(dataSetId);
		
		// The group name is looked up by the data set's group id and only affects the full path,
		// not the display name.
		String groupName = getExtReportGroupDao().loadExtReportGroupNameByGroupId(dataSetVO.getDataSetGroupID());
		StringBuilder fullPathBuilder = new StringBuilder();
		// With group "Sales" and data set "Q1" the path is "Sales/Q1"; with an empty or null group
		// name it is just "Q1", with no leading slash.
		if(StringUtils.isNotEmpty(groupName)){
			fullPathBuilder.append(groupName);
			fullPathBuilder.append('/');
		}
		fullPathBuilder.append(dataSetVO.getDataSetName());
		
		dbRefInfoVO.setName(dataSetVO.getDataSetName());
		dbRefInfoVO.setFullPath(fullPathBuilder.toString());
		// The creator comes from the reference record itself, not from the data set, and is
		// resolved to a user name.
		dbRefInfoVO.setCreatorName(IntegratedHelper.getUserName(dbRefInfo.getCreatorId()));
		dbRefInfoVO.setCreateTime(dbRefInfo.getCreateTime().getTime());
		dbRefInfoVO.setRefFromType(RefFromType.Extreport);
		return dbRefInfoVO;
	}
	
}
