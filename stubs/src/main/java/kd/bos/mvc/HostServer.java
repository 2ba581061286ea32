// Stand-in for the hosting platform's web container (kd.bos.mvc): applies the repository schema,
// serves the web actions and the registered service paths over an embedded Jetty, and fills the
// platform's RequestContext for each request.
package kd.bos.mvc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.BasicConfigurator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.dornemex.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.dornemex.bos.qing.util.IOUtil;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.lang.Lang;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.session.SessionKeys;

public class HostServer {

	private static final Map<String, String> ACTIONS = new HashMap<String, String>();
	static {
		ACTIONS.put("qinganalysis", "kd.bos.web.qing.QingAction");
		ACTIONS.put("qingshared", "kd.bos.web.qing.QingSharedAction");
		ACTIONS.put("extreport", "kd.bos.web.extreport.ExtReportAction");
		ACTIONS.put("launcher", "kd.bos.web.launcher.action.LauncherAction");
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		start().join();
	}

	public static Server start() throws Exception {
		applySchema();
		Server server = new Server(Integer.parseInt(System.getProperty("qing.host.port", "8080")));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HostServlet()), "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	private static void applySchema() throws IOException, SQLException {
		ByteArrayOutputStream sql = new ByteArrayOutputStream();
		try (InputStream in = HostServer.class.getResourceAsStream("/db/qing-schema.sql")) {
			IOUtil.copy(in, sql);
		}
		try (Connection connection = DB.getConnection(DBRoute.meta); Statement statement = connection.createStatement()) {
			for (String ddl : new String(sql.toByteArray(), StandardCharsets.UTF_8).split(";")) {
				if (!ddl.replaceAll("--[^\n]*", "").trim().isEmpty()) {
					statement.execute(ddl);
				}
			}
		}
	}

	private static class HostServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		private static final Class<?>[] WEB_PARAMS = { HttpServletRequest.class, HttpServletResponse.class };

		private final Map<String, Object> actions = new ConcurrentHashMap<String, Object>();

		@Override
		public void init() {
			for (String className : ACTIONS.values()) {
				try {
					actions.put(className, Class.forName(className).getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException | LinkageError e) {
					log("web action " + className + " not loaded", e);
				}
			}
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			String path = req.getRequestURI().substring(req.getContextPath().length());
			String[] segments = path.split("/");
			if (segments.length != 3 || !segments[2].endsWith(".do")) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			RequestContext.set(null);
			fillRequestContext(req);
			String actionClass = ACTIONS.get(segments[1]);
			if (actionClass != null) {
				runAction(actionClass, segments[2].substring(0, segments[2].length() - 3), req, resp);
			} else {
				runService(segments[1], path, req, resp);
			}
		}

		private void fillRequestContext(HttpServletRequest req) {
			RequestContext context = RequestContext.get();
			String value = getValue(req, "userId", "X-Qing-User");
			if (value != null) {
				context.setUserId(value);
			}
			value = getValue(req, "tenantId", "X-Qing-Tenant");
			if (value != null) {
				context.setTenantId(value);
			}
			value = getValue(req, "accountId", "X-Qing-Account");
			if (value != null) {
				context.setAccountId(value);
			}
			value = getValue(req, "lang", "X-Qing-Lang");
			if (value != null) {
				context.setLang(Lang.from(value));
			}
			value = req.getHeader("X-Qing-Session");
			String cookieName = SessionKeys.getGlobalCookieSessionkey(context.getTenantId());
			if (value == null && req.getCookies() != null) {
				for (Cookie cookie : req.getCookies()) {
					if (cookie.getName().equals(cookieName)) {
						value = cookie.getValue();
					}
				}
			}
			if (value != null) {
				context.setGlobalSessionId(value);
			}
		}

		private static String getValue(HttpServletRequest req, String param, String header) {
			String value = req.getHeader(header);
			return value != null ? value : req.getParameter(param);
		}

		private void runAction(String actionClass, String name, HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			Object action = actions.get(actionClass);
			if (action == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			Method method = findMethod(action.getClass(), "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1), WEB_PARAMS);
			if (method == null) {
				method = findMethod(action.getClass(), name, WEB_PARAMS);
			}
			boolean noArgs = method == null;
			if (noArgs) {
				method = findMethod(action.getClass(), name);
			}
			if (method == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			try {
				if (noArgs) {
					method.invoke(action);
				} else {
					method.invoke(action, req, resp);
				}
			} catch (InvocationTargetException e) {
				throw new ServletException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new ServletException(e);
			}
		}

		private static Method findMethod(Class<?> actionClass, String name, Class<?>... parameterTypes) {
			try {
				return actionClass.getMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		private void runService(String appId, String path, HttpServletRequest req, HttpServletResponse resp)
				throws IOException {
			Map<String, String> params = new HashMap<String, String>();
			for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
				params.put(entry.getKey(), entry.getValue()[0]);
			}
			Object result = QingWebRequestDispatcher.synDispatcher(new QingIntegratedContext(), appId, path,
					req.getParameter("method"), new Object[] { params });
			resp.setContentType("application/json;charset=UTF-8");
			if (result != null) {
				resp.getOutputStream().write((byte[]) result);
			}
		}
	}
}
