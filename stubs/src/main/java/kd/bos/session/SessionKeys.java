// Stand-in for the hosting platform's session keys: the name of the cookie that carries a tenant's
// global session id. (kd.bos.session.SessionKeys).
package kd.bos.session;

public class SessionKeys {

	private static final String GLOBAL_SESSION_COOKIE = "KERPSESSIONID";

	public static String getGlobalCookieSessionkey(String tenantId) {
		return GLOBAL_SESSION_COOKIE + tenantId;
	}
}
