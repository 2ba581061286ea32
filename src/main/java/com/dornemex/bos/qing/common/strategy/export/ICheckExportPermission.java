/*
 * Takes a user id, an entity id and field numbers, and returns a string list whose contents depend
 * on the implementation.
 */
package com.dornemex.bos.qing.common.strategy.export;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.util.List;

public interface ICheckExportPermission extends ICustomStrategy {
	//检查字段的导出权限
	List<String> checkEntityExportPermission(String userId, String entityId, List<String> fieldsNumber);
}
