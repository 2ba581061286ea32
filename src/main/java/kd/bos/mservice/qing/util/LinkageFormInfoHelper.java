/*
 * Builds LinkageFormInfo records for forms that can be opened by linking from analysis data. Each
 * record carries a JSON form key, a display name and a primary-key field name taken from
 * IntegratedHelperImpl. A record is null when the entity has no display name, no primary key or no
 * list view. Layouts are attached either from form numbers the caller supplies or from a metadata
 * query run with DB.query on the meta route, which groups form numbers by entity. Separate paths
 * read linkage data from an IQingAnalysis control in the current session view and map JSON ids to
 * display names.
 */
package kd.bos.mservice.qing.util;

import com.dornemex.bos.qing.common.cache.LinkageFormInfo;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.qing.QingLinkageInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.mvc.SessionManager;

/**
 * 获取联查单据和联查单据所在列表的工具类
 *
 */
public class LinkageFormInfoHelper {
	
	/**
	 * Query prefix that ends in IN; createQuerySql appends one placeholder per entity number, and
	 * the aliases match the column names read in getLayoutInfoMap.
	 */
	private static final String LOAD_LAYOUT_BY_ENTITY_NUMBER_SQL = 
			"SELECT b.FNUMBER AS entityNumber,a.FNUMBER AS formNumber,a.FENTITYID AS fEntityId,a.FID AS fid FROM t_meta_formdesign a LEFT JOIN t_meta_entitydesign b ON a.FENTITYID = b.fid "
			+ "WHERE a.fmodeltype IN ( 'BaseFormModel', 'BillFormModel' ) AND a.ftype <> '2' AND b.fnumber IN ";

	/**
	 * 表单布局信息直接走元数据SQL查询，不调用元数据的API
	 */
	public static LinkageFormInfo createLinkageFormInfoBySql(String appId, String entityNumber, String entityName,
			boolean isFormPrimaryKeyFullName) {
		// Always asks for layouts by passing isNeedLayout as true.
		return createLinkageFormInfoBySql(appId, entityNumber, entityName, true, isFormPrimaryKeyFullName);
	}

	public static List<LinkageFormInfo> createLinkageInfoForDynamicForm(String pageId, String ctrKey) {
		// A null pageId gives null, while a control that is not IQingAnalysis or has no linkage
		// data gives an empty list, so callers must handle both.
		if(pageId == null){
			return null;
		}
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		Control ctrl = formView.getControl(ctrKey);

		List<LinkageFormInfo> linkageFormInfos = new ArrayList<>(4);
		if (ctrl instanceof IQingAnalysis){
			List<QingLinkageInfo> linkageInfos = ((IQingAnalysis) ctrl).getLinkageData(pageId, ctrKey);
			if (linkageInfos != null && !linkageInfos.isEmpty()) {
				for (QingLinkageInfo qingLinkageInfo : linkageInfos) {
					// Only the key, primary key and display name are copied; these records get no
					// layouts.
					LinkageFormInfo info = new LinkageFormInfo();
					info.setFormKey(qingLinkageInfo.getFormKey());
					info.setFormPrimaryKey(qingLinkageInfo.getFormPrimaryKey());
					info.setFormDisplayName(qingLinkageInfo.getFormDisplayName());
					linkageFormInfos.add(info);
				}
			}
		}
		return linkageFormInfos;
	}
	
