package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.export.ICheckExportPermission;
import com.dornemex.bos.qing.common.strategy.oplog.IOpLogStrategy;
import java.util.ArrayList;
import java.util.List;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Answers the fields the user may export: all of them when the platform grants the user the
 * export permission item on the entity, none otherwise.
 */
public class CheckExportPermissionImpl implements ICheckExportPermission {

	private static final String EXPORT_PERM_ITEM = "export";

	public String getId() {
		return ICheckExportPermission.class.getName();
	}

	public List<String> checkEntityExportPermission(String userId, String entityId, List<String> fieldsNumber) {
		if (PermissionServiceHelper.checkPermission(Long.parseLong(userId), IOpLogStrategy.QING_APP_ID, entityId, EXPORT_PERM_ITEM)) {
			return new ArrayList<String>(fieldsNumber);
		}
		return new ArrayList<String>();
	}
}
