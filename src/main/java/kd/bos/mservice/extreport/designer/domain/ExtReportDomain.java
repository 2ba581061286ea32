/*
 * Serves the report designer: it loads report content and info by id, checks name clashes, lists
 * the reports of a group and the user's groups, and saves a report. Every query is scoped to the
 * user id taken from qingContext. The DAOs and the manage domain are created on first use from
 * whatever collaborators the setters have supplied by then, so those setters must run before any
 * call. Saving writes the report row, its content and its dataset references inside one
 * transaction on tx.
 */
package kd.bos.mservice.extreport.designer.domain;

import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupsVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.extreport.manage.model.ExtReportsVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetManager;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.mservice.extreport.manage.dao.IExtReportDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportGroupDao;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportGroupDaoImpl;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportPO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

public class ExtReportDomain {
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	protected IScheduleEngine scheduleEngine;
	private ExtReportContentDaoImpl extReportContentDao;
	private IExtReportDao extReportDao;
	private IExtReportGroupDao extreportGroupDao;
	private ExtReportManageDomain extReportManageDomain;

	/**
	 * Built once from the four collaborators current at first use; later setter calls do not reach
	 * the cached instance.
	 */
	private ExtReportManageDomain getExtReportManageDomain() {
		if (extReportManageDomain == null) {
			extReportManageDomain = new ExtReportManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return extReportManageDomain;
	}

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	private IExtReportDao getExtReportDao() {
		if (extReportDao == null) {
			extReportDao = new ExtReportDaoImpl(dbExcuter);
		}
		return extReportDao;
	}

	private ExtReportContentDaoImpl getExtReportContentDao() {
		if (extReportContentDao == null) {
			extReportContentDao = new ExtReportContentDaoImpl(dbExcuter);
		}
		return extReportContentDao;
	}

	private IExtReportGroupDao getExtReportGroupDao() {
		if (extreportGroupDao == null) {
			extreportGroupDao = new ExtReportGroupDaoImpl(dbExcuter);
		}
		return extreportGroupDao;
	}

	
	/**
	 * Returns the stored content bytes, the same form saveReportData writes and later unpacks as a
	 * Book.
	 */
	public byte[] findReportContentByUuid(String extreportId) throws AbstractQingIntegratedException, SQLException {
		return getExtReportContentDao().loadExtReportContent(extreportId);
	}

	public ExtReportVO findReportInfoByUuid(String extreportId) throws AbstractQingIntegratedException, SQLException {
		return getExtReportDao().loadExtReportByID(extreportId, qingContext.getUserId());
	}

	/**
	 * 检测重名
	 * 
	 * @param extReportGroupID
	 * @param extReportName
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public boolean checkReportNameRepeat(String extReportGroupID, String extReportName) throws AbstractQingIntegratedException, SQLException {
		return getExtReportDao().checkReportNameRepeat(extReportGroupID, extReportName, qingContext.getUserId());
	}
	
	/**
	 * 保存报表
	 * @param extReportBO
	 * @return extReportId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws ExtReportManagementException
	 */
	public String saveReportData(ExtReportBO extReportBO) throws AbstractQingIntegratedException, SQLException, ExtReportManagementException {
		String userID = qingContext.getUserId();
		Date date = new Date();

		ExtReportVO reportVO = extReportBO.getExtReportVO();
		String extreportID = reportVO.getExtReportID();

		ExtReportPO extreportPO = new ExtReportPO();
		extreportPO.setExtReportGroupID(reportVO.getExtReportGroupID());
		extreportPO.setExtReportID(reportVO.getExtReportID());
		extreportPO.setExtReportName(reportVO.getExtReportName());
		extreportPO.setDescription(reportVO.getDescription());
		extreportPO.setUpdateTime(date);
		extreportPO.setCreatorID(userID);
		extreportPO.setCreateTime(date);
		extreportPO.setTemplateType(reportVO.getTemplateType());

		try {
			// beginRequired starts or joins a transaction; every failure below marks it for
			// rollback before leaving.
			tx.beginRequired();

			extreportID = getExtReportDao().saveOrUpdateExtReport(extreportPO, qingContext.getUserId());

			byte[] datas = extReportBO.getData();
			getExtReportContentDao().saveExtReportConent(extreportID, datas);
			// The content is unpacked into a Book only to read its dataset manager, whose datasets
			// are then recorded as references of this report.
			Book book = BookIOUtil.unpack(datas);
			ExtDataSetManager extDataSetManager = book.getDataSetManager();
			getExtReportManageDomain().saveExtReportDataSetRef(extreportID, extDataSetManager);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} catch (ExtReportNameDuplicateException e) {
			tx.markRollback();
			throw e;
		} catch (Exception e) {
			tx.markRollback();
			throw new ExtReportManagementException(e);
		} finally {
			// end() runs on success and after markRollback alike, closing the transaction begun
			// above.
			tx.end();
		}

		return extreportID;
	}
	
	/**
	 * Lists the reports of the single given group for the current user. It then keeps only those
	 * whose type equals ExtRptTypeEnum.EXT_REPORT, removing the others through the iterator while
	 * walking the list.
	 */
	public ExtReportsVO findReportInfosByGroupId(String reportGroupId) throws AbstractQingIntegratedException, SQLException {
		ArrayList<String> reportGroupIds = new ArrayList<String>();
		reportGroupIds.add(reportGroupId);
		List<ExtReportVO> result = getExtReportDao().listExtReports(reportGroupIds, qingContext.getUserId());
		Iterator<ExtReportVO> iterator = result.iterator();
		while (iterator.hasNext()) {
			ExtReportVO extReportVO = iterator.next();
			if (!ExtRptTypeEnum.EXT_REPORT.getType().equals(extReportVO.getExtRptType())){
				iterator.remove();
			}
		}
		return new ExtReportsVO(result);
	}

	/**
	 * 查询当前用户的报表分组
	 * 
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public ExtReportGroupsVO findReportGroupInfos() throws AbstractQingIntegratedException, SQLException {
		// Group list for the current user id only, wrapped in ExtReportGroupsVO.
		List<ExtReportGroupVO> result = getExtReportGroupDao().listExtReportGroup(qingContext.getUserId());
		return new ExtReportGroupsVO(result);
	}
}
