/*
 * Base for the web actions. Subclasses supply the app ID, the error page URLs, how a safety URL is
 * built and how a target page is served. Error paths log the problem and redirect to an error page
 * through a signed safety URL, which protectedSafetyUrl later checks against the session before
 * serving the target. Uploads land in a new upload temp file whose name is returned as JSON. Image
 * loads and downloads stream a temp file back by name, and polling returns an async call's result
 * once it exists.
 */
package com.dornemex.bos.qing.common.framework.web;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Base of the web actions: error pages, file transfer through temp files, polling of async calls
 * and the safety URL, a redirect whose query is signed for the session so that only the pages
 * the actions chose are served.
 */
public abstract class AbstractQingAction {

	/**
	 * Query parameter names shared by the URLs built here and by the requests read back.
	 */
	private static final String TARGET_URL = "targetUrl";
	private static final String TITLE = "title";
	private static final String SAFETY_CODE = "safetyCode";
	private static final String ERROR_CODE = "errorCode";
	private static final String ERROR_MESSAGE = "errorMessage";
	private static final String FILE_NAME = "fileName";
	private static final String DISPLAY_NAME = "displayName";

	/**
	 * HMAC key made fresh in each JVM, so safety codes signed before a restart or by another JVM
	 * do not verify here.
	 */
	private static final byte[] SAFETY_KEY = new byte[32];
	static {
		new SecureRandom().nextBytes(SAFETY_KEY);
	}

	public interface ISafetyURL {
		void appendParamToUrl(String name, String value);

		void sendRedirect(HttpServletResponse resp) throws IOException;
	}

	/**
	 * Starts with the target page and title as query parameters; callers may append more, and
	 * sendRedirect signs the whole query as it stands at that moment.
	 */
	protected static class SafetyURL implements ISafetyURL {
		private final QingContext context;
		private String url;

		public SafetyURL(QingContext context, String title, String qingUrl, String targetHtml) {
			this.context = context;
			this.url = URLUtil.appendParamToUrl(qingUrl, TARGET_URL, targetHtml);
			this.url = URLUtil.appendParamToUrl(this.url, TITLE, title);
		}

		public void appendParamToUrl(String name, String value) {
			url = URLUtil.appendParamToUrl(url, name, value);
		}

		public void sendRedirect(HttpServletResponse resp) throws IOException {
			// With no '?' indexOf gives -1 and the whole URL is signed. The code is appended last,
			// because protectedSafetyUrl treats everything before the last safetyCode marker as
			// the signed part.
			String query = url.substring(url.indexOf('?') + 1);
			resp.sendRedirect(URLUtil.appendParamToUrl(url, SAFETY_CODE, sign(context.getSessionID(), query)));
		}
	}

