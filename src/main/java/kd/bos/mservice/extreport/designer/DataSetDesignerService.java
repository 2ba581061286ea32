/*
 * RPC facade for the data set designer. It converts between DesignerVO column maps and the
 * module's PO and VO objects and delegates to lazily built domain and DAO objects. Those objects
 * share the context, transaction manager and executor injected through the setters. The setters
 * must run before the first getter call, because each helper captures these values only when it is
 * created. Reads of data set content can be served from PageManager's cache, depending on the
 * value held by PageManager.refreshDataSet. The class also builds the group tree, the system
 * variable list and the user's organization list.
 */
package kd.bos.mservice.extreport.designer;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.framework.ksql.model.KsqlParamValue;
import com.dornemex.bos.framework.ksql.model.KsqlRowset;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.report.ds.vo.DesignerVO;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.extreport.designer.domain.DataSetDesignerDomain;
import kd.bos.mservice.extreport.designer.var.SystemVar;
import kd.bos.mservice.extreport.designer.var.VarAdapter;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportGroupDaoImpl;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetPO;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据集设计器服务(RPC)
 *
 */
public class DataSetDesignerService implements IQingContextable,IDBAccessable{
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	private DataSetManageDomain dataSetManageDomain;
	private DataSetDesignerDomain dataSetDesignerDomain;
	private ExtReportGroupDaoImpl extReportGroupDao;

	@Override
    public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	@Override
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	/**
	 * Created on first use with whatever context, transaction and executor are set at that moment;
	 * calling a setter afterwards does not reach an instance that already exists.
	 */
	public DataSetManageDomain getDataSetManageDomain() {
		if (dataSetManageDomain == null) {
			dataSetManageDomain = new DataSetManageDomain(qingContext, tx, dbExcuter);
		}
		return dataSetManageDomain;
	}

	/**
	 * Built the same lazy way, but the dependencies are pushed through setters instead of a
	 * constructor.
	 */
	public DataSetDesignerDomain getDataSetDesignerDomain() {
		if (dataSetDesignerDomain == null) {
			dataSetDesignerDomain = new DataSetDesignerDomain();
			dataSetDesignerDomain.setDbExcuter(dbExcuter);
			dataSetDesignerDomain.setTx(tx);
			dataSetDesignerDomain.setQingContext(qingContext);
		}
		return dataSetDesignerDomain;
	}

	/**
	 * The DAO gets only the executor, so its group-name lookups run without the transaction
	 * manager.
	 */
	public ExtReportGroupDaoImpl getExtReportGroupDaoImpl() {
		if (extReportGroupDao == null) {
			extReportGroupDao = new ExtReportGroupDaoImpl(dbExcuter);
		}
		return extReportGroupDao;
	}

	/**
	 * 获取服务器时间
	 * @param dateValue 时间格式(未使用)
	 * @return Date对象
	 */
	public Date getServerDate(String dateValue) {
		// The argument is ignored; the result is always the server JVM's current clock time.
		return new Date();
	}

	/**
	 * 添加数据集
	 * @param designerVo 包含数据集信息的值对象
	 * @return 数据集唯一标识
	 * @throws ExtReportNameDuplicateException
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String addDataSource(DesignerVO designerVo) throws ExtReportNameDuplicateException, AbstractQingIntegratedException, SQLException {
		// The field keys are fixed column names in the VO; each cast fails with ClassCastException
		// if the client sends a different type.
		String name = (String)designerVo.getFieldContent("fname");
		String groupId = (String)designerVo.getFieldContent("ffoldermetaid");
		String type = (String)designerVo.getFieldContent("ftype");
		byte[] content = (byte[])designerVo.getFieldContent("fdatasourcecontent");
		// One timestamp is used for both create and update times, so a new data set starts with
		// the two times equal.
		Date currentTime = new Date();
		DataSetPO dataSetPO = new DataSetPO();
		dataSetPO.setDataSetName(name);
		dataSetPO.setDataSetGroupID(groupId);
		dataSetPO.setType(type);
		dataSetPO.setCreatorID(qingContext.getUserId());
		dataSetPO.setUpdateTime(currentTime);
		dataSetPO.setCreateTime(currentTime);
		// The domain persists the PO together with the raw content bytes and returns the new data
		// set's identifier.
		return getDataSetDesignerDomain().addDataSource(dataSetPO, content);
	}

	/**
	 * 查找数据集
	 * @param dataSetID 数据集唯一标识
	 * @return 包含数据集信息的值对象
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws IOException
	 */
	public DesignerVO findDataSource(String dataSetID) throws AbstractQingIntegratedException, SQLException, IOException {
		// Stays null when no data set matches the id, so callers receive null instead of an empty
		// VO.
		DesignerVO designerVO = null;
		DataSetVO dataSetVO = getDataSetManageDomain().loadDataSet(dataSetID);
		if (dataSetVO != null) {
			designerVO = new DesignerVO(1);
			designerVO.addColumn("fid", dataSetVO.getDataSetID());
			designerVO.addColumn("fname", dataSetVO.getDataSetName());
			designerVO.addColumn("ftype", dataSetVO.getType());
			byte[] content = loadDataSetContent(dataSetID);
			// A missing content blob becomes a zero-length array, so the binary column is always
			// present and never null.
			if (content == null) {
				content = new byte[0];
			}
			designerVO.addColumn("fdatasourcecontent", content, Types.BINARY);
			// The group name column is added only when the lookup yields a non-empty name, so
			// clients must handle its absence.
			String groupName = getExtReportGroupDaoImpl().loadExtReportGroupNameByGroupId(dataSetVO.getDataSetGroupID());
			if (StringUtils.isNotEmpty(groupName)) {
				designerVO.addColumn("groupName", groupName);
			}
		}
		return designerVO;
	}

