// Stand-in for the hosting platform's account utilities: the tenant record for a tenant id (one
// tenant per id on this host). (kd.bos.dc.utils.AccountUtils).
package kd.bos.dc.utils;

import kd.bos.tenant.TenantInfo;

public class AccountUtils {

	public static TenantInfo getTenantByid(String tenantId) {
		return new TenantInfo(tenantId);
	}
}
