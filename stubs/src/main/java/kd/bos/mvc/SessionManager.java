// Stand-in for the platform's session manager: the form views open in the caller's session, by
// page id. The session is the global session id of the current request context.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

public class SessionManager {

	private static final Map<String, SessionManager> SESSIONS = new ConcurrentHashMap<String, SessionManager>();

	private final Map<String, IFormView> views = new ConcurrentHashMap<String, IFormView>();

	public static SessionManager getCurrent() {
		String sessionId = RequestContext.get().getGlobalSessionId();
		SessionManager manager = SESSIONS.get(sessionId);
		if (manager == null) {
			SESSIONS.putIfAbsent(sessionId, new SessionManager());
			manager = SESSIONS.get(sessionId);
		}
		return manager;
	}

	public void addView(String pageId, IFormView view) {
		views.put(pageId, view);
	}

	public IFormView getView(String pageId) {
		return views.get(pageId);
	}
}
