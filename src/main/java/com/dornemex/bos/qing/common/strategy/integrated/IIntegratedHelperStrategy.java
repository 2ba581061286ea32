/*
 * Strategy for user and role lookups, name resolution and permission checks, so callers reach
 * identity data through one interface. Lookups take ids and return names, role id sets or filtered
 * id lists, while the check methods take a QingContext and return booleans.
 */
package com.dornemex.bos.qing.common.strategy.integrated;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.util.List;
import java.util.Set;

/**
 * 集成环境 和 单机环境 的 一些差异点
 */
public interface IIntegratedHelperStrategy extends ICustomStrategy {
	String getUserName(String userId);

	String getRoleName(String roleId);

	/**
	 * This form takes no user id, so which user's roles it returns is decided by the
	 * implementation.
	 */
	Set<String> getUserRoleIds();

	Set<String> getUserRoleIds(String userId);

	boolean isNormalUser(String userId);

	List<String> getUserIdsByRoleId(String roleId);

	List<String> getValidUserIds(List<String> userIds);

	List<String> getValidRoleIds(List<String> roleIds);

	List<String> getUserNames(List<String> userIds);

	String getQingAdminRoleID();

	String getPresetUserId();
	
	String queryFormDisplayName(String formNumber);
	
	String queryEntityFullPath(String entityId);
	
	boolean checkMapPermission(QingContext qingContext);

	boolean checkExtreportPermission(QingContext qingContext);
	
	boolean checkMacroPermission(QingContext qingContext);
	
	boolean checkDBManagePermission(QingContext qingContext, String userName);
	
}