	/**
	 * If the main form fails its checks, null is returned and the list is ignored; failing form
	 * numbers are skipped, and layouts are set only when the list is non-empty.
	 */
	public static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String entityName,
			List<String> formNumberList, boolean isFormPrimaryKeyFullName) {

		LinkageFormInfo linkageFormInfo = createLinkageFormInfo(appId, entityNumber, entityName,
				isFormPrimaryKeyFullName);

		List<LinkageFormInfo> layouts = new ArrayList<>();
		if (linkageFormInfo != null && CollectionUtils.isNotEmpty(formNumberList)) {
			for (String formNumber : formNumberList) {
				LinkageFormInfo linkFormInfo = createLinkageFormInfo(appId, formNumber, entityName,
						isFormPrimaryKeyFullName);
				if (linkFormInfo != null) {
					layouts.add(linkFormInfo);
				}
			}
			linkageFormInfo.setLayouts(layouts);
		}
		return linkageFormInfo;
	}
	
	/**
	 * Example: appId "a1" and entityNumber "bill" give a form key of System "IERP", AppId "a1" and
	 * FormId "bill", in HashMap key order.
	 */
	private static LinkageFormInfo createLinkageFormInfo(String appId, String entityNumber, String entityName,
			boolean isFormPrimaryKeyFullName) {
		LinkageFormInfo linkFormInfo = new LinkageFormInfo();
		Map<String, String> formKey = new HashMap<String, String>();
		formKey.put("System", "IERP");
		formKey.put("AppId", appId);
		formKey.put("FormId", entityNumber);
		linkFormInfo.setFormKey(JsonUtil.encodeToString(formKey));

		String formDisplayName = IntegratedHelperImpl.getEntityDisplayName(entityNumber);
		String formPrimaryKey = IntegratedHelperImpl.getEntityPrimaryKeyName(entityNumber);
		// With full names, entityName "T" and key "id" give "T.id"; a null key stays null and
		// causes the null return below.
		formPrimaryKey = (isFormPrimaryKeyFullName && formPrimaryKey != null) ? (entityName + "." + formPrimaryKey) : formPrimaryKey;

		// 列表不存在,或实体配置缺失，返回null
		if (formDisplayName == null || formPrimaryKey == null
				|| !IntegratedHelperImpl.checkEntityHasListView(entityNumber)) {
			return null;
		}

		linkFormInfo.setFormDisplayName(formDisplayName);
		linkFormInfo.setFormPrimaryKey(formPrimaryKey);
		return linkFormInfo;
	}
	
	/**
	 * 表单布局信息直接走元数据SQL查询，不调用元数据的API
	 */
	public static LinkageFormInfo createLinkageFormInfoBySql(String appId, String entityNumber, String entityName,
			boolean isNeedLayout, boolean isFormPrimaryKeyFullName) {

		LinkageFormInfo linkageFormInfo = createLinkageFormInfo(appId, entityNumber, entityName,isFormPrimaryKeyFullName);

		// With isNeedLayout false, the main record is returned without layouts.
		if (linkageFormInfo != null && isNeedLayout) {
			addLayoutByEntityNumber(linkageFormInfo, entityNumber, appId, entityName, isFormPrimaryKeyFullName);

		}
		return linkageFormInfo;
	}
	
	/**
	 * 获取entityNumber对应的layout@formNumber信息集合，并保存至Map中
	 * @param entityNumberSet 单据编码集合
	 * @return Map <entityNumber, List<formNumber>>
	 */
	public static Map<String, List<String>> getLayoutInfoMap(Set<String> entityNumberSet) {
		// A null or empty set returns an empty map without querying.
		final Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
		if (CollectionUtils.isEmpty(entityNumberSet)) {
			return resultMap;
		}
		ResultSetHandler<Object> callBackHandler = new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) {
				// The handler's return value is always 0; results reach the caller only through
				// resultMap.
				int iRet = 0;
				try {
					while (rs.next()) {
						String formNumber = rs.getString("formNumber");
						String fEntityId = rs.getString("fEntityId");
						String fid = rs.getString("fid");
						String entityNumber = rs.getString("entityNumber");
						List<String> formNumberList = resultMap.get(entityNumber);
						
						// The first row for an entity creates its list and registers it in the
						// map.
						if (CollectionUtils.isEmpty(formNumberList)) {
							formNumberList = new ArrayList<String>();
							resultMap.put(entityNumber, formNumberList);
						}
						
						// The form whose fEntityId equals its fid goes to the front. Example: rows
						// f2 (ids differ) then f1 (ids equal) give [f1, f2]; if several match, the
						// last one read ends up first.
						if (StringUtils.isNotBlank(fEntityId) && fEntityId.equals(fid)) {
							formNumberList.add(0, formNumber);				
						} else {
							formNumberList.add(formNumber);
						}
						
					}
					
				} catch (SQLException e) {
					// Wraps the SQLException in a KDException with the SQL error code and the
					// message text.
					throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});	
				}
				return iRet;
			}
        };
        // The placeholder count equals the set size, and the parameters follow the set's iteration
        // order, which is enough for an IN list.
        String querySql = createQuerySql(entityNumberSet);
        Object[] queryParam = entityNumberSet.toArray();

        DB.query(DBRoute.meta, querySql, queryParam, callBackHandler);
		return resultMap;
	}
	
	/**
	 * 根据单据编码构建查询SQL
	 */
	private static String createQuerySql(Set<String> entityNumberSet) {
		// Example: three entity numbers append "(?,?,?)"; the caller's empty-set guard keeps "()"
		// from being built.
		StringBuilder sql = new StringBuilder();
		sql.append(LOAD_LAYOUT_BY_ENTITY_NUMBER_SQL);
		sql.append('(');
		int size = entityNumberSet.size();
		for (int i = 0; i < size; i ++) {
			sql.append('?');
			if (i != size - 1) {
				sql.append(',');
			}
		}
		sql.append(')');
		return sql.toString();
	}
	
	/**
	 * 获取根据entityNumber列表布局信息
	 */
	private static void addLayoutByEntityNumber(LinkageFormInfo linkFormInfo, String entityNumber, 
			String appId, String entityName, boolean isFormPrimaryKeyFullName) {
		
		Set<String> entityNumberSet = new HashSet<String>();
		entityNumberSet.add(entityNumber);
		Map<String, List<String>> layoutInfoMap = getLayoutInfoMap(entityNumberSet);
		List<String> formNumberList = layoutInfoMap.get(entityNumber);
		List<LinkageFormInfo> layouts = new ArrayList<LinkageFormInfo>();
		// When forms are found, the layouts are the ones that pass the checks, which may leave the
		// list empty.
		if (CollectionUtils.isNotEmpty(formNumberList)) {
			
			for (String formNumber : formNumberList) {
				LinkageFormInfo linkageFormInfo = createLinkageFormInfo(appId, formNumber, entityName, isFormPrimaryKeyFullName);
				if (linkageFormInfo != null) {
					layouts.add(linkageFormInfo);
				}		
			}
		} else {
			// With no form rows, the single layout is a copy of the main record, so layouts is
			// never empty in this branch.
			LinkageFormInfo linkageFormInfo = new LinkageFormInfo();
			linkageFormInfo.setFormPrimaryKey(linkFormInfo.getFormPrimaryKey());
			linkageFormInfo.setFormKey(linkFormInfo.getFormKey());
			linkageFormInfo.setFormDisplayName(linkFormInfo.getFormDisplayName());
			layouts.add(linkageFormInfo);
		}
		linkFormInfo.setLayouts(layouts);
	}

	public static List<String> getDisplayNameByBizUiId(List<String> bizUiIdList) {
		List<String> bizUiDisplayNameList = new LinkedList<String>();
		// Each JSON id is decoded and its FormId looked up, so the output matches the input in
		// order and size, including null names; null or empty input gives an empty list.
		if (null != bizUiIdList && bizUiIdList.size() > 0) {
			HashMap<String, String> bizUiIdMap = null;
			String formId = null;
			String bizUiDisplayName = "";
			int len = bizUiIdList.size();
			for (int i = 0; i < len; i++) {
				bizUiIdMap = (HashMap<String, String>) JsonUtil.decodeFromString(bizUiIdList.get(i), HashMap.class);
				formId = bizUiIdMap.get("FormId");
				bizUiDisplayName = IntegratedHelperImpl.getEntityDisplayName(formId);
				bizUiDisplayNameList.add(bizUiDisplayName);
			}
		}

		return bizUiDisplayNameList;
	}
	
}
