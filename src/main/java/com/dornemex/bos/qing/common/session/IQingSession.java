package com.dornemex.bos.qing.common.session;

/**
 * The cache of one user session.
 */
public interface IQingSession {

	/**
	 * Binds the cache to the session and marks the session as in use.
	 */
	void login(String sessionId);
}