	/**
	 *加载数据集内容
	 * @param dataSetID 数据集唯一标识
	 * @return 数据集内容
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws IOException
	 */
	private byte[] loadDataSetContent(String dataSetID) throws AbstractQingIntegratedException, SQLException, IOException {
		// The refreshDataSet value has three cases. Null loads from the domain and leaves the
		// cache alone. TRUE reloads from the domain and overwrites the cached copy. Any other
		// value reads the cache first.
		if (PageManager.refreshDataSet.get() == null) {
			return getDataSetDesignerDomain().loadDataSetContent(dataSetID);
		} else if(Boolean.TRUE.equals(PageManager.refreshDataSet.get())) {
			byte[] content = getDataSetDesignerDomain().loadDataSetContent(dataSetID);
			PageManager.cacheDataSetContent(dataSetID,content);
			return content;
		} else {
			byte[] dataSetContent = PageManager.getDataSetContent(dataSetID);
			// On a cache miss the content is loaded from the domain but not stored, so later reads
			// with the same flag miss again.
			if (dataSetContent == null) {
				return getDataSetDesignerDomain().loadDataSetContent(dataSetID);
			}
			return dataSetContent;
		}
	}

	/**
	 * 获取外部数据库的数据集列表
	 * @return 数据集列表
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws DBManageException
	 */
	public List<DesignerVO> getOutDBList() throws AbstractQingIntegratedException, SQLException, DBManageException {
		return getDataSetDesignerDomain().getOutDBList();
	}

	/**
	 * 执行普通数据集
	 * @param designerVO 包含普通数据集内容的值对象
	 * @return 执行结果的值对象列表
	 * @throws AbstractQingIntegratedException
	 * @throws DBManageException
	 * @throws SQLException
	 * @throws AbstractSourceException
	 */
	public List<DesignerVO> executeQuery(DesignerVO designerVO) throws AbstractQingIntegratedException, DBManageException, SQLException, AbstractSourceException {
		return getDataSetDesignerDomain().executeQuery(designerVO);
	}

	/**
	 * 执行OQL数据集
	 * @param designerVO 包含OQL数据集内容的值对象
	 * @return 执行结果的值对象列表
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<DesignerVO> executeOQLQuery(DesignerVO designerVO) throws AbstractQingIntegratedException, SQLException {
		return getDataSetDesignerDomain().executeOQLQuery(designerVO);
	}

	/**
	 * 执行存储过程数据集
	 * @param designerVO 包含存储过程数据集内容的值对象
	 * @param max 执行结果最大行
	 * @param paramValues 参数及值列表
	 * @return 执行结果行集
	 * @throws UnSupportDataSourceException
	 * @throws AbstractQingIntegratedException
	 * @throws DBManageException
	 * @throws SQLException
	 */
	public KsqlRowset callProcedure(DesignerVO designerVO, int max,List<KsqlParamValue> paramValues) throws UnSupportDataSourceException, AbstractQingIntegratedException, DBManageException, SQLException {
		// The row limit and the parameter list go to the domain unchanged.
		return getDataSetDesignerDomain().callProcedure(designerVO, max, paramValues);
	}

