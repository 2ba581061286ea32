// Stand-in for the hosting platform's tenant record. (kd.bos.tenant.TenantInfo).
package kd.bos.tenant;

public class TenantInfo {

	private final String id;

	public TenantInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
