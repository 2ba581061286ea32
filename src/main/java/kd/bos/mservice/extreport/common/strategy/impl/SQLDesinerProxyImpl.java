/*
 * Serves the SQL designer by delegating to one DataSetDesignerService, built on first use from the
 * context, transaction manager and DB executor passed in. Lookups translate the service's
 * DesignerVO results by decoding them into a KSQLReportInfo, turning them into filtered maps, or
 * wrapping them in a ResultSet. The remaining interface methods, such as adding or updating data
 * sources and lock handling, throw UnsupportedOperationException.
 */
package kd.bos.mservice.extreport.common.strategy.impl;

import com.dornemex.bos.corelayer.IKBISubSystemTreeNode;
import com.dornemex.bos.corelayer.ISQLDesignerContext;
import com.dornemex.bos.corelayer.proxy.ISQLDesignerProxy;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.KSQLReportInfo;
import com.dornemex.bos.datawizard.edd.util.DesignerVOTranslator;
import com.dornemex.bos.extreport.common.resultset.ResultSetFactory;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.report.ds.vo.DesignerVO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.designer.DataSetDesignerService;

public class SQLDesinerProxyImpl implements ISQLDesignerProxy {
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;

	public SQLDesinerProxyImpl(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.qingContext = qingContext;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}

	@Override
	public KSQLReportInfo findDataSource(String dataSourceID) throws Exception {
		DesignerVO designerVO = getDataSetDesignerService().findDataSource(dataSourceID);
		// The decoded object is cast to KSQLReportInfo, so a record that decodes to another type
		// fails with ClassCastException.
		return (KSQLReportInfo) DesignerVOTranslator.decode(designerVO);
	}

	@Override
	public List<Map<String, String>> getOutDBList() throws Exception {
		List<DesignerVO> outDBList = getDataSetDesignerService().getOutDBList();
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		// 只保留dbtype为1、2、3、5、6的数据库
		Iterator<DesignerVO> iter = outDBList.iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> db = (HashMap<String, String>) DesignerVOTranslator.decode(iter.next());
			String dbType = db.get("dbtype");
			// Matching is exact string comparison, so a dbtype of 4, or a 1 with surrounding
			// spaces, is dropped from the result.
			if (dbType.equals("1") || dbType.equals("2") || dbType.equals("3") || dbType.equals("5") || dbType.equals("6")) {
				ret.add(db);
			}
		}
		return ret;
	}

	@Override
	public String addDataSource(KSQLReportInfo info) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSQLDataSourceList(List<KSQLReportInfo> infoList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IKBISubSystemTreeNode getSubSystemTree() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ResultSet findUserOrgScopeInfo() {
		List<DesignerVO> queryList = getDataSetDesignerService().findUserOrgScopeInfo();
		// The service's rows are wrapped as they are, so the result follows the service's layout
		// with no filtering here.
		return ResultSetFactory.createResultSet(queryList);
	}

	@Override
	public String findInnerExtDSOutDBID(String reportId, String datasetAlias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void releaseLock() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ISQLDesignerContext getContext() {
		throw new UnsupportedOperationException();
	}

	private DataSetDesignerService dataSetDesignerService;

	/**
	 * The service is created once and cached in the field. Later calls reuse it, so its context,
	 * transaction manager and executor stay fixed for this proxy's lifetime.
	 */
	public DataSetDesignerService getDataSetDesignerService() {
		if (dataSetDesignerService == null) {
			dataSetDesignerService = new DataSetDesignerService();
			dataSetDesignerService.setQingContext(qingContext);
			dataSetDesignerService.setTx(tx);
			dataSetDesignerService.setDbExcuter(dbExcuter);
		}
		return dataSetDesignerService;
	}

}