	/**
	 * 更新SQL数据源
	 * @param updateList 需要更新的数据列表
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateSQLDataSourceList(List<DesignerVO> updateList) throws AbstractQingIntegratedException, SQLException {
		// The whole list goes to the domain in one call.
		getDataSetDesignerDomain().updateSQLDataSourceList(updateList);
	}

	/**
	 * 获取组树结构
	 * @return 树结构内容的值对象列表
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<DesignerVO> getSubSystemTree() throws AbstractQingIntegratedException, SQLException {
		// The result always holds exactly one root node, with the fixed uuid "root". Every group
		// the user can see becomes a leaf child of that root.
		List<DesignerVO> result = new ArrayList<DesignerVO>(10);
		String userID = qingContext.getUserId();
		DesignerVO designerVO = new DesignerVO(3);
		designerVO.addColumn("uuid", "root");
		designerVO.addColumn("name", "轻报表");
		designerVO.addColumn("isLeaf", "false");
		List<DesignerVO> children = new ArrayList<DesignerVO>(10);
		List<ExtReportGroupVO> groupVOs = getDataSetDesignerDomain().loadExtReportGroups(userID);
		for (ExtReportGroupVO groupVO : groupVOs) {
			DesignerVO child  = new DesignerVO(3);
			child.addColumn("uuid", groupVO.getExtReportGroupID());
			child.addColumn("name", groupVO.getExtReportGroupName());
			child.addColumn("isLeaf", "true");
			children.add(child);
		}
		// The children list is attached even when the user has no groups, so the client receives
		// an empty list rather than no column.
		designerVO.addColumn("children", children);
		result.add(designerVO);
		return result;
	}

	/**
	 * 获取系统变量列表
	 * @return 系统变量列表
	 */
	public List<DesignerVO> findSystemParameters() {
		// One entry is produced per element of VarAdapter.systemVars, in array order, and the
		// "key" and "name" columns both hold the variable's name.
		List<DesignerVO> result = new ArrayList<DesignerVO>(VarAdapter.systemVars.length);
		for (SystemVar systemVar : VarAdapter.systemVars) {
			SystemVarType systemVarType = systemVar.getSystemVarType();
			DesignerVO designerVO = new DesignerVO(-1);
			designerVO.addColumn("key", systemVar.getName());
			designerVO.addColumn("name", systemVar.getName());
			designerVO.addColumn("alias", systemVar.getAlias());
			String value = null;
			// Collection-valued variables are joined into a single string by
			// SysVarService.parseCollectionToString; scalar variables use the context's string
			// form directly.
			if (systemVarType.isCollectionType()) {
				@SuppressWarnings("unchecked")
				Collection<Object> values = (Collection<Object>) qingContext.getSystemVar(systemVarType);
				value = SysVarService.parseCollectionToString(values);
			} else {
				value = qingContext.getSystemVarStringValue(systemVarType);
			}
			designerVO.addColumn("value", value);
			result.add(designerVO);
		}
		return result;
	}

	/**
	 * 获取用户业务单元范围信息
	 * @return 用户业务单元范围信息的值对象列表
	 */
	public List<DesignerVO> findUserOrgScopeInfo() {
		// The organization ids come from the BIZ_UNIT_ORGRANG_ID system variable and are used as
		// an "in" filter on bos_org, read through the cache-backed loader.
		@SuppressWarnings("unchecked")
		Collection<Long> values = (Collection<Long>) qingContext.getSystemVar(SystemVarType.BIZ_UNIT_ORGRANG_ID);
		QFilter filter = new QFilter("id","in",values);
		Map<Object, DynamicObject> result = BusinessDataServiceHelper.loadFromCache("bos_org", "id,number,name,parent.id",new QFilter[]{filter});
		List<DesignerVO> queryList = new ArrayList<DesignerVO>(result.size());
		// The first row is a header whose values repeat the column names. The org rows follow, so
		// the list size is one more than the map size, for example 4 for 3 orgs.
		DesignerVO designerVO = new DesignerVO(-1);
		designerVO.addColumn("id","id");
		designerVO.addColumn("number","number");
		designerVO.addColumn("name","name");
		designerVO.addColumn("parentid","parentid");
		queryList.add(designerVO);
		for (Map.Entry<Object, DynamicObject> entry : result.entrySet()) {
			DynamicObject value = entry.getValue();
			designerVO = new DesignerVO(4);
			designerVO.addColumn("id",value.getString("id"));
			designerVO.addColumn("number",value.getString("number"));
			designerVO.addColumn("name",value.getString("name"));
			// The parent id comes from the "parent.id" property selected in the query above.
			designerVO.addColumn("parentid",value.getString("parent.id"));
			queryList.add(designerVO);
		}
		return queryList;
	}
}