	/**
	 * HMAC-SHA256 over the session ID, a zero byte, then the query, encoded as URL-safe Base64
	 * without padding. The zero byte fixes the boundary between session ID and query. A null
	 * session ID is signed as the text null.
	 */
	private static String sign(String sessionId, String query) {
		try {
			// Mac instances are not thread-safe, so one is made per call.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SAFETY_KEY, "HmacSHA256"));
			mac.update(String.valueOf(sessionId).getBytes(StandardCharsets.UTF_8));
			mac.update((byte) 0);
			byte[] code = mac.doFinal(query.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(code);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	protected abstract String getAppID();

	protected abstract String getQingErrorUrl();

	protected abstract String getQingClosableErrorUrl();

	protected abstract ISafetyURL createSafetyURL(HttpServletRequest req, String title, String targetURL);

	protected abstract void dispatcherToUrl(HttpServletRequest req, HttpServletResponse resp, String targetUrl)
			throws IOException;

	/**
	 * Serves the page a safety URL names, after checking that its query was signed for this
	 * session.
	 */
	protected void protectedSafetyUrl(HttpServletRequest req, HttpServletResponse resp, QingContext context)
			throws IOException {
		String query = req.getQueryString();
		String marker = "&" + SAFETY_CODE + "=";
		// Example: for targetUrl=a&title=b&safetyCode=X the signed part is targetUrl=a&title=b,
		// and X must equal its code for this session. Using the last marker keeps any earlier
		// marker inside the signed part.
		int index = query == null ? -1 : query.lastIndexOf(marker);
		if (index < 0 || !sign(context.getSessionID(), query.substring(0, index))
				.equals(query.substring(index + marker.length()))) {
			// A missing query, a missing marker or a wrong code all end in 403, and nothing is
			// served.
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// The target is read back from the same query the code covered.
		dispatcherToUrl(req, resp, req.getParameter(TARGET_URL));
	}

	protected void handlerError(HttpServletRequest req, HttpServletResponse resp, String errorCode) {
		handlerError(req, resp, errorCode, null);
	}

	protected void handlerError(HttpServletRequest req, HttpServletResponse resp, String errorCode,
			String errorMessage) {
		redirectToErrorPage(req, resp, getQingErrorUrl(), errorCode, errorMessage);
	}

	protected void handlerException(HttpServletRequest req, HttpServletResponse resp, Throwable e) {
		LogUtil.error(e.getMessage(), e);
		redirectToErrorPage(req, resp, getQingErrorUrl(), getErrorCode(e), e.getMessage());
	}

	protected void handlerExceptionForClosable(HttpServletRequest req, HttpServletResponse resp, Throwable e) {
		LogUtil.error(e.getMessage(), e);
		redirectToErrorPage(req, resp, getQingClosableErrorUrl(), getErrorCode(e), e.getMessage());
	}

	/**
	 * Only Qing exceptions carry a code; any other throwable gives an empty code.
	 */
	private static String getErrorCode(Throwable e) {
		return e instanceof AbstractQingException ? String.valueOf(((AbstractQingException) e).getErrorCode()) : "";
	}

	/**
	 * The title is the default error-page text, since Messages returns it unchanged. A failed
	 * redirect is logged and swallowed, so the handler methods never throw.
	 */
	private void redirectToErrorPage(HttpServletRequest req, HttpServletResponse resp, String errorUrl,
			String errorCode, String errorMessage) {
		try {
			ISafetyURL safetyURL = createSafetyURL(req, Messages.getMLS(QingContext.getCurrent(), "errorPage",
					"错误提示页面", Messages.ProjectName.QING_SHARED_WEBACTIONS), errorUrl);
			safetyURL.appendParamToUrl(ERROR_CODE, errorCode);
			// A null message is left out, while the code is always added, even when empty.
			if (errorMessage != null) {
				safetyURL.appendParamToUrl(ERROR_MESSAGE, errorMessage);
			}
			safetyURL.sendRedirect(resp);
		} catch (IOException e) {
			LogUtil.error(e.getMessage(), e);
		}
	}

	public void upload(HttpServletRequest req, HttpServletResponse resp)
			throws IOException, FileUploadException, AbstractQingException {
	}

	public void loadImg(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	}

	public void download(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	}

	protected List<FileItem> getFileItem(HttpServletRequest req) throws FileUploadException {
		// DiskFileItemFactory with its defaults keeps small items in memory and writes larger ones
		// to disk; UTF-8 header decoding keeps non-ASCII file names intact.
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding("UTF-8");
		return upload.parseRequest(req);
	}

	/**
	 * Stores the item in a new upload temp file and answers with its name as JSON.
	 */
	protected void protectedUpload(QingContext context, String appID, FileItem item, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
		// The writer is closed on both paths and is given the IOException when copying fails; the
		// item's input stream is closed in finally.
		IQingFileWriter writer = tempFile.createWriter();
		InputStream in = item.getInputStream();
		try {
			IOUtil.copy(in, writer.getOutputStream());
			writer.close(null);
		} catch (IOException e) {
			writer.close(e);
			throw e;
		} finally {
			CloseUtil.close(in);
		}
		// Reached only after a successful copy; protectedLoadImg accepts the returned name as
		// fileName, since both use the UPLOAD type.
		writeSuccessJsonResponse(ResponseUtil.output(new ResponseSuccessWrap(tempFile.getName())), resp, true);
	}

	protected void writeErrorJsonResponse(Exception e, HttpServletResponse resp) throws IOException {
		LogUtil.error(e.getMessage(), e);
		// Errors go through the same writer as success, with ResponseUtil serialising the
		// exception; the HTTP status is left unchanged.
		writeSuccessJsonResponse(ResponseUtil.output(e), resp, true);
	}

	/**
	 * With close false the stream stays open, so the caller can write more.
	 */
	protected void writeSuccessJsonResponse(byte[] data, HttpServletResponse resp, boolean close) throws IOException {
		resp.setContentType("application/json;charset=UTF-8");
		OutputStream out = resp.getOutputStream();
		out.write(data);
		out.flush();
		if (close) {
			out.close();
		}
	}

	protected void loadFile(QingContext context, String appID, HttpServletResponse resp, String fileName,
			QingTempFileType fileType) throws IOException {
		IQingFileVisitor file = FileFactory.newFileVisitor(fileType, fileName);
		// A missing file answers 404 and writes no body.
		if (!file.exists()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		InputStream in = file.getInputStream();
		try {
			// Only the file stream is closed here; the response stream is left open.
			IOUtil.copy(in, resp.getOutputStream());
		} finally {
			CloseUtil.close(in);
		}
	}

	protected void protectedLoadImg(QingContext context, String appID, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		loadFile(context, appID, resp, req.getParameter(FILE_NAME), QingTempFileType.UPLOAD);
	}

	protected void protectedDownload(QingContext context, String appID, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		String fileName = req.getParameter(FILE_NAME);
		String displayName = req.getParameter(DISPLAY_NAME);
		// Example: fileName=x.xlsx with no displayName downloads as x.xlsx.
		if (StringUtils.isBlank(displayName)) {
			displayName = fileName;
		}
		resp.setContentType("application/octet-stream");
		// URLEncoder turns spaces into +, and String.valueOf turns a null name into the text null
		// instead of failing.
		resp.setHeader("Content-Disposition",
				"attachment;filename=" + URLEncoder.encode(String.valueOf(displayName), "UTF-8"));
		// Downloads read EXPORT temp files, while image loads read UPLOAD ones.
		loadFile(context, appID, resp, fileName, QingTempFileType.EXPORT);
	}

	/**
	 * Answers with the result of the async call clientID/callID once the server has set it, else
	 * with nothing, so the client polls again.
	 */
	protected void protectedDoPolling(HttpServletRequest req, IQingSession session, QingContext context,
			HttpServletResponse resp) throws IOException {
		session.login(context.getSessionID());
		ServerRemoteCallMessage message = ClientCallManager.getCallResult(req.getParameter("clientID"),
				req.getParameter("callID"));
		if (message != null) {
			writeSuccessJsonResponse(message.toBytes(), resp, true);
		}
	}
}
