/*
 * Treats an entity as failed exactly when its error info is non-null.
 */
package com.dornemex.bos.qing.data.util;

import com.dornemex.bos.qing.data.model.designtime.Entity;

public class EntityErrorHelper {

	public static boolean isErrorExist(Entity entity) {
		return entity.getErrorInfo() != null;
	}
}
