package kd.bos.mservice.qingshared.common.session;

import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;

/**
 * The Qing session of a platform global session: its cache is the one the session factory keeps
 * for that session id.
 */
public class QingSessionImpl implements IQingSession {

	private final String sessionId;

	public QingSessionImpl(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void login(String sessionId) {
		QingSessionUtil.getQingSession(this.sessionId).login(sessionId);
	}
}
