package kd.bos.mservice.qingshared.common.login;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds each global session to the user that first entered Qing with it. The same session
 * presented for another user counts as a replicated login and is refused.
 */
public class LoginUtil {

	private static final Map<String, String> SESSION_USERS = new ConcurrentHashMap<String, String>();

	public static void checkReplicatedLogin(QingContext context) throws IntegratedRuntimeException {
		String sessionId = context.getSessionID();
		if (sessionId == null) {
			return;
		}
		String user = context.getTenantId() + "-" + context.getAccountId() + "-" + context.getUserId();
		String loginUser = SESSION_USERS.putIfAbsent(sessionId, user);
		if (loginUser != null && !loginUser.equals(user)) {
			throw new IntegratedRuntimeException("replicated login: session " + sessionId
					+ " belongs to another user");
		}
	}
}
