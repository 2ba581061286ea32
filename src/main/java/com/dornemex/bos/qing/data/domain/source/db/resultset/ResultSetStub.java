/*
 * Wraps a live result set in a dynamic proxy, so a caller holding only the ResultSet can release
 * the statement and connection behind it with one close call.
 */
package com.dornemex.bos.qing.data.domain.source.db.resultset;

import com.dornemex.bos.qing.util.CloseUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A result set that owns its statement and connection: closing it closes all three.
 */
public class ResultSetStub {

	public static ResultSet createStub(final Connection conn, final PreparedStatement ps, final ResultSet rs) {
		return (ResultSet) Proxy.newProxyInstance(ResultSetStub.class.getClassLoader(),
				new Class<?>[] { ResultSet.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only the no-argument close is intercepted; every other call, including
						// toString and equals, goes to the real result set.
						if ("close".equals(method.getName()) && method.getParameterTypes().length == 0) {
							CloseUtil.close(conn, ps, rs);
							return null;
						}
						try {
							return method.invoke(rs, args);
						} catch (InvocationTargetException e) {
							// Rethrowing the target's own exception keeps the driver's
							// SQLException visible; the checked reflective wrapper would reach the
							// caller as an UndeclaredThrowableException.
							throw e.getCause();
						}
					}
				});
	}
}
