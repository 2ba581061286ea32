// Stand-in for the report engine's SQL-designer callback (com.dornemex.bos.corelayer.proxy.ISQLDesignerProxy):
// the engine reads stored data sets and external databases through the product's implementation.
package com.dornemex.bos.corelayer.proxy;

import com.dornemex.bos.corelayer.IKBISubSystemTreeNode;
import com.dornemex.bos.corelayer.ISQLDesignerContext;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.KSQLReportInfo;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

public interface ISQLDesignerProxy {

	KSQLReportInfo findDataSource(String dataSourceID) throws Exception;

	List<Map<String, String>> getOutDBList() throws Exception;

	String addDataSource(KSQLReportInfo info);

	void updateSQLDataSourceList(List<KSQLReportInfo> infoList);

	IKBISubSystemTreeNode getSubSystemTree();

	ResultSet findUserOrgScopeInfo();

	String findInnerExtDSOutDBID(String reportId, String datasetAlias);

	void releaseLock();

	ISQLDesignerContext getContext();
}
