/*
 * Serves the shared web entry points of the Qing analysis module: license checks, polling,
 * redirects to built-in pages, profiler downloads, static page delivery and checks on uploaded
 * files. Redirect handlers build an ISafetyURL with createSafetyURL, which targets
 * /qinganalysis/safetyUrl.do on the domain context URL or the configured publish URL and attaches
 * language, skin, appID, CDN and size parameters; each handler then appends its own parameters and
 * calls sendRedirect. License checks call the license service through QingMServiceDispatcher and
 * turn its numeric or message result into the matching license exception. Upload checks first
 * compare the file's leading bytes with the header expected for its suffix, then compare its size
 * with a configured or built-in limit. Session and cookie data come from the current
 * RequestContext.
 */
package kd.bos.web.qing;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.QingLicenseException;
import com.dornemex.bos.qing.common.exception.QingReportLicenseException;
import com.dornemex.bos.qing.common.framework.web.AbstractQingAction;
import com.dornemex.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.dornemex.bos.qing.common.i18n.LanguageManager;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.URLUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.session.QingSessionImpl;
import kd.bos.session.SessionKeys;
import kd.bos.tenant.TenantInfo;
import kd.bos.url.UrlService;
import kd.bos.web.qing.exception.FileUploadFailException;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class QingSharedAction extends AbstractQingAction {
	/**
	 * System property naming the only "path" request value that createSafetyURL accepts in place
	 * of the domain context URL.
	 */
	protected static final String QING_LIGHTAPP_PUBLISHURL = "qing.lightapp.publishurl";
	static {
		// 启动时初始化
		QingInitializeHelper.initializeOnStart();
	}
	
	/**
	 * Pages that dispatcherToUrl always serves from the /web/qing/ folder, whatever appID the
	 * request carries.
	 */
	protected static Set<String> SHARED_HTML_SET = new HashSet<>();
	static {
		SHARED_HTML_SET.add("qing-profiler.html");
		SHARED_HTML_SET.add("remote-proxy.html");
	}

	protected static final String QINGLICENSESERVICE = "QingLicenseService";

	/**
	 * Runs the Qing analysis license check as a service call. A result of 0 passes; the two known
	 * codes raise the shared QingLicenseException instances; any other value raises a new generic
	 * QingLicenseException.
	 */
	protected static final void checkLicense() throws AbstractQingException {
		int checkResult = (Integer) QingMServiceDispatcher.dispatch("qing",
				QINGLICENSESERVICE, "checkLicence");
		switch (checkResult) {
		case 0:
			return;
		case 3010002:
			throw QingLicenseException.NoLicenseException;
		case 3010003:
			throw QingLicenseException.NotRegisteredUserException;
		default:
			throw new QingLicenseException("check Qing Analaysis License failed");
		}
	}
	
	/**
	 * Same pattern as checkLicense, but against the "qing_rpt" service, with the report codes
	 * mapped to QingReportLicenseException.
	 */
	protected static final void checkQingReportLicense() throws AbstractQingException {
		int checkResult = (Integer) QingMServiceDispatcher.dispatch("qing_rpt",
				QINGLICENSESERVICE, "checkQingReportLicence");
		switch (checkResult) {
		case 0:
			return;
		case 3010005:
			throw QingReportLicenseException.NoLicenseException;
		case 3010006:
			throw QingReportLicenseException.NotRegisteredUserException;
		default:
			throw new QingReportLicenseException("check Qing Report License failed");
		}
	}

	/**
	 * License check for analysis embedded in a form. The form id, page id and control key are
	 * passed to the service, and its result is mapped to exceptions exactly as in checkLicense.
	 */
	protected static final void checkLicenseForEmbeded(String billFormId,
			String pageId, String ctrlKey) throws AbstractQingException {

		int checkResult = (Integer) QingMServiceDispatcher.dispatch("qing",
				QINGLICENSESERVICE, "checkEmbeddedLicence", billFormId, pageId, ctrlKey);
		switch (checkResult) {
		case 0:
			return;
		case 3010002:
			throw QingLicenseException.NoLicenseException;
		case 3010003:
			throw QingLicenseException.NotRegisteredUserException;
		default:
			throw new QingLicenseException("check License failed");
		}

	}
	
	/**
	 * 通过服务校验发布相关的License.
	 * @param appId 分发的应用
	 * @param publishId 发布ID
	 * @throws AbstractQingException
	 */
	protected static final void checkLicenseForPublish(String appId, String publishId) throws AbstractQingException {
		QingLicenseCheckResult qingLicenseCheckResult = (QingLicenseCheckResult) QingMServiceDispatcher.dispatch(appId, QINGLICENSESERVICE, "checkLicenseForPublish", publishId);
		parsePublishLicenseCheckResult(qingLicenseCheckResult);
	}

	/**
	 * Always asks the "qing" service, unlike checkLicenseForPublish, which asks the service of the
	 * given appId; both share the result parsing.
	 */
	protected static final void checkLicenseForPush(String pushTarget, String configId) throws AbstractQingException {
		QingLicenseCheckResult qingLicenseCheckResult = (QingLicenseCheckResult) QingMServiceDispatcher.dispatch("qing", QINGLICENSESERVICE, "checkLicenseForPush", pushTarget, configId);
		parsePublishLicenseCheckResult(qingLicenseCheckResult);
	}
	/**
	 * 解析License校验结果，有可能是轻分析的，也有可能是报表的。都需要处理。
	 * @param qingLicenseCheckResult 校验结果，如果不为通过，就需要解析其中的原因
	 * @throws AbstractQingException
	 */
	private static void parsePublishLicenseCheckResult(
			QingLicenseCheckResult qingLicenseCheckResult)
			throws AbstractQingException {
		if (qingLicenseCheckResult.isHasLicense()) {
			return;
		}
		// The message carries the numeric code as text, so "3010005" maps to the report exception.
		// Any other non-null text becomes the exception message with code 1030001.
		String msg = qingLicenseCheckResult.getMessage();
		if(msg!=null){
			if (msg.equals(String.valueOf(3010002))) { //没有License的消息
				throw QingLicenseException.NoLicenseException;
			}else if ((msg.equals(String.valueOf(3010003)))) { //不是注册用户的消息
				throw QingLicenseException.NotRegisteredUserException;
			}else if (msg.equals(String.valueOf(3010005))) {//没有报表的License消息
				throw QingReportLicenseException.NoLicenseException;
			}else if ((msg.equals(String.valueOf(3010006)))) { //不是报表注册用户消息
				throw QingReportLicenseException.NotRegisteredUserException;
			}else{
				throw new QingLicenseException(qingLicenseCheckResult.getMessage(), 1030001);
			}
		}else{
			throw new QingLicenseException("check License failed");
		}
	}
	
	/**
	 * 轮询服务
	 */
	public void doPolling(HttpServletRequest req, HttpServletResponse resp) throws IOException  {
		// The Qing session is keyed by the platform's global session id, so polling shares the
		// session of the current platform login.
		String sessionId = RequestContext.get().getGlobalSessionId();
		QingContext context = new QingIntegratedContext();
		protectedDoPolling(req, new QingSessionImpl(sessionId), context, resp);
	}

	public void doRemoteProxy(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ISafetyURL safetyURL = createSafetyURL(req, Messages.getMLS(new QingIntegratedContext(),"agentPage", "代理页面", Messages.ProjectName.QING_SHARED_WEBACTIONS), "remote-proxy.html");
		
		// 将所有参数都拷贝到safetyURL中.
		Enumeration<String> parameterNames = req.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String parameterName = parameterNames.nextElement();
			String parameterVale = req.getParameter(parameterName);
			safetyURL.appendParamToUrl(parameterName, parameterVale);
		}
		
		safetyURL.sendRedirect(resp);
	}
	
	/**
	 * 生成安全URL
	 */
	public void doSafetyUrl(HttpServletRequest req, HttpServletResponse resp) {
		try {
			QingContext context = new QingIntegratedContext();
			super.protectedSafetyUrl(req, resp, context);
		} catch (IOException e) {
			handlerException(req, resp, e);
		}
	}
	
	public void doErrorEntrance(HttpServletRequest req, HttpServletResponse resp) {
		try {
			// The request encoding must be set before the first getParameter call, or it has no
			// effect on decoding the parameters.
			req.setCharacterEncoding("UTF-8");
			resp.setContentType("text/html;charset=UTF-8");
			String errorCode = req.getParameter("errorCode");
			String errorMessage = req.getParameter("errorMessage");
			
			ISafetyURL safetyURL = createSafetyURL(req, Messages.getMLS(new QingIntegratedContext(),"errorPage", "错误提示页面", Messages.ProjectName.QING_SHARED_WEBACTIONS), "error.html");
			// errorCode is forwarded only when it is not blank, whereas errorMessage is forwarded
			// whenever it is present, even if empty.
			if (StringUtils.isNotBlank(errorCode)) {
				safetyURL.appendParamToUrl("errorCode", errorCode);
			}
			
			if (errorMessage != null) {
				// 错误信息是经过BASE64编码，需要进行解码
				errorMessage=StringUtils.decodeBase64ToString(errorMessage);
				// Decoding runs Base64 first and URL decoding second, so the sender must
				// URL-encode the message before Base64-encoding it. A malformed value throws and
				// is caught by the Throwable handler below.
				errorMessage = URLDecoder.decode(errorMessage, "utf-8");
				safetyURL.appendParamToUrl("errorMessage", errorMessage);
			}
			safetyURL.sendRedirect(resp);
		} catch (Throwable e) {
			handlerException(req, resp, e);
		}
		
	}
	
	public void doProfilerEntrance(HttpServletRequest req, HttpServletResponse resp) {
		try {
			
			ISafetyURL safetyURL = createSafetyURL(req, Messages.getMLS(new QingIntegratedContext(),"performanceMonitor", "性能监控器", Messages.ProjectName.QING_SHARED_WEBACTIONS), "qing-profiler.html");
			safetyURL.sendRedirect(resp);
		} catch (Throwable e) {
			// Errors go to the closable error handler here, while doErrorEntrance uses the plain
			// one.
			handlerExceptionForClosable(req, resp, e);
		}
	}
	
	public void downloadAsyncProfilerFile(HttpServletRequest req, HttpServletResponse resp) {
		try {
			Map<String, String> params = new HashMap<>();
			
			// Loads the async profiler results synchronously through the current appID, passing an
			// empty parameter map, and streams the returned bytes as a zip attachment.
			byte[] results = (byte[]) QingWebRequestDispatcher.synDispatcher(new QingIntegratedContext(),
		    		getAppID(),"/qingshared/profile.do", "loadAsyncProfilerResult", new Object[]{params});
			resp.setContentType("application/zip; charset=utf-8");
			resp.setHeader("Content-Disposition", "attachment;filename=AsyncProfilerResults.zip");
			resp.getOutputStream().write(results);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
		} catch (Throwable e) {
			handlerExceptionForClosable(req, resp, e);
		}
	}
	
	/**
	 * Rejects an upload whose suffix is unknown, whose leading bytes do not match the header
	 * expected for that suffix, or whose size exceeds its limit. A header mismatch raises
	 * FileUploadFailException with a localized message; the other cases raise FileUploadException.
	 */
	public void checkUploadFile(FileItem item) throws FileUploadException, IOException, FileUploadFailException {
		// Suffixes mapped to hex headers compared against the first four bytes. Suffixes mapped to
		// an empty header pass the content check without inspection.
		Map<String, String> fileFormat = new HashMap<>();
		fileFormat.put("png", "89504E47");
		fileFormat.put("jpg", "FFD8FFE0");
		fileFormat.put("jpeg", "FFD8FFE0");
		fileFormat.put("bmp", "424D");
		fileFormat.put("gif", "47494638");
		fileFormat.put("csv", "");
		fileFormat.put("txt", "");
		fileFormat.put("xls", "D0CF11E0");
		fileFormat.put("xlsx", "504B0304");
		fileFormat.put("xml", "");
		fileFormat.put("accdb", "");
		fileFormat.put("mdb", "");
		fileFormat.put("db", "");
		fileFormat.put("qing-pkg", "504B0304");
		fileFormat.put("qing-theme-pkg", "504B0304");
		fileFormat.put("qing-macro", "504B0304");
		fileFormat.put("qhf", "504B0304");
		fileFormat.put("qing-map", "504B0304");
		fileFormat.put("qing-rpt", "504B0304");
		fileFormat.put("kds", "236B6473");//数据集二进制文件，文件头-#kds，转换成二进制为00100011 01101011 01100100 01110011，十六进制为236b6473
		fileFormat.put("kdsql", "");
		Set<String> imgSet = new HashSet<>(
				Arrays.asList(new String[] { "jpg", "jpeg", "png", "bmp", "gif"}));
		Set<String> flatFileSet = new HashSet<>(
				Arrays.asList(new String[] { "csv", "txt", "xls", "xlsx", "xml"}));
		Set<String> dbFileSet = new HashSet<>(
				Arrays.asList(new String[] { "accdb", "mdb", "db" }));
		Set<String> importSet = new HashSet<>(Arrays.asList(new String[] {"qing-pkg", "qing-theme-pkg", "qing-macro", "qhf", "qing-map",
				"qing-rpt", "kds", "kdsql"}));
		boolean accepted = false;
		// With no dot, lastIndexOf returns -1, so the whole file name becomes the suffix. For
		// "Report.XLSX" the suffix is "xlsx" after lowering.
		String suffix = item.getName().substring(item.getName().lastIndexOf(".") + 1);
		suffix = suffix.toLowerCase();
		
		if (fileFormat.containsKey(suffix)) {
			InputStream inputStream = item.getInputStream();
			byte[] firstBytes = new byte[4];
			try {
				inputStream.read(firstBytes, 0, firstBytes.length);
			} finally {
				CloseUtil.close(inputStream);
			}
			// Four bytes become eight hex characters, and the helper returns them in lowercase,
			// hence toUpperCase before comparison against the uppercase table.
			String hexString = bytesToHexString(firstBytes);
			if (hexString != null) {
				String fileStart = hexString.toUpperCase();
				if (imgSet.contains(suffix)) {
					// An image is accepted if its bytes start with the header of any image type,
					// not only the type its suffix names; for example, a .png whose bytes carry
					// the jpg header passes.
					for (String imgType : imgSet) {
						if (fileStart.startsWith(fileFormat.get(imgType))) {
							accepted = true;
							break;
						}
					}
				} else {
					String fileHeader = fileFormat.get(suffix);
					if(!fileHeader.isEmpty()){
						// For non-image types the header may appear anywhere in the eight hex
						// characters, because contains is used rather than startsWith.
						if (fileStart.contains(fileHeader)) {
							accepted = true;
						}
					}else {
						accepted = true;
					}
				}
			}
			if (!accepted) {
				throw new FileUploadFailException(Messages.getMLS(new QingIntegratedContext(), "incorrectFile", "上传文件的格式与文件扩展名指定的格式不一致，请检查文件。", Messages.ProjectName.QING_SHARED_WEBACTIONS));
			}
		}

		// Every suffix in fileFormat belongs to exactly one of the four sets, so generalCategory
		// is never left empty when this branch runs.
		if (accepted) {// 判断文件大小是否超标
			// 确定文件类别，文件大小限制优先读取单个的，如果不存在则读取对应通用类别的
			String generalCategory = "";
			if (imgSet.contains(suffix)) {
				generalCategory = "img";
			} else if (flatFileSet.contains(suffix)) {
				generalCategory = "flatfile";
			} else if (dbFileSet.contains(suffix)) {
				generalCategory = "dbfile";
			} else if(importSet.contains(suffix)){
				generalCategory = "import";
			}
			accepted = checkFileSize(suffix, item.getSize(), generalCategory);
		}
		if (!accepted) {
			throw new FileUploadException();
		}		
	}
	
	/**
	 * A "path" parameter is used only when it equals the publish-URL system property. Any other
	 * value is replaced by null, so createQingURL falls back to the domain context URL.
	 */
	protected final ISafetyURL createSafetyURL(HttpServletRequest req, String title, String targetURL) {
		String path = null;
		String oldPath = req.getParameter("path");
		if (StringUtils.isNotBlank(oldPath)
				&& oldPath.equals(System.getProperty(QING_LIGHTAPP_PUBLISHURL))) {
			path = oldPath;
		}
		return createSafetyURL(req, title, targetURL, path);
	}
	
	protected final ISafetyURL createSafetyURLWithRelativePath(HttpServletRequest req, String title, String targetURL) {
		String path = null;
		String oldPath = req.getParameter("path");
		if (StringUtils.isNotBlank(oldPath)
				&& oldPath.equals(System.getProperty(QING_LIGHTAPP_PUBLISHURL))) {
			path = oldPath;
		}
		return createSafetyURL(req, title, targetURL, path);
	}
	
	protected ISafetyURL createSafetyURL(HttpServletRequest req, String title, String targetURL, String path) {
		// The CDN URL and the flat-file size limit come from system properties and are passed to
		// the page as the cdnUrl and flatFileSize parameters.
		String cdnUrl = System.getProperty("CDNURL");
		String fileSize = System.getProperty("qing.uploadfile.maxsize.flatfile");
		String pageId = req.getParameter("pageId");
		ISafetyURL safetyURL = new SafetyURL(new QingIntegratedContext(), title, createQingURL(path, pageId, "/qinganalysis/safetyUrl.do"), targetURL);
		
		RequestContext context = RequestContext.get();
		Locale locale = context.getLang().getLocale();
		// The locale is demoted to one that has a resource bundle before it is sent as the page's
		// language.
		String language = LanguageManager.demoteForBundle(locale).toString();
		safetyURL.appendParamToUrl("language", language);
		
		// 皮肤与appID参数
		String skin = req.getParameter("skin");
		skin = skin == null ? "ierp":skin;

		String appID = req.getParameter("appID");
		
		safetyURL.appendParamToUrl("skin", skin);
		// A blank appID parameter falls back to getAppID, which subclasses may override.
		safetyURL.appendParamToUrl("appID", StringUtils.isEmpty(appID) ? this.getAppID():appID);
		safetyURL.appendParamToUrl("cdnUrl", cdnUrl);
		safetyURL.appendParamToUrl("flatFileSize", fileSize);
		return safetyURL;
	}
	
	protected String getAppID(){
		return "qing";
	}

	private static String createQingURL(String path, String pageId, String baseURL) {
		if (StringUtils.isBlank(path)) {
			path = UrlService.getDomainContextUrl();
			
			// 有些场景下URL结尾是带着/的，比如https://host.example:8443/ierp/
			if (path.endsWith("/")) {
				path = path.substring(0, path.lastIndexOf('/'));
			}
		}
		String sURL = path + baseURL;
		sURL = URLUtil.appendParamToUrl(sURL, "path", path);
		sURL = URLUtil.appendParamToUrl(sURL, "pageId", pageId);
		// The cookie name is derived from the current tenant, so the safety URL page can find the
		// platform session cookie.
		sURL = URLUtil.appendParamToUrl(sURL, "cookieName", getCookieName());
		return sURL;
	}
	
	protected final void dispatcherToUrl(HttpServletRequest req,
			HttpServletResponse resp, String targetUrl) throws IOException {
		resp.setContentType("text/html;charset=UTF-8");
		String appID = req.getParameter("appID");
		if(SHARED_HTML_SET.contains(targetUrl)){
			appID = "qing";
		}
		// Rejects appIDs that contain a separator or are "." or "..", so the resource lookup stays
		// inside one folder under /web/. A null appID passes this check.
		if (!isSinglePathSegment(appID)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		InputStream inputStream = QingSharedAction.class.getResourceAsStream("/web/"+appID+"/" + targetUrl);
		OutputStream outputStream = resp.getOutputStream();
		try {
			IOUtil.copy(inputStream, outputStream);
		} finally {
			// Both streams are closed even if the copy fails, including the response output
			// stream.
			CloseUtil.close(new Closeable[]{inputStream, outputStream});
		}
	}

	/**
	 * Returns true for null; otherwise returns false when the name holds a forward or back slash
	 * or is a single or double dot.
	 */
	private static boolean isSinglePathSegment(String name) {
		if (name == null) {
			return true;
		}
		return !name.contains("/") && !name.contains("\\") && !name.equals("..") && !name.equals(".");
	}

	protected final String getQingClosableErrorUrl() {
		return "closeable-error.html";
	}

	protected final String getQingErrorUrl() {
		return "error.html";
	}
	
	protected final IQingSession getQingSession(HttpServletRequest req) {
		RequestContext requestContext = RequestContext.get();
		String sessionId = requestContext.getGlobalSessionId();
		// login is called with the same global session id on every call, binding the Qing session
		// to the current platform session.
		IQingSession session = QingSessionUtil.getQingSession(sessionId);
		session.login(sessionId);
		return session;
	}
	private static String getCookieName(){
    	RequestContext rc = RequestContext.get();
    	// The tenant is looked up by the tenant id of the current request, and the cookie key is
    	// built from that tenant's id.
    	TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
		return SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId());
    }
	/**
	 * 判断文件大小是否超出限制
	 * @param suffix 文件扩展名
	 * @param sizeByte 文件大小
	 * @param generalCategory 文件通用类别
	 * @return 文件大小合法为true，否则为false
	 */
	private boolean checkFileSize(String suffix, float sizeByte, String generalCategory) {
		boolean isLegalSize = false;
		String prefix = "qing.uploadfile.maxsize.";
		String prefixByCategory = "qing.uploadfile.defaultmaxsize";
		Map<String, String> defaultSizeLimitMap = new HashMap<>();
	    defaultSizeLimitMap.put("qing.uploadfile.defaultmaxsizeimg","20");
	    defaultSizeLimitMap.put("qing.uploadfile.defaultmaxsizeflatfile","100");
	    defaultSizeLimitMap.put("qing.uploadfile.defaultmaxsizedbfile","100");
	    defaultSizeLimitMap.put("qing.uploadfile.defaultmaxsizeimport","100");
		//单个文件类型的文件大小限制标记参数，如qing.uploadfile.maxsize.jpg表示jpg文件的大小限制
		String fileSizeLimit = System.getProperty(prefix + suffix);
		//文件类别的文件大小通用限制标记参数，如qing.uploadfile.maxsize.img表示图片文件的通用大小限制，默认20M
		String fileSizeLimitByCategory = System.getProperty(prefix + generalCategory);
		if (fileSizeLimit != null) {// 为单个文件限制标记参数赋值时，则判断上传文件大小是否超出限制值 
			int sizeLimit = Integer.parseInt(fileSizeLimit);
			// Bytes are converted to megabytes before comparison. With a 20 MB limit, 20,971,520
			// bytes equals exactly 20.0 and passes, while 21,000,000 bytes gives about 20.03 and
			// fails.
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		} else if (fileSizeLimitByCategory != null) {// 为文件类别的文件大小限制标记参数赋值时，则判断上传文件大小是否超出限制值
			int sizeLimit = Integer.parseInt(fileSizeLimitByCategory);
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		} else {
			//按文件类别取默认限制值
			String defaultSizeLimit = defaultSizeLimitMap.get(prefixByCategory + generalCategory);
			int sizeLimit = Integer.parseInt(defaultSizeLimit);
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		}
		return isLegalSize;
	}
	
	/**
	 * Each byte is masked to 0 to 255 and written as two lowercase hex digits, padded with a
	 * leading zero; for example, bytes 0x0A and 0xFF give "0aff". An empty or null array yields
	 * null.
	 */
	private static String bytesToHexString(byte[] src){    
	    StringBuilder stringBuilder = new StringBuilder();    
	    if (src == null || src.length <= 0) {    
	        return null;    
	    }    
	    for (int i = 0; i < src.length; i++) {    
	        int v = src[i] & 0xFF;    
	        String hv = Integer.toHexString(v);    
	        if (hv.length() < 2) {    
	            stringBuilder.append(0);    
	        }    
	        stringBuilder.append(hv);    
	    }    
	    return stringBuilder.toString();    
	}
}
