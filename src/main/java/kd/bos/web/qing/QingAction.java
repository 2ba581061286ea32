/*
 * Routes browser entry requests for the analysis web module to the right front-end page. Most
 * public entry methods follow the same order: stop early if a file upgrade is running, check the
 * license and the replicated login, ask the remote QingService for publish, permission or
 * reference data, then build a redirect URL through ISafetyURL with the query parameters the
 * target HTML page reads. Service replies come back as UTF-8 JSON bytes, and a reply holding an
 * errorCode key makes the method render an error page instead of redirecting. The class also
 * handles file upload, image load and download by building a QingIntegratedContext and handing off
 * to the parent class. It keeps one static map recording, per tenant and account, whether preset
 * packages have already been imported.
 */
package kd.bos.web.qing;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SphixUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;
import com.dornemex.bos.qing.util.URLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.login.LoginUtil;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.web.qing.exception.FileUploadFailException;
import kd.bos.web.qing.exception.RemoteCallFailException;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class QingAction extends QingSharedAction {

	/**
	 * Charset name used to decode every byte[] reply from QingMServiceDispatcher and to encode the
	 * light-app access value before it is Base64-encoded.
	 */
	private static final String UTF_8 = "utf-8";
	/**
	 * Fallback app id. Wherever the request's appID is read, only the value of QING_REPORT_APPID
	 * survives; null or any other value is replaced by this one.
	 */
	private static final String DEFAULT_APP_ID = "qing";
	private static final String APP_ID = "appID";
	private static final String APP_TYPE = "appType";
	private static final String QING_SERVICE = "QingService";

	private static final String QING_WEBACTIONS = "qing-webactions";

	private static final String DEV_CTRL = "devctrl";
	private static final String CTR_KEY = "ctrKey";
	private static final String MOBILE_CTRL = "mobileCtrl";
	private static final String QING_ANALYSIS_CONTROL = "qingAnalysisControl";
	private static final String QING_CTRL = "轻分析控件-";
	private static final String QING_VIEW = "轻分析视图-";
	private static final String QING_VIEW_VALUE = "qingView";
	private static final String QING_VIEW_ID = "qingAnalysisView";
	private static final String PAGE_ID = "pageId";
	private static final String FROM_PAGE_CLIENT_ID = "fromPageClientId";
	private static final String CURRENT_PAGE_CLIENT_ID = "currentPageClientId";

	private static final String CHECK_THEME_PERMISSION = "checkThemePermission";
	private static final String IS_ANONYMOUS_VIEW = "isAnonymousView";
	private static final String BIZ_TAG = "bizTag";
	private static final String THEME_NAME = "themeName";
	private static final String CARD_SCENE = "cardScene";
	private static final String SCHEMA_ADDITIONAL_TAG = "schemaAdditionalTag";
	private static final String THEME_Id = "themeId";
	private static final String THEME_ID = "themeID";
	private static final String HAS_MAIN_VIEW = "hasMainView";
	// 轻分析应用首页
	private static final String QING_HOME_PAGE = "轻分析应用首页";
	private static final String QING_HOME_PAGE_ID = "qingHomePage";
	private static final String SUBSCRIBE_KEY = "subscribeKey";
	// 卡片选择器URL参数
	private static final String SINGLE_SELECT = "singleSelect";
	private static final String SUPPORT_DSB = "supportDsb";
	private static final String FROM_PAGE_ID = "fromPageId";
	// 轻分析卡片URL参数
	private static final String ACCESS_TOKEN = "access_token";
	private static final String REFERENCE = "ref";
	private static final String REFERENCE_UUID = "refUid";
	private static final String DSB_PUBLISH_ID = "dsbPublishId";
	private static final String REF_PK = "refPK";
	private static final String SCHEMA_TAG = "schemaTag";
	private static final String CHECK_MAP_PERMISSION = "checkMapPermission";
	// 地图库首页
	private static final String MAP_HOME_PAGE = "地图库首页";
	private static final String MAP_HOME_PAGE_ID = "mapLibHomePage";
	// 地图设计器URL参数
	private static final String MAP_ID = "mapId";
	private static final String IS_USER = "isUser";
	// 全息界面导入URL参数
	private static final String FILE_NAME = "fileName";
	private static final String DO_IMPORT = "doImport";
	// 全息界面导入入口
	private static final String IMPORT_QHF = "全信息模板导入";
	private static final String IMPORT_QHF_ID = "importQHF";
	private static final String SCENE_TYPE = "sceneType";
	private static final String DASHBOARD_UNIQUE_ID = "dashboardUniqueId";
	// 错误页
	private static final String ERROR_PAGE = "错误界面";
	private static final String ERROR_PAGE_ID = "errorPage";
	// 官方文章URL参数
	private static final String DOC_ID_TYPE = "docIdType";
	private static final String DOC_ID = "docType";
	private static final String MANAGE_TYPE = "manageType";
	private static final String PUBLISH_TARGET_TYPE = "publishTargetType";
	private static final String CARD_ID = "cardId";
	private static final String PUBLISH_NAME = "publishName";
	private static final String PUBLISH_ID = "publishId";
	private static final String CARD_NAME = "cardName";
	private static final String PUBLISH_SOURCE_TYPE = "publishSourceType";
	// 轻分析中心
	private static final String QING_ANALYSIS_CENTER = "轻分析中心";
	private static final String QING_ANALYSIS_CENTER_ID = "qingAnalysisCenter";
	// 发布卡片
	private static final String QING_CARDS = "轻分析卡片-";
	private static final String QING_CARDS_SETTING = "轻分析卡片配置";
	private static final String QING_CARDS_SETTING_ID = "qingAnalysisCardConfiguration";
	private static final String QING_ANALYSIS_CARDS_ID = "qingAnalysisCard";
	// 公共URL参数
	private static final String QING_ANALYSIS_ID = "analysisId";
	private static final String REFRESH = "refresh";
	private static final String PORTRAIT = "portrait";

	private static final String PUSH_TARGET = "pushTarget";
	private static final String CONFIG_ID = "configId";
	private static final String LONGER = "longer";
	private static final String SQUARE = "square";
	private static final String DASHBOARD = "dashboard";
	private static final String DASHBOARD_ID = "dsbId";
	private static final String SUBJECT = "subject";
	private static final String BILL = "bill";
	private static final String BILL_FORM_ID = "billFormId";

	// 轻报表公共URL参数
	private static final String EXTREPORT = "extreport";
	private static final String QING_REPORT_APPID = "qing_rpt";
	// 轻报表运行态URL参数
	private static final String EXTREPORT_ID = "extReportId";
	private static final String EXTREPORT_PAGE_ID = "extPageId";
	private static final String EXTREPORT_NAME = "extReportName";
	private static final String IS_QINGREPORT_IN_DSB = "isQingreportInDsb";
	private static final String EXHIBITION_SCENE = "exhibitionScene";
	private static final String HYPER_LINK_LEVEL = "hyperlinkLevel";
	private static final String HAS_SCHEME_EDIT_PERM = "hasSchemeEditPerm";
	private static final String DSB_INFO = "dsbInfo";

	// 移动轻应用部分
	private static final String QING_LIGHTAPP_HTML = "qing-lightapp.html";
	private static final String LIGHTAPP_RESOURCE_ID = "lightapp";
	private static final String QING_LAPP = "移动轻应用-";
	private static final String LAPP_ID = "lappId";

	private static final String QING_LAPP_CARDS = "轻应用卡片-";
	private static final String QING_LAPP_CARDS_ID = "qingLightAPPCard";

	private static final String HAVE_TO_CARRY_DATA = "haveToCarryData";
	private static final String IS_PRESET = "isPreset";
	private static final String NO_PERMISSION = "noPermission";
	private static final String FORM_TYPE = "formType";
	private static final String SCHEMA_TYPE = "schemaType";
	private static final String SCHEMA_ID = "schemaId";
	private static final String IS_FILE_UPGRADING = "isFileUpgrading";
	private static final String UPGRADING = "upgrading";
	private static final String SHARING_TARGET_ID = "sharingTargetId";

	private static final String LAPP_HOME_PAGE_URL = "lappHomePageUrl";
	private static final String DINGDING_OFFLINE = "dingdingoffline";
	private static final String DINGDING = "dd";
	private static final String DINGDING_ORIENTATION = "dd_orientation";
	private static final String YZJ_PORTAL = "yzjPortal";
	private static final String IS_MOBILE = "isMobile";
	private static final String LAPP = "lapp";
	private static final String EMAIL = "email";

	private static final String LAPP_TIMED_PUSH = "lappTimedPush";
	private static final String PUSH_TARGET_TYPE = "pushTargetType";
	private static final String EMAIL_TIMED_PUSH = "emailTimedPush";

	private static final String DING_DING_APP_TYPE = "apptype";
	private static final String QING_LIGHT_APP_HOME_PAGE = "qingLightAppHomePage";

	/** 卡片控件相关URL参数常量定义 */
	private static final String CARD_CTRL_REF = "ctrlRefId";
	private static final String DEV_CTRL_ID = "ctrlId";
	private static final String DEV_FORM_ID = "formId";
	private static final String CARD_CTRL_PAGE_ID = "cardCtrlPageId";
	private static final String HAS_CUSTOM_SCHEMA = "hasCustomSchema";
	private static final String CARD_CTRL = "cardctrl";
	private static final String DESIGN_TIME = "designTime";
	private static final String CTRL_NAME = "ctrlName";
	private static final String MOBILE_CTRL_FULLSCREEN = "mobileCtrl_FullScreen";
	private static final String FULLSCREEN = "fullScreen";
	private static final String TITLE = "title";
	private static final String SKIN = "skin";
	private static final String IS_HYPER_LINK = "isHyperlink";
	private static final String DEFAULT = "default";
	private static final String TIME = "time";
	private static final String TAG = "tag";
	private static final String TAG_ID = "tagId";
	private static final String DATA = "data";
	private static final String TOKEN = "token";
	private static final String TOKEN_PREFIX = "kdedcba";
	private static final String REMOTE_METHOD = "rm";
	private static final String VIEW = "view";
	private static final String LICENSE = "li";
	private static final String DPI = "dpi";
	private static final String FID = "fid";
	/**
	 * The literal strings "undefined", "null" and "false" arrive from browser clients in query
	 * parameters. hasCustomSchema and doDevCtrlCardEntrance treat them as if the parameter were
	 * missing.
	 */
	private static final String UNDEFINED = "undefined";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String ERROR_CODE = "errorCode";
	private static final String ERROR_MESSAGE = "errorMessage";
	private static final String NULL = "null";

	// 官方好文
	private static final String QING_ARTICLE_URL = "https://qing.example";
	/**
	 * System property key read by doOfficialArticleEntrance. When the property is not set, the
	 * host in QING_ARTICLE_URL is used instead.
	 */
	private static final String QING_ARTICLE_URL_KEY = "qing.article.apiserver";

	private static final String PARAM_VALUES = "paramValues";
	private static final String PARAM_CACHE_ID = "paramCacheId";
	private static final String DELETE_PUBLISH_INFO_METHOD = "deletePublishInfo";
	private static final String INIT_EXTREPORT_METHOD = "initExtReport";
	private static final String GET_RUNTIME_PUBLISH_INFO_FOR_LAPPDSB = "getRuntimePublishInfoForLappDsb";
	private static final String GET_RUNTIME_PUBLISH_INFO = "getRuntimePublishInfo";
	private static final String GET_PUBLISH_INFO_FOR_EDIT_SCHEMA_METHOD = "getPublishInfoForEditSchema";
	private static final String GET_LAPP_CONTEXT_TOKEN = "getLappContextToken";
	private static final String CHECK_LAPP_PUSH_OWNERSHIP_METHOD = "checkLappPushOwnership";
	private static final String CHECK_EMAIL_PUSH_OWNERSHIP_METHOD = "checkEmailPushOwnership";

	private static final String CHECK_MACRO_PERMISSION_METHOD = "checkMacroPermission";
	private static final String CHECK_HANDOVER_MANAGE_PERMISSION_METHOD = "checkHandOverManagePermission";
	private static final String CHECK_DBMANAGE_PERMISSION_METHOD = "checkDBManagePermission";

	private static final String GET_PUBLISH_DSB_REF_INFO_METHOD = "getPublishDsbRefInfo";
	private static final String GET_REF_INFO_BY_REFID = "getRefInfoByRefId";
	private static final String GET_CARD_CTRL_REF_INFO_BY_CTRLID = "getRefInfoByCtrlId";
	private static final String CLEAR_INVALID_CARD_CTRL_REF = "clearInvalidCardCtrlRef";

	private static final String CACHE_PARAM_VALUES = "cacheParamValues";
	private static final String LOAD_CARD_INFO = "loadCardInfo";
	private static final String UNSET_CARD_SOURCE = "unsetCardSource";
	private static final String IERP_BLUE = "ierp_blue";

	private static final String IS_FIRST_FROM_CACHE = "isFirstFromCache";
	private static final String GRID_CONTAINER_PAGE_ID = "gridContainerPageId";
	private static final String GRID_CONTAINER_CARD_ID = "gridContainerCardId";

	private static final String QING_THEME_ANALYSIS_HTML = "qing-theme-analysis.html";
	private static final String QING_THEME_SQUARE_HTML = "qing-theme-square.html";
	private static final String QING_THEME_DASHBOARD_HTML = "qing-theme-dashboard.html";
	private static final String QING_THEME_MANAGE_HTML = "qing-theme-manage.html";
	private static final String QING_ANALYSISCENTER_HTML = "qing-analysiscenter.html";
	private static final String QING_DB_MANAGE_HTML = "qing-db-manage.html";
	private static final String QING_CARD_SELECT_HTML = "qing-cardselect.html";
	private static final String QING_CARD_ERROR_HTML = "qing-card-error.html";
	private static final String QING_CARD_DSB_HTML = "qing-card-dsb.html";
	private static final String QING_CARD_HTML = "qing-card.html";
	private static final String QING_CARD_SQUARE_HTML = "qing-card-square.html";
	private static final String QING_CARD_ANALYSIS_HTML = "qing-card-analysis.html";
	private static final String QING_EMBEDDED_VIEW_HTML = "qing-embedded-view.html";
	private static final String QING_EMBEDDED_CTRL_HTML = "qing-embedded-ctrl.html";
	private static final String QING_DATA_MODELING_HTML = "qing-data-modeling.html";
	private static final String QING_PUBLISH_EMAIL_ANALYSIS_HTML = "qing-publish-email-analysis.html";
	private static final String QING_PUBLISH_DASHBOARD_HTML = "qing-publish-dashboard.html";
	private static final String QING_PUBLISH_ANALYSIS_HTML = "qing-publish-analysis.html";
	private static final String QING_PUBLISH_EDITCONTENT_HTML = "qing-publish-editcontent.html";
	private static final String QING_PUBLISH_DASHBOARD_ANALYSIS_HTML = "qing-publish-dashboard-analysis.html";
	private static final String QING_MAP_MANAGE_HTML = "qing-map-manage.html";
	private static final String QING_MAP_DESIGNER_HTML = "qing-map-designer.html";
	private static final String QING_QHF_DM_HTML = "qing-qhf-dm.html";
	private static final String QING_QHF_HTML = "qing-qhf.html";
	private static final String QING_QHF_PUBLISHED_DSB_ANALYSIS_HTML = "qing-qhf-published-dsb-analysis.html";
	private static final String QING_MANAGEMENT_HAND_OVER_HTML = "qing-management-hand-over.html";

	private static final String EXTREPORT_RUNTIME_HTML = "extreport-runtime.html";

	private static final String EXTREPORT_RUNTIME_HTML_CARD = "extreport-runtime-card.html";
	private static final String QING_MACRO_DESIGNER_HTML = "qing-macro-designer.html";
	/**
	 * Static map shared by all instances and threads in the JVM. Keys have the form
	 * CACHE_KEY_FINISHED + tenantId + "-" + accountId, and the only value ever stored is
	 * STATUS_FINISHED. A key is present only after a successful preset import for that tenant and
	 * account.
	 */
	private static Map<String, String> presetCacheMap = new ConcurrentHashMap<String, String>(16);
	private static final String QING_APP_ID = "qing";
	private static final String CACHE_KEY_FINISHED = "Qing.Preset.Finished";
	private static final String STATUS_FINISHED = "FINISHED";

	/**
	 * Supplies the app id the parent class uses for its own work. The value is fixed and does not
	 * depend on the request's appID parameter.
	 */
	@Override
	protected String getAppID() {
		return DEFAULT_APP_ID;
	}

	/**
	 * Asks the service of the resolved app whether files are being upgraded. If they are, it
	 * writes the "upgrading" error page and returns true, and every caller must then return at
	 * once without writing to the response again. The resolved app is "qing_rpt" only when the
	 * request names it; otherwise it is "qing".
	 */
	private boolean isUpgrading(HttpServletRequest request, HttpServletResponse response) {

		String appId = request.getParameter(APP_ID);
		if (appId == null || !QING_REPORT_APPID.equals(appId)) {
			appId = DEFAULT_APP_ID;
		}

		Boolean isFileUpgrading = (Boolean) QingMServiceDispatcher.dispatch(appId, QING_SERVICE,
				IS_FILE_UPGRADING);
		if (isFileUpgrading) {
			handlerError(request, response, UPGRADING);
			return true;
		}
		return false;
	}

	/**
	 * 获取appId，非qing_rpt时使用默认的qing
	 */
	private String getCurrentAppId(String appId) {
		if (appId == null || !QING_REPORT_APPID.equals(appId)) {
			appId = DEFAULT_APP_ID;
		}
		return appId;
	}

	/**
	 * Only the first uploaded file item is checked and stored. Any further items in the same
	 * multipart request are ignored, and an empty list leaves the response untouched. IO, parse
	 * and store failures are written back as a JSON error body instead of propagating to the
	 * servlet container, so the client always gets a JSON reply on those paths.
	 */
	@Override
	public void upload(HttpServletRequest request, HttpServletResponse response)
			throws IOException, FileUploadException, FileUploadFailException {

		try {
			QingContext qingContext = new QingIntegratedContext();
			List<FileItem> fileItems = super.getFileItem(request);
			String appId = this.getCurrentAppId(request.getParameter(APP_ID));
			if (!fileItems.isEmpty()) {
				FileItem fileItem = fileItems.get(0);
				checkUploadFile(fileItem);
				super.protectedUpload(qingContext, appId, fileItem, request, response);
			}
		} catch (IOException e) {
			writeErrorJsonResponse(e, response);
		} catch (FileUploadException e) {
			writeErrorJsonResponse(e, response);
		} catch (FileUploadFailException e) {
			writeErrorJsonResponse(e, response);
		}
	}

	/**
	 * Image loading and download always run under the default "qing" app id. Unlike upload, they
	 * do not honour an appID of "qing_rpt" in the request.
	 */
	@Override
	public void loadImg(HttpServletRequest request, HttpServletResponse response) throws IOException {

		QingContext qingContext = new QingIntegratedContext();
		super.protectedLoadImg(qingContext, DEFAULT_APP_ID, request, response);
	}

	@Override
	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {

		QingContext qingContext = new QingIntegratedContext();
		super.protectedDownload(qingContext, DEFAULT_APP_ID, request, response);
	}

	/**
	 * Performs only the upgrade check and then hands the request to the light-app page through
	 * dispatcherToUrl. No license, login or publish checks run on this path. Any exception is
	 * passed to handlerException.
	 */
	public void doLappPreviewEntrance(HttpServletRequest request, HttpServletResponse response) {
		if (isUpgrading(request, response)) {
			return;
		}
		try {
			dispatcherToUrl(request, response, QING_LIGHTAPP_HTML);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Entry point for a published item opened as a mobile light app. The request is handled in one
	 * of three ways: a redirect to the light-app home page with a context token; a JSON reply for
	 * the "dpi" remote method that deletes publish info; or a redirect to the light-app page
	 * carrying the publish id and the client's display parameters.
	 */
	public void doLappEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		String appType = request.getParameter(APP_TYPE);
		String sharingTargetId = request.getParameter(SHARING_TARGET_ID); // 用户分享

		String dingdingAppType = request.getParameter(DING_DING_APP_TYPE);
		String qingLightAppHomePage = request.getParameter(QING_LIGHT_APP_HOME_PAGE);
		boolean isQingLightAppHomePage = false;
		// 钉钉应用且不是分享时，进入钉钉离线的轻应用首页
		if (DINGDING.equals(dingdingAppType) && StringUtils.isBlank(sharingTargetId)) {
			appType = DINGDING_OFFLINE;
			isQingLightAppHomePage = true;
		} else {
			isQingLightAppHomePage = "true".equals(qingLightAppHomePage);
		}
		if (isQingLightAppHomePage) {
			// 轻应用首页
			try {
				// The home-page URL and token both come from the service's data map, and appType
				// and the token are appended to that URL before the redirect. An IOException from
				// the redirect is only logged, so the client may get an empty response.
				Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
						GET_LAPP_CONTEXT_TOKEN, appType);
				Map<String, String> data = (Map<String, String>) resultMap.get(DATA);
				String redirect = data.get(LAPP_HOME_PAGE_URL);
				redirect = URLUtil.appendParamToUrl(redirect, APP_TYPE, appType);
				redirect = URLUtil.appendParamToUrl(redirect, TOKEN, data.get(TOKEN));
				response.sendRedirect(redirect);
				return;
			} catch (IOException ex) {
				LogUtil.error(ex.getMessage(), ex);
				return;
			}
		}
		boolean checkForShare = true;
		String analysisId = request.getParameter(QING_ANALYSIS_ID);

		// Without a "li" parameter the publish license check always runs. When it is present, the
		// value is passed through SphixUtil.aa, and the license check is skipped only if the
		// result begins with analysisId and ends with "f". For example, analysisId "A1" and a
		// result "A1xf" skip the check. A result "A1x" keeps it. A cipher failure renders the
		// error page and stops.
		String li = request.getParameter(LICENSE);
		if (li != null) {
			try {
				li = SphixUtil.aa(li);
				if (li.startsWith(analysisId) && li.endsWith("f")) {
					checkForShare = false;
				}
			} catch (InvalidCipherTextException e) {
				handlerException(request, response, e);
				return;
			}
		}

		try {
			String fId = request.getParameter(PUBLISH_ID);
			if (checkForShare) {
				checkLicenseForPublish(DEFAULT_APP_ID, fId);
			}

			String remoteMethod = request.getParameter(REMOTE_METHOD);
			String view = request.getParameter(VIEW);
			// Remote method "dpi" does not render a page. It asks the service to delete the
			// publish info for fid with publish target type "2", and writes the service's bytes
			// back as a JSON success response.
			if (DPI.equals(remoteMethod)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(FID, fId);
				params.put(PUBLISH_TARGET_TYPE, "2");
				byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
						DELETE_PUBLISH_INFO_METHOD, params);
				writeSuccessJsonResponse(result, response, true);
				return;
			}
			byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
					GET_RUNTIME_PUBLISH_INFO_FOR_LAPPDSB, fId);

			// The service answers with JSON bytes. The presence of an errorCode key is enough to
			// treat the reply as an error, and the reply is then decoded again as
			// ResponseErrorWrap to read the numeric code for the error page.
			String res = new String(result, Charset.forName(UTF_8));
			Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
			if (resultMap.containsKey(ERROR_CODE)) {
				ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
				handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()));
				return;
			}
			Map<String, Object> data = (Map<String, Object>) resultMap.get(DATA);
			// publishName and publishSourceType are read with toString, so the service reply must
			// contain both keys in its data map.
			String publishName = data.get(PUBLISH_NAME).toString();

			// The page title is the localized light-app prefix followed by the publish name. The
			// target page is built on the light-app base path, not the default one.
			ISafetyURL safetyURL = createLappSafetyURL(request,
					ResManager.loadKDString("移动轻应用-", LIGHTAPP_RESOURCE_ID, QING_WEBACTIONS) + publishName,
					QING_LIGHTAPP_HTML);
			// A fresh random tag is used on every entry. BIZ_TAG carries the publish id.
			safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
			safetyURL.appendParamToUrl(PUBLISH_ID, fId);
			safetyURL.appendParamToUrl(BIZ_TAG, fId);
			safetyURL.appendParamToUrl(QING_ANALYSIS_ID, analysisId);

			String refresh = request.getParameter(REFRESH);
			safetyURL.appendParamToUrl(REFRESH, refresh);
			String portrait = request.getParameter(PORTRAIT);
			safetyURL.appendParamToUrl(PORTRAIT, portrait);

			String accessToken = request.getParameter(ACCESS_TOKEN);
			safetyURL.appendParamToUrl(ACCESS_TOKEN, accessToken);

			String publishSourceType = data.get(PUBLISH_SOURCE_TYPE).toString();
			// publishSourceType is forwarded only for dashboards. The page gets no source type for
			// other kinds of publish content.
			if (DASHBOARD.equals(publishSourceType)) {
				safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);
			}
			if (!StringUtils.isEmpty(sharingTargetId)) {
				safetyURL.appendParamToUrl(SHARING_TARGET_ID, sharingTargetId);
			}

			if (!StringUtils.isEmpty(view)) {
				safetyURL.appendParamToUrl(VIEW, view);
			}
			if (!StringUtils.isEmpty(appType)) {
				// 代表是否为钉钉的应用
				safetyURL.appendParamToUrl(APP_TYPE, appType);
			}
			// 代表手机上的横竖屏
			String ddOrientation = request.getParameter(DINGDING_ORIENTATION);
			if (StringUtils.isNotBlank(ddOrientation)) {
				safetyURL.appendParamToUrl(DINGDING_ORIENTATION, ddOrientation);
			}
			String globalSessionId = RequestContext.get().getGlobalSessionId();
			// ACCESS_TOKEN is appended a second time here, with the current global session id,
			// after the request's own access_token value was appended above.
			safetyURL.appendParamToUrl(ACCESS_TOKEN, globalSessionId);

			String time = request.getParameter(TIME);
			safetyURL.appendParamToUrl(TIME, time);

			String yzjPortal = request.getParameter(YZJ_PORTAL);
			safetyURL.appendParamToUrl(YZJ_PORTAL, yzjPortal);

			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			// Light-app failures go to the light-app error page built by handlerLappException, not
			// to the generic error handler.
			handlerLappException(request, response, e);
		}
	}

	/**
	 * Opens the card selection page with the singleSelect and supportDsb flags copied through
	 * unchanged. No license or login check runs before the redirect.
	 */
	public void doCardSelectEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			ISafetyURL safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析卡片配置", QING_CARDS_SETTING_ID, QING_WEBACTIONS),
					QING_CARD_SELECT_HTML);
			safetyURL.appendParamToUrl(SINGLE_SELECT, request.getParameter(SINGLE_SELECT));
			safetyURL.appendParamToUrl(SUPPORT_DSB, request.getParameter(SUPPORT_DSB));
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Imports preset packages at most once per tenant and account in this JVM. It returns without
	 * doing anything when the request context has no tenant or no account id.
	 */
	public void syncExecutePresetPkg() {

		RequestContext requestContext = RequestContext.get();
		String accountId = requestContext.getAccountId();
		String tenantId = requestContext.getTenantId();
		if (tenantId == null || accountId == null) {
			return;
		}
		String finishedCacheKey = null;

		// Example: tenant "t1" and account "a1" give the key "Qing.Preset.Finishedt1-a1".
		finishedCacheKey = CACHE_KEY_FINISHED + tenantId + "-" + accountId;

		if (null != finishedCacheKey) {
			// The whole check-import-mark sequence holds the lock on the shared map, so concurrent
			// callers for any tenant wait here. Because of this, the same key is never imported
			// twice at the same time.
			synchronized (presetCacheMap) {
				String status = presetCacheMap.get(finishedCacheKey);
				if (STATUS_FINISHED.equals(status)) {
					return;
				}
				try {
					DispatchServiceHelper.invokeBOSService(DEFAULT_APP_ID, QING_SERVICE,
							"importPreset");
					presetCacheMap.put(finishedCacheKey, STATUS_FINISHED);
				} catch (Exception e) {
					// A failed import removes the key so the next call tries again. The exception
					// is swallowed, so the caller is never told that the import failed.
					presetCacheMap.remove(finishedCacheKey);
				}
			}
		}
	}

	/**
	 * Opens a published card. The publish id is checked against the license, the login is checked,
	 * and the runtime publish info is fetched. The publish source type and the isMobile flag then
	 * choose the target page. Any failure lands on the card error page, never the generic error
	 * page.
	 */
	public void doCardEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		String cardName = request.getParameter(CARD_NAME);
		try {
			String isMobile = request.getParameter(IS_MOBILE);

			String publishId = request.getParameter(PUBLISH_ID);

			// The license and login checks run before the publish info is fetched. Either one
			// throwing skips straight to the catch block below.
			checkLicenseForPublish(DEFAULT_APP_ID, publishId);

			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
					GET_RUNTIME_PUBLISH_INFO, publishId);

			ISafetyURL safetyURL = null;
			// A service-side error keeps the request's cardName for the title, because the publish
			// name is unknown at this point.
			if (resultMap.containsKey(ERROR_CODE)) {
				safetyURL = createSafetyURL(request,
						ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS)
								+ cardName,
						QING_CARD_ERROR_HTML);
				safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
				safetyURL.appendParamToUrl(ERROR_CODE, resultMap.get(ERROR_CODE).toString());
				safetyURL.appendParamToUrl(CARD_NAME, cardName);
				safetyURL.sendRedirect(response);
				return;
			}
			Map<String, Object> data = (Map<String, Object>) resultMap.get(DATA);
			// After a successful lookup, cardName is replaced by the stored publish name. This is
			// the name used for titles and for the catch block from here on.
			cardName = data.get(PUBLISH_NAME).toString();
			String publishSourceType = data.get(PUBLISH_SOURCE_TYPE).toString();
			String publishTargetType = data.get(PUBLISH_TARGET_TYPE).toString();
			String haveToCarryData = data.get(HAVE_TO_CARRY_DATA).toString();
			String isPreset = data.get(IS_PRESET).toString();
			// cardName 以Base64编码传递
			String encodedCardName = StringUtils.encodeToBase64String(cardName);
			// Dashboard content always goes to the dashboard card page, whatever isMobile says.
			// Other content uses the desktop card page unless isMobile parses as true; only the
			// exact text "true", ignoring case, does, so "1" stays desktop.
			if (DASHBOARD.equals(publishSourceType)) {
				safetyURL = createSafetyURL(request, cardName, QING_CARD_DSB_HTML);
				safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
				safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);
				safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
				safetyURL.appendParamToUrl(CARD_NAME, encodedCardName);
			} else if (!Boolean.parseBoolean(isMobile)) {
				safetyURL = createSafetyURL(request,
						ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS)
								+ cardName,
						QING_CARD_HTML);

				String tag = UUID.randomUUID().toString();
				safetyURL.appendParamToUrl(TAG, tag);

				safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
				safetyURL.appendParamToUrl(BIZ_TAG, publishId);

				String cardId = request.getParameter(CARD_ID);
				// The request's cardId becomes the schema additional tag. Cards of the same
				// publish can therefore keep separate schemas.
				safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, cardId);

				safetyURL.appendParamToUrl(CARD_NAME, encodedCardName);
			} else {
				// 移动轻应用卡片使用轻应用渲染框架进行渲染
				safetyURL = createLappSafetyURL(request,
						ResManager.loadKDString("轻应用卡片-", QING_LAPP_CARDS_ID, QING_WEBACTIONS)
								+ cardName,
						QING_LIGHTAPP_HTML);
				safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
				safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
				safetyURL.appendParamToUrl(BIZ_TAG, publishId);

				// 皮肤使用ierp_blue
				safetyURL.appendParamToUrl(SKIN, IERP_BLUE);

				safetyURL.appendParamToUrl(VIEW, "10");
				safetyURL.appendParamToUrl(CARD_NAME, encodedCardName);
				// Appends the session-based value that the light-app renderer reads. See
				// EncryptAcessTokenURLAppender.
				EncryptAcessTokenURLAppender.appendParamToUrl(safetyURL);
			}
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			// Exceptions that are not AbstractQingException are wrapped in RemoteCallFailException
			// so that an error code can always be read. A failure while redirecting to the error
			// page is only logged.
			Exception error = e;
			ISafetyURL safetyURL = createSafetyURL(request, cardName, QING_CARD_ERROR_HTML);
			if (!(error instanceof AbstractQingException)) {
				error = new RemoteCallFailException(error);
			}
			safetyURL.appendParamToUrl(ERROR_CODE, "" + ((AbstractQingException) error).getErrorCode());
			safetyURL.appendParamToUrl(ERROR_MESSAGE, error.getMessage());
			safetyURL.appendParamToUrl(CARD_NAME, cardName);
			try {
				safetyURL.sendRedirect(response);
			} catch (IOException e1) {
				LogUtil.error(e1.getMessage(), e1);
			}
		}
	}

	/**
	 * Renders a card placed as a control on a form. The control reference id chosen in the request
	 * is resolved to a publish id, form id and control id. The method then checks the license and
	 * the publish info, and redirects to the card page with a card scene and schema tags that tell
	 * desktop, mobile and full-screen mobile apart.
	 */
	public void doDevCtrlCardEntrance(HttpServletRequest request, HttpServletResponse response) throws IOException {

		if (isUpgrading(request, response)) {
			return;
		}
		String cardName = request.getParameter(CTRL_NAME);
		try {
			// Mobile controls skip the replicated login check. Desktop controls run it.
			boolean mobileCtrl = Boolean.parseBoolean(request.getParameter(MOBILE_CTRL));
			if (!mobileCtrl) {
				LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			}
			// 在获取控件渲染信息前 先清理控件Ref列表中已失效的控件引用
			QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE, CLEAR_INVALID_CARD_CTRL_REF);
			String ctrlRefId = request.getParameter(CARD_CTRL_REF);
			// An empty value, "undefined" or "null" means no card source was chosen. The card
			// error page is shown with the unsetCardSource code instead of an exception.
			if (StringUtils.isEmpty(ctrlRefId) || UNDEFINED.equals(ctrlRefId) || NULL.equals(ctrlRefId)) {
				ISafetyURL ctrlSafetyUrl = createSafetyURL(request,
						ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS),
						QING_CARD_ERROR_HTML);
				ctrlSafetyUrl.appendParamToUrl(ERROR_CODE, UNSET_CARD_SOURCE);
				ctrlSafetyUrl.sendRedirect(response);
				return;
			}
			// An unknown reference id, shown by a null or empty map, also ends on the
			// unsetCardSource error page.
			Map<String, String> refInfo = (Map<String, String>) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID,
					QING_SERVICE, GET_REF_INFO_BY_REFID, ctrlRefId);
			if (refInfo == null || refInfo.isEmpty()) {
				ISafetyURL ctrlSafetyUrl = createSafetyURL(request,
						ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS),
						QING_CARD_ERROR_HTML);
				ctrlSafetyUrl.appendParamToUrl(ERROR_CODE, UNSET_CARD_SOURCE);
				ctrlSafetyUrl.sendRedirect(response);
				return;
			}
			// "publishId" here is the same text as PUBLISH_ID. The reference map is keyed by the
			// plain parameter names.
			String publishId = refInfo.get("publishId");
			String ctrlId = refInfo.get(DEV_CTRL_ID);
			String formId = refInfo.get(DEV_FORM_ID);
			checkLicenseForPublish(DEFAULT_APP_ID, publishId);
			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
					GET_RUNTIME_PUBLISH_INFO, publishId);
			ISafetyURL safetyURL = null;
			// The error title uses the request's ctrlName. Unlike doCardEntrance, the success path
			// also keeps that name and does not replace it with the publish name.
			if (resultMap.containsKey(ERROR_CODE)) {
				safetyURL = createSafetyURL(request,
						ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS)
								+ cardName,
						QING_CARD_ERROR_HTML);
				safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
				safetyURL.appendParamToUrl(ERROR_CODE, resultMap.get(ERROR_CODE).toString());
				safetyURL.appendParamToUrl(CARD_NAME, cardName);
				safetyURL.sendRedirect(response);
				return;
			}
			safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析卡片-", QING_ANALYSIS_CARDS_ID, QING_WEBACTIONS)
							+ cardName,
					QING_CARD_HTML);
			String tag = UUID.randomUUID().toString();
			safetyURL.appendParamToUrl(TAG, tag);
			safetyURL.appendParamToUrl(PUBLISH_ID, publishId);

			safetyURL.appendParamToUrl(CARD_NAME, StringUtils.encodeToBase64String(cardName));
			// 表单控件卡片渲染
			safetyURL.appendParamToUrl(CARD_CTRL_REF, ctrlRefId);
			safetyURL.appendParamToUrl(HAS_CUSTOM_SCHEMA, request.getParameter(HAS_CUSTOM_SCHEMA));
			// 控件名称
			safetyURL.appendParamToUrl(CTRL_NAME, request.getParameter(CTRL_NAME));

			// A bizTag sent by the caller takes priority. Only when it is empty is the tag derived
			// from the publish, form and control ids.
			String bizTag = request.getParameter(BIZ_TAG);
			if (StringUtils.isEmpty(bizTag)) {
				bizTag = getCardCtrlSchemaBizTag(publishId, formId, ctrlId, request);
			}
			safetyURL.appendParamToUrl(BIZ_TAG, bizTag);
			// The mobile scene is MOBILE_CTRL_FULLSCREEN when the fullScreen parameter parses as
			// true, and MOBILE_CTRL otherwise. Mobile controls get no schema additional tag or
			// hasMainView.
			if (mobileCtrl) {
				// 移动轻应用控件区分全屏模式
				boolean fullScreen = Boolean.parseBoolean(request.getParameter(FULLSCREEN));
				if (fullScreen) {
					safetyURL.appendParamToUrl(CARD_SCENE, MOBILE_CTRL_FULLSCREEN);
				} else {
					safetyURL.appendParamToUrl(CARD_SCENE, MOBILE_CTRL);
				}
			} else {
				safetyURL.appendParamToUrl(CARD_SCENE, DEV_CTRL);
				// On desktop, a caller-supplied schemaAdditionalTag takes priority over the
				// derived one.
				String schemaAdditionalTag = request.getParameter(SCHEMA_ADDITIONAL_TAG);
				if (StringUtils.isEmpty(schemaAdditionalTag)) {
					schemaAdditionalTag = getCardCtrlSchemaAdditionalTag(formId, ctrlId, request);
				}
				safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, schemaAdditionalTag);
				safetyURL.appendParamToUrl(HAS_MAIN_VIEW, request.getParameter(HAS_MAIN_VIEW));
			}
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			// This catch behaves the same way as the one in doCardEntrance. The title is the
			// ctrlName from the request.
			Exception error = e;
			ISafetyURL safetyURL = createSafetyURL(request, cardName, QING_CARD_ERROR_HTML);
			if (!(error instanceof AbstractQingException)) {
				error = new RemoteCallFailException(error);
			}
			safetyURL.appendParamToUrl(ERROR_CODE, "" + ((AbstractQingException) error).getErrorCode());
			safetyURL.appendParamToUrl(ERROR_MESSAGE, error.getMessage());
			safetyURL.appendParamToUrl(CARD_NAME, cardName);
			try {
				safetyURL.sendRedirect(response);
			} catch (IOException e1) {
				LogUtil.error(e1.getMessage(), e1);
			}
		}
	}

	/**
	 * Both edit entries share one implementation. The only difference is the target page, which
	 * also decides which parameters are forwarded below.
	 */
	public void doEditSquareCardEntrance(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doEditSquareAndAnalysisCardEntrance(request, response, QING_CARD_SQUARE_HTML);
	}

	public void doEditAnalysisCardEntrance(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doEditSquareAndAnalysisCardEntrance(request, response, QING_CARD_ANALYSIS_HTML);
	}

	/**
	 * Opens a published card for editing on the square or analysis page. The publish id is checked
	 * against the license, the login is checked, and the runtime publish info is read with a
	 * permission check. The card info is then loaded, and its theme and flag fields are copied
	 * into the redirect.
	 */
	private void doEditSquareAndAnalysisCardEntrance(HttpServletRequest request, HttpServletResponse response,
			String htmlName) {
		if (isUpgrading(request, response)) {
			return;
		}
		try {

			String publishId = request.getParameter(PUBLISH_ID);

			checkLicenseForPublish(DEFAULT_APP_ID, publishId);

			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			// A null result means the error page has already been written, so the method must
			// return without writing again.
			Map<String, Object> resultMap = getRuntimePublishInfoAndCheckPerm(request, response);
			if (null == resultMap) {
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put(PUBLISH_ID, publishId);
			// The second call replaces resultMap with the card info reply. Its data map supplies
			// every field read below.
			resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE, LOAD_CARD_INFO, params);
			if (resultMap.containsKey(ERROR_CODE)) {
				String errorCode = resultMap.get(ERROR_CODE).toString();
				handlerError(request, response, errorCode, "");
				return;
			}

			Map<String, String> data = (Map<String, String>) resultMap.get(DATA);

			String title = request.getParameter(TITLE);
			ISafetyURL safetyURL = createSafetyURL(request, title, htmlName);

			// A tag passed in by the caller is reused so that the page keeps the same identity.
			// Only a missing tag gets a new random one.
			String tag = request.getParameter(TAG);
			if (tag == null) {
				tag = UUID.randomUUID().toString();
			}
			safetyURL.appendParamToUrl(TAG, tag);

			safetyURL.appendParamToUrl(PUBLISH_ID, publishId);

			String themeId = data.get(THEME_Id);
			String themeName = data.get(THEME_NAME);
			safetyURL.appendParamToUrl(THEME_Id, themeId);
			safetyURL.appendParamToUrl(THEME_NAME, themeName);

			String publishSourceType = data.get(PUBLISH_SOURCE_TYPE);
			safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);

			String haveToCarryData = data.get(HAVE_TO_CARRY_DATA);
			safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);

			String isPreset = data.get(IS_PRESET);
			safetyURL.appendParamToUrl(IS_PRESET, isPreset);

			// 首次从缓存加载，固定为true
			safetyURL.appendParamToUrl(IS_FIRST_FROM_CACHE, "true");
			// In the form-control scene, bizTag and schemaAdditionalTag come straight from the
			// request. In any other scene, bizTag is the publish id and the additional tag is the
			// request's cardId, the same pairing doCardEntrance uses.
			String cardScene = request.getParameter(CARD_SCENE);
			// 根据不同的场景做参数的区分
			if (DEV_CTRL.equals(cardScene)) {
				// 以下参数仅卡片广场页面需要
				if (QING_CARD_SQUARE_HTML.equals(htmlName)) {
					safetyURL.appendParamToUrl(CARD_SCENE, cardScene);
					safetyURL.appendParamToUrl(CARD_CTRL_PAGE_ID, request.getParameter(CARD_CTRL_PAGE_ID));
					safetyURL.appendParamToUrl(HAS_MAIN_VIEW, request.getParameter(HAS_MAIN_VIEW));
				}

				safetyURL.appendParamToUrl(BIZ_TAG, request.getParameter(BIZ_TAG));
				safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, request.getParameter(SCHEMA_ADDITIONAL_TAG));
			} else {
				if (QING_CARD_SQUARE_HTML.equals(htmlName)) {
					String gridContainerPageId = request.getParameter(GRID_CONTAINER_PAGE_ID);
					String gridContainerCardId = request.getParameter(GRID_CONTAINER_CARD_ID);
					safetyURL.appendParamToUrl(GRID_CONTAINER_PAGE_ID, gridContainerPageId);
					safetyURL.appendParamToUrl(GRID_CONTAINER_CARD_ID, gridContainerCardId);
				}
				String cardId = request.getParameter(CARD_ID);
				safetyURL.appendParamToUrl(BIZ_TAG, publishId);
				safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, cardId);
			}
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Builds the schema additional tag for a form-control card. At design time it is "", so no
	 * per-user suffix is applied.
	 */
	private String getCardCtrlSchemaAdditionalTag(String formId, String ctrlId, HttpServletRequest request) {
		if (Boolean.parseBoolean(request.getParameter(DESIGN_TIME))) {
			return "";
		}
		// 无自定义方案时以表单和控件标识作前缀，再拼接租户、账套和用户
		QingIntegratedContext qingContext = new QingIntegratedContext();
		StringBuilder sb = new StringBuilder();
		// Without a custom schema, the form and control ids go into this tag. Example: formId
		// "f1", ctrlId "c1", tenant "t", account "a", user "u" give "_cardctrl_f1_c1_t_a_u". With
		// a custom schema the result is "_t_a_u", because the ids then go into the bizTag instead.
		if (!hasCustomSchema(request)) {
			sb.append("_");
			sb.append(CARD_CTRL);
			sb.append('_');
			sb.append(formId);
			sb.append('_');
			sb.append(ctrlId);
		}
		sb.append("_");
		sb.append(qingContext.getTenantId());
		sb.append('_');
		sb.append(qingContext.getAccountId());
		sb.append('_');
		sb.append(qingContext.getUserId());
		return sb.toString();
	}

	/**
	 * Mirrors the method above. With a custom schema, publish "p1", form "f1" and control "c1"
	 * give "p1_cardctrl_f1_c1". Without one, the bizTag is just "p1". Between the two methods, the
	 * form and control ids therefore appear in exactly one of the two tags.
	 */
	private String getCardCtrlSchemaBizTag(String publishId, String formId, String ctrlId, HttpServletRequest request) {
		String bizTag = publishId;
		if (hasCustomSchema(request)) {
			StringBuilder sb = new StringBuilder();
			sb.append(bizTag);
			sb.append('_');
			sb.append(CARD_CTRL);
			sb.append('_');
			sb.append(formId);
			sb.append('_');
			sb.append(ctrlId);
			bizTag = sb.toString();
		}
		return bizTag;
	}

	/**
	 * Any non-empty value other than "false", "undefined" or "null" counts as true. So "true", "1"
	 * and "yes" all do. A null or empty parameter counts as false.
	 */
	private boolean hasCustomSchema(HttpServletRequest request) {
		String hasCustomSchema = request.getParameter(HAS_CUSTOM_SCHEMA);
		return StringUtils.isNotEmpty(hasCustomSchema) && !FALSE.equals(hasCustomSchema)
				&& !UNDEFINED.equals(hasCustomSchema) && !NULL.equals(hasCustomSchema);
	}

	/**
	 * Opens the square editing page for the card attached to a form control. The form id and
	 * control id resolve to a reference whose publish id drives the license check and the publish
	 * info lookup.
	 */
	public void doEditCardCtrlAPEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			String ctrlId = request.getParameter(DEV_CTRL_ID);
			String formId = request.getParameter(DEV_FORM_ID);

			Map<String, String> refInfos = (Map<String, String>) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID,
					QING_SERVICE, GET_CARD_CTRL_REF_INFO_BY_CTRLID, formId, ctrlId);
			// A missing reference map, or one without a ctrlRefId value, renders the
			// unsetCardSource error instead of throwing.
			if (refInfos == null || StringUtils.isEmpty(refInfos.get(CARD_CTRL_REF))) {
				handlerError(request, response, UNSET_CARD_SOURCE, "");
				return;
			}

			String publishId = refInfos.get(PUBLISH_ID);
			checkLicenseForPublish(DEFAULT_APP_ID, publishId);

			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
					GET_RUNTIME_PUBLISH_INFO, publishId);
			if (resultMap.containsKey(ERROR_CODE)) {
				String errorCode = resultMap.get(ERROR_CODE).toString();
				// The error message is optional in the reply. A missing message becomes "" so that
				// the error page never shows "null".
				Object errorMsg = resultMap.get(ERROR_MESSAGE);
				String errMsg = (errorMsg == null ? "" : errorMsg.toString());
				handlerError(request, response, errorCode, errMsg);
				return;
			}

			// The page title is the stored publish name, read from the data map of the reply
			// above.
			ISafetyURL safetyURL = createSafetyURL(request,
					(String) ((Map<String, Object>) resultMap.get(DATA)).get(PUBLISH_NAME), QING_CARD_SQUARE_HTML);
			String tag = request.getParameter(TAG);
			if (tag == null) {
				tag = UUID.randomUUID().toString();
			}
			safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
			safetyURL.appendParamToUrl(BIZ_TAG, publishId);
			// 首次从缓存加载，固定为true
			safetyURL.appendParamToUrl(IS_FIRST_FROM_CACHE, "true");

			// The tag is appended after the other parameters; a caller-supplied tag is reused in
			// the same way as in the edit card entry.
			safetyURL.appendParamToUrl(TAG, tag);

			safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, request.getParameter(SCHEMA_ADDITIONAL_TAG));
			safetyURL.appendParamToUrl(CARD_CTRL_REF, refInfos.get(CARD_CTRL_REF));
			String cardScene = request.getParameter(CARD_SCENE);
			safetyURL.appendParamToUrl(CARD_SCENE, cardScene);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Opens the analysis view embedded in a business form. The license is checked for the bill
	 * form id and page id, with no control key.
	 */
	public void doQingViewEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			String billFormId = request.getParameter(BILL_FORM_ID);
			String pageId = request.getParameter(PAGE_ID);
			checkLicenseForEmbeded(billFormId, pageId, null);
			ISafetyURL safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析视图-", QING_VIEW_ID, QING_WEBACTIONS) + billFormId,
					QING_EMBEDDED_VIEW_HTML);
			safetyURL.appendParamToUrl(PAGE_ID, pageId);
			// The page id also serves as the tag, so reopening the same page id reuses the same
			// tag value.
			safetyURL.appendParamToUrl(TAG, pageId);
			safetyURL.appendParamToUrl(BIZ_TAG, billFormId);
			safetyURL.appendParamToUrl(FORM_TYPE, QING_VIEW_VALUE);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			// Embedded pages use the closable error handler, not the plain one.
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Opens an embedded analysis control. The license check includes the control key, and the page
	 * title is the localized prefix plus billFormId + "-" + ctrKey.
	 */
	public void doQingControlEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {

			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			String billFormId = request.getParameter(BILL_FORM_ID);
			String schemaAdditionalTag = request.getParameter(SCHEMA_ADDITIONAL_TAG);
			String pageId = request.getParameter(PAGE_ID);
			String ctrKey = request.getParameter(CTR_KEY);
			checkLicenseForEmbeded(billFormId, pageId, ctrKey);
			ISafetyURL safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析控件-", QING_ANALYSIS_CONTROL, QING_WEBACTIONS) + billFormId
							+ "-" + ctrKey,
					QING_EMBEDDED_CTRL_HTML);
			safetyURL.appendParamToUrl(TAG, pageId);
			safetyURL.appendParamToUrl(PAGE_ID, pageId);
			safetyURL.appendParamToUrl(BIZ_TAG, billFormId);
			safetyURL.appendParamToUrl(SCHEMA_ADDITIONAL_TAG, schemaAdditionalTag);
			safetyURL.appendParamToUrl(FORM_TYPE, QING_VIEW_VALUE);
			safetyURL.appendParamToUrl(CTR_KEY, ctrKey);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Opens the theme management home page after the general license and login checks. The
	 * "default" parameter is passed on unchanged.
	 */
	public void doThemeManageEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			checkLicense();
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			String defaultThemeGroupName = request.getParameter(DEFAULT);

			ISafetyURL safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析应用首页", QING_HOME_PAGE_ID, QING_WEBACTIONS),
					QING_THEME_MANAGE_HTML);
			safetyURL.appendParamToUrl(DEFAULT, defaultThemeGroupName);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Opens data modeling for a theme only after the service's theme permission check returns no
	 * error code.
	 */
	public void doDataModelingEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {

			checkLicense();
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			// This entry reads the parameter named "themeID" (THEME_ID). The square, analysis and
			// dashboard entries use "themeId" instead, and the outgoing URL keeps the "themeID"
			// name.
			String themeId = request.getParameter(THEME_ID);
			byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
					CHECK_THEME_PERMISSION, themeId);
			String res = new String(result, Charset.forName(UTF_8));
			Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
			if (resultMap.containsKey(ERROR_CODE)) {
				ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
				handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()),
						responseErrorWrap.getErrorMessage());
			} else {
				String title = request.getParameter(TITLE);
				ISafetyURL safetyURL = createSafetyURL(request, title, QING_DATA_MODELING_HTML);
				String themeID = request.getParameter(THEME_ID);
				String isPreset = request.getParameter(IS_PRESET);
				safetyURL.appendParamToUrl(THEME_ID, themeID);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
				safetyURL.sendRedirect(response);
			}
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	public void doThemeAnalysisEntrance(HttpServletRequest request, HttpServletResponse response) {
		doThemeSquareAndAnalysisEntrance(request, response, QING_THEME_ANALYSIS_HTML);
	}

	public void doThemeSquareEntrance(HttpServletRequest request, HttpServletResponse response) {
		doThemeSquareAndAnalysisEntrance(request, response, QING_THEME_SQUARE_HTML);
	}

	/**
	 * Shared body of the theme square and analysis entries. It checks the theme permission and
	 * redirects with a fresh tag, the theme id used both as themeId and as bizTag, and the
	 * themeName and isPreset values from the request.
	 */
	private void doThemeSquareAndAnalysisEntrance(HttpServletRequest request, HttpServletResponse response,
			String htmlName) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			checkLicense();
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			String themeId = request.getParameter("themeId");
			byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
					CHECK_THEME_PERMISSION, themeId);
			String res = new String(result, Charset.forName(UTF_8));
			Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
			if (resultMap.containsKey(ERROR_CODE)) {
				ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
				handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()),
						responseErrorWrap.getErrorMessage());
			} else {
				String title = request.getParameter(TITLE);
				ISafetyURL safetyURL = createSafetyURL(request, title, htmlName);
				String tag = UUID.randomUUID().toString();
				String themeName = request.getParameter(THEME_NAME);
				String isPreset = request.getParameter(IS_PRESET);
				safetyURL.appendParamToUrl(TAG, tag);
				safetyURL.appendParamToUrl(THEME_Id, themeId);
				safetyURL.appendParamToUrl(BIZ_TAG, themeId);
				safetyURL.appendParamToUrl(THEME_NAME, themeName);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
				safetyURL.sendRedirect(response);
			}
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Opens a dashboard. The dashboard id is sent to the same theme permission check the theme
	 * entries use, and passed on as dsbId together with isPreset.
	 */
	public void doDashboardEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}

		String dsbId = request.getParameter(DASHBOARD_ID);
		String isPreset = request.getParameter(IS_PRESET);
		try {
			checkLicense();
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
					CHECK_THEME_PERMISSION, dsbId);
			String res = new String(result, Charset.forName(UTF_8));
			Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
			if (resultMap.containsKey(ERROR_CODE)) {
				ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
				handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()),
						responseErrorWrap.getErrorMessage());
			} else {
				String title = request.getParameter(TITLE);
				ISafetyURL safetyURL = createSafetyURL(request, title, QING_THEME_DASHBOARD_HTML);
				safetyURL.appendParamToUrl(DASHBOARD_ID, dsbId);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
				safetyURL.sendRedirect(response);
			}

		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Opens the analysis center with the localized title. Only the upgrade and login checks run;
	 * there is no license check on this path.
	 */
	public void doAnalysisCenterEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			ISafetyURL safetyURL = createSafetyURL(request,
					ResManager.loadKDString("轻分析中心", QING_ANALYSIS_CENTER_ID, QING_WEBACTIONS),
					QING_ANALYSISCENTER_HTML);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Resolves the app id so that published report content is checked against its own app's
	 * license. Unlike the email entry, the replicated login check then runs.
	 */
	public void doPublishEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			String publishId = request.getParameter(PUBLISH_ID);
			String appId = this.getCurrentAppId(request.getParameter(APP_ID));
			checkLicenseForPublish(appId, publishId);
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			sendRedirectToPublishEntrance(request, response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * The email variant checks the license against the default app only, and it skips the
	 * replicated login check before the shared redirect logic.
	 */
	public void doPublishedEmailEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			String publishId = request.getParameter(PUBLISH_ID);

			checkLicenseForPublish(DEFAULT_APP_ID, publishId);
			sendRedirectToPublishEntrance(request, response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Chooses the page for a published item from its target type and source type. Every key read
	 * with toString must be present in the reply, including tagId, even on branches that do not
	 * use it. A null permission result means the error page was already written.
	 */
	private void sendRedirectToPublishEntrance(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map<String, Object> resultMap = getRuntimePublishInfoAndCheckPerm(request, response);
		if (null != resultMap) {
			String publishId = request.getParameter(PUBLISH_ID);

			Map<String, Object> data = (Map<String, Object>) resultMap.get(DATA);
			ISafetyURL safetyURL = null;
			String publishName = data.get(PUBLISH_NAME).toString();
			String publishSourceType = data.get(PUBLISH_SOURCE_TYPE).toString();
			String publishTargetType = data.get(PUBLISH_TARGET_TYPE).toString();
			String haveToCarryData = data.get(HAVE_TO_CARRY_DATA).toString();
			String isPreset = data.get(IS_PRESET).toString();
			String tagId = data.get(TAG_ID).toString();
			// Target type "6" is handled on its own: subject and bill go to the email analysis
			// page, and dashboards go to the dashboard page. Both forward isAnonymousView but not
			// isPreset.
			if ("6".equals(publishTargetType)) {
				String isAnonymousView = data.get(IS_ANONYMOUS_VIEW).toString();
				if (SUBJECT.equals(publishSourceType) || BILL.equals(publishSourceType)) {
					safetyURL = createSafetyURL(request, publishName, QING_PUBLISH_EMAIL_ANALYSIS_HTML);
					safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
					safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
					safetyURL.appendParamToUrl(BIZ_TAG, publishId);
					safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);
					safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);
					safetyURL.appendParamToUrl(IS_ANONYMOUS_VIEW, isAnonymousView);
				} else if (DASHBOARD.equals(publishSourceType)) {
					safetyURL = createSafetyURL(request, publishName, QING_PUBLISH_DASHBOARD_HTML);
					safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
					safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);
					safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);
					safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);
					safetyURL.appendParamToUrl(IS_ANONYMOUS_VIEW, isAnonymousView);
				}
			} else if (DASHBOARD.equals(publishSourceType)) {
				safetyURL = createSafetyURL(request, publishName, QING_PUBLISH_DASHBOARD_HTML);
				safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
				safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);
				safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
			} else if (SUBJECT.equals(publishSourceType) || BILL.equals(publishSourceType)) {
				safetyURL = createSafetyURL(request, publishName, QING_PUBLISH_ANALYSIS_HTML);
				safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
				safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
				safetyURL.appendParamToUrl(BIZ_TAG, publishId);
				safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);
				safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);
				safetyURL.appendParamToUrl(IS_PRESET, isPreset);
				safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);
			} else if (EXTREPORT.equals(publishSourceType)) {
				// Reports use the stored tagId as the report id. opendExtReport writes its own
				// redirect or error, so safetyURL stays null on this branch.
				opendExtReport(request, response, publishId, tagId, publishName, publishTargetType);
			}
			// Source types that match no branch leave safetyURL null, and no redirect is sent.
			if (safetyURL != null) {
				safetyURL.sendRedirect(response);
			}
		}
	}

	/***
	 * 打开轻报表文件
	 */
	public void doExtreportEntrance(HttpServletRequest request, HttpServletResponse response) {

		// Unlike most entries, this one has no upgrade check. Errors go to the card-style error
		// page flagged as a report shown inside a dashboard.
		String publishId = request.getParameter(PUBLISH_ID);
		String extReportId = request.getParameter(EXTREPORT_ID);
		String extReportName = request.getParameter(EXTREPORT_NAME);

		try {
			String publishTargetType = request.getParameter(PUBLISH_TARGET_TYPE);
			// 已发布的轻报表
			if (null != publishTargetType) {

				String appId = this.getCurrentAppId(request.getParameter(APP_ID));

				checkLicenseForPublish(appId, publishId);

				// The replicated login check runs only when exhibitionScene is present and does
				// not contain "mobile". A missing scene skips it.
				if (request.getParameter(EXHIBITION_SCENE) != null
						&& !request.getParameter(EXHIBITION_SCENE).contains("mobile")) {
					LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
				}
				byte[] result = (byte[]) QingMServiceDispatcher.dispatch(appId, QING_SERVICE,
						GET_RUNTIME_PUBLISH_INFO, publishId);

				String res = new String(result, Charset.forName(UTF_8));
				Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
				ISafetyURL safetyURL = null;
				if (resultMap.containsKey(ERROR_CODE)) {
					handlerDsbExtreportCardError(request, response, extReportName,
							resultMap.get(ERROR_CODE).toString(), "");
					return;
				}
				Map<String, Object> data = (Map<String, Object>) resultMap.get(DATA);
				// The request's extReportId is overwritten by the tagId stored on the publish
				// info.
				extReportId = data.get(TAG_ID).toString();
			} else {
				this.checkQingReportLicense();
			}
			opendExtReport(request, response, publishId, extReportId, extReportName, publishTargetType);
		} catch (Exception e) {
			// The same wrapping as the card entries: non-Qing exceptions become
			// RemoteCallFailException so that a numeric error code exists.
			Exception error = e;
			if (!(error instanceof AbstractQingException)) {
				error = new RemoteCallFailException(error);
			}

			handlerDsbExtreportCardError(request, response, extReportName,
					"" + ((AbstractQingException) error).getErrorCode(), error.getMessage());

		}
	}

	/***
	 * 打开轻报表
	 */
	private void opendExtReport(HttpServletRequest request, HttpServletResponse response, String publishId,
			String extReportId, String extReportName, String publishTargetType) {
		// 先在后台初始化轻报表，出错时直接显示错误信息
		Map<String, String> parameters = new HashMap<String, String>();
		// Initializes the report on the report app before redirecting, so that initialization
		// errors show before the page loads. isHyperlink is normalized to "true" or "false", and
		// only a parameter that parses as true gives "true".
		boolean isHyperlink = Boolean.parseBoolean(request.getParameter(IS_HYPER_LINK));
		String paramCacheId = request.getParameter(PARAM_CACHE_ID);
		parameters.put(EXTREPORT_ID, extReportId);
		parameters.put(IS_HYPER_LINK, isHyperlink ? TRUE : FALSE);
		parameters.put(PARAM_CACHE_ID, paramCacheId);
		try {
			QingContext qingContext = new QingIntegratedContext();
			// The call is synchronous and is addressed to the report app's runtime path. An empty
			// or null reply is treated as success.
			byte[] data = (byte[]) QingWebRequestDispatcher.synDispatcher(qingContext, QING_REPORT_APPID,
					"/qing_rpt/runtime.do", INIT_EXTREPORT_METHOD, new Object[] { parameters });
			if (data != null && data.length > 0) {
				String res = new String(data, StandardCharsets.UTF_8);
				Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
				Object errCodeObj = resultMap.get(ERROR_CODE);
				// Only an error code that decodes as a Double counts as a failure. It is cut to
				// its integer part, so 5001.0 gives "5001".
				if (errCodeObj instanceof Double) {
					String errorCode = String.valueOf(((Double) errCodeObj).intValue());
					Object errorMsg = resultMap.get(ERROR_MESSAGE);
					// A scene containing "dsb" gets the card-style error page. Otherwise the plain
					// error page is used, with or without a message depending on whether one came
					// back.
					if (request.getParameter(EXHIBITION_SCENE) != null
							&& request.getParameter(EXHIBITION_SCENE).contains("dsb")) {
						handlerDsbExtreportCardError(request, response, extReportName, errorCode,
								errorMsg == null ? "" : String.valueOf(errorMsg));
					} else {
						if (errorMsg != null) {
							handlerError(request, response, errorCode, String.valueOf(errorMsg));
						} else {
							handlerError(request, response, errorCode);
						}
					}
					return;
				}
			}
			// The redirect always targets the card variant of the runtime page and forces appID to
			// "qing_rpt". The page then resolves the report app, whatever the request carried.
			ISafetyURL safetyURL = createSafetyURL(request, extReportName, EXTREPORT_RUNTIME_HTML_CARD);
			safetyURL.appendParamToUrl(EXHIBITION_SCENE, request.getParameter(EXHIBITION_SCENE));
			safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
			safetyURL.appendParamToUrl(EXTREPORT_ID, extReportId);
			safetyURL.appendParamToUrl(PARAM_CACHE_ID, paramCacheId);
			safetyURL.appendParamToUrl(APP_ID, QING_REPORT_APPID);
			safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);
			safetyURL.appendParamToUrl(IS_HYPER_LINK, isHyperlink ? TRUE : FALSE);
			safetyURL.appendParamToUrl(HYPER_LINK_LEVEL, request.getParameter(HYPER_LINK_LEVEL));
			safetyURL.appendParamToUrl(HAS_SCHEME_EDIT_PERM, request.getParameter(HAS_SCHEME_EDIT_PERM));
			safetyURL.appendParamToUrl(DSB_INFO, request.getParameter(DSB_INFO));
			safetyURL.sendRedirect(response);
		} catch (Throwable e) {
			// Throwable is caught here, not just Exception, so even errors thrown by the
			// dispatcher end on the error page.
			handlerException(request, response, e);
		}
	}

	/**
	 * Stores report parameter values on the report app and returns the cache id from the reply's
	 * data field. Blank input makes no remote call and returns null. A numeric error code in the
	 * reply is thrown as AbstractQingException with the reply's message.
	 */
	private String cacheParamValues(QingContext qingContext, String paramValues) throws Exception {

		Map<String, String> parameters = new HashMap<String, String>(1);
		String paramCacheId = null;
		if (StringUtils.isNotBlank(paramValues)) {
			parameters.put(PARAM_VALUES, paramValues);
			byte[] data = (byte[]) QingWebRequestDispatcher.synDispatcher(qingContext, QING_REPORT_APPID,
					"/qing_rpt/runtime.do", CACHE_PARAM_VALUES, new Object[] { parameters });
			if (data != null && data.length > 0) {
				Map<String, String> resultMap = JsonUtil.decodeFromString(new String(data, StandardCharsets.UTF_8),
						Map.class);
				Object errCodeObj = resultMap.get(ERROR_CODE);
				if (errCodeObj instanceof Double) {
					int errorCode = ((Double) errCodeObj).intValue();
					String errorMsg = resultMap.get(ERROR_MESSAGE);
					throw new AbstractQingException(errorMsg, errorCode);
				}
				paramCacheId = resultMap.get(DATA);
			}
		}
		return paramCacheId;
	}

	/*** 发布内容编辑部分 **/
	public void doPublishContentEditEntrance(HttpServletRequest request, HttpServletResponse response) {

		// Only the upgrade check runs here. The license and login checks happen inside the helper,
		// so their exceptions reach the catch below.
		if (isUpgrading(request, response)) {
			return;
		}
		try {
			sendRedirectToPublishContentEditEntrance(request, response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * 运行方案编辑
	 */
	private void sendRedirectToPublishContentEditEntrance(HttpServletRequest request, HttpServletResponse response)
			throws IOException, AbstractQingException {

		// Opens the page for editing a published item's run schema. It checks the license for the
		// publish id and the login, then reads the edit-schema info, whose schemaId serves both as
		// the bizTag and as the schemaId parameter.
		final String publishId = request.getParameter(PUBLISH_ID);
		checkLicenseForPublish(DEFAULT_APP_ID, publishId);

		LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
		byte[] result = (byte[]) QingMServiceDispatcher.dispatch(DEFAULT_APP_ID, QING_SERVICE,
				GET_PUBLISH_INFO_FOR_EDIT_SCHEMA_METHOD, publishId);
		String res = new String(result, Charset.forName(UTF_8));
		Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
		if (resultMap.containsKey(ERROR_CODE)) {
			ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
			handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()),
					responseErrorWrap.getErrorMessage());
			return;
		}
		Map<String, String> publishInfo = (Map<String, String>) resultMap.get(DATA);
		String schemaId = publishInfo.get(SCHEMA_ID);

		String title = request.getParameter(TITLE);
		ISafetyURL safetyURL = createSafetyURL(request, title, QING_PUBLISH_EDITCONTENT_HTML);
		safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
		safetyURL.appendParamToUrl(PUBLISH_ID, publishId);
		safetyURL.appendParamToUrl(BIZ_TAG, schemaId);
		safetyURL.appendParamToUrl(SCHEMA_ID, schemaId);
		safetyURL.appendParamToUrl(SCHEMA_TYPE, publishInfo.get(SCHEMA_TYPE));
		safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishInfo.get(PUBLISH_SOURCE_TYPE));
		safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishInfo.get(PUBLISH_TARGET_TYPE));
		safetyURL.appendParamToUrl(FROM_PAGE_ID, request.getParameter(FROM_PAGE_ID));
		safetyURL.appendParamToUrl(LAPP_ID, request.getParameter(LAPP_ID));
		safetyURL.appendParamToUrl(SUBSCRIBE_KEY, request.getParameter(SUBSCRIBE_KEY));
		// The caller's currentPageClientId is forwarded under the name fromPageClientId, so the
		// edit page can refer back to the page that opened it.
		safetyURL.appendParamToUrl(FROM_PAGE_CLIENT_ID, request.getParameter(CURRENT_PAGE_CLIENT_ID));
		safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, publishInfo.get(HAVE_TO_CARRY_DATA));
		safetyURL.sendRedirect(response);
	}

	/*** 用户定时推送编辑部分 **/
	public void doTimedPushContentEditEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			// The license check is made per push target and config id before the login check. The
			// helper then verifies ownership of the push configuration.
			String pushTarget = request.getParameter(PUSH_TARGET);
			String configId = request.getParameter(CONFIG_ID);
			checkLicenseForPush(pushTarget, configId);
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			sendRedirectToTimedPushContentEditEntrance(request, response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Opens the content edit page for a timed push. A light-app or email target must pass its
	 * ownership check first, and the numeric schemaType codes are turned into the names the page
	 * expects.
	 */
	private void sendRedirectToTimedPushContentEditEntrance(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String pushTarget = request.getParameter(PUSH_TARGET);
		String configId = request.getParameter(CONFIG_ID);
		String title = request.getParameter(TITLE);
		ISafetyURL safetyURL = createSafetyURL(request, title, QING_PUBLISH_EDITCONTENT_HTML);
		safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
		// An errorCode already present in the request ends the flow on the error page. The URL
		// built above is then discarded.
		String error = request.getParameter(ERROR_CODE);
		if (!StringUtils.isBlank(error)) {
			handlerError(request, response, error, "");
			return;
		}

		String schemaType = request.getParameter(SCHEMA_TYPE);
		// For light-app pushes the mapping is "0" to longer, "1" to square and "2" to dashboard;
		// any other code passes through unchanged. A false ownership result renders noPermission.
		if (pushTarget.equals(LAPP)) {
			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
					CHECK_LAPP_PUSH_OWNERSHIP_METHOD, configId);
			if (resultMap.containsKey(ERROR_CODE)) {
				handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
				return;
			}
			Boolean haveAuthority = (Boolean) resultMap.get(DATA);
			if (!haveAuthority) {
				handlerError(request, response, NO_PERMISSION, "");
				return;
			}
			safetyURL.appendParamToUrl(MANAGE_TYPE, LAPP_TIMED_PUSH);
			safetyURL.appendParamToUrl(PUSH_TARGET_TYPE, request.getParameter(PUSH_TARGET_TYPE));
			if ("0".equals(schemaType)) {
				schemaType = LONGER;
			} else if ("1".equals(schemaType)) {
				schemaType = SQUARE;
			} else if ("2".equals(schemaType)) {
				schemaType = DASHBOARD;
			}
		} else if (pushTarget.equals(EMAIL)) {
			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
					CHECK_EMAIL_PUSH_OWNERSHIP_METHOD, configId);
			if (resultMap.containsKey(ERROR_CODE)) {
				handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
				return;
			}
			Boolean haveAuthority = (Boolean) resultMap.get(DATA);
			if (!haveAuthority) {
				handlerError(request, response, NO_PERMISSION, "");
				return;
			}
			safetyURL.appendParamToUrl(MANAGE_TYPE, EMAIL_TIMED_PUSH);

			String publishSourceType = request.getParameter(PUBLISH_SOURCE_TYPE);
			safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);
			// For email pushes, a dashboard source always gives the dashboard schema, whatever the
			// code. Otherwise only "0" is mapped, to longer, and "1" or "2" pass through as
			// digits.
			if (publishSourceType.equals(DASHBOARD)) {
				schemaType = DASHBOARD;
			} else if ("0".equals(schemaType)) {
				schemaType = LONGER;
			}
		}
		// For targets other than light app and email, no ownership call is made. The request's
		// schemaType is appended as it came.
		safetyURL.appendParamToUrl(SCHEMA_TYPE, schemaType);
		safetyURL.appendParamToUrl(CONFIG_ID, configId);
		safetyURL.sendRedirect(response);
	}

	/**
	 * Opens one analysis referenced inside a published dashboard. The dashboard publish is checked
	 * first, and then the service resolves the "ref" parameter to the referenced item's ids and
	 * flags.
	 */
	public void doPublishedDashboardAnalysisEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			String dsbPublishId = request.getParameter(PUBLISH_ID);
			checkLicenseForPublish(DEFAULT_APP_ID, dsbPublishId);
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());

			// The permission check reads the same publishId parameter as dsbPublishId. A null
			// result means the error page was already written.
			Map<String, Object> resultMap = getRuntimePublishInfoAndCheckPerm(request, response);
			if (null == resultMap) {
				return;
			}

			String ref = request.getParameter(REFERENCE);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(PUBLISH_ID, dsbPublishId);
			params.put(REFERENCE, ref);
			resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE, GET_PUBLISH_DSB_REF_INFO_METHOD,
					params);
			if (resultMap.containsKey(ERROR_CODE)) {
				String errorCode = resultMap.get(ERROR_CODE).toString();
				Object errorMsg = resultMap.get(ERROR_MESSAGE);
				String errorMessage = (errorMsg == null ? "" : errorMsg.toString());
				handlerError(request, response, errorCode, errorMessage);
				return;
			}
			Map<String, String> data = (Map<String, String>) resultMap.get(DATA);

			String title = request.getParameter(TITLE);
			ISafetyURL safetyURL = createSafetyURL(request, title, QING_PUBLISH_DASHBOARD_ANALYSIS_HTML);
			String tag = request.getParameter(TAG);
			if (tag == null) {
				tag = UUID.randomUUID().toString();
			}

			// The reference's uid is forwarded as refUid, and its refPK becomes schemaTag. The
			// schema used is therefore keyed to this reference, not to the dashboard.
			String refUid = data.get(REFERENCE_UUID);
			safetyURL.appendParamToUrl(TAG, tag);
			safetyURL.appendParamToUrl(DSB_PUBLISH_ID, dsbPublishId);
			safetyURL.appendParamToUrl(REFERENCE, ref);
			safetyURL.appendParamToUrl(REFERENCE_UUID, refUid);

			String schemaTag = data.get(REF_PK);
			safetyURL.appendParamToUrl(SCHEMA_TAG, schemaTag);

			String themeId = data.get(THEME_Id);
			String themeName = data.get(THEME_NAME);
			safetyURL.appendParamToUrl(THEME_Id, themeId);
			safetyURL.appendParamToUrl(THEME_NAME, themeName);

			String bizTag = data.get(BIZ_TAG);
			safetyURL.appendParamToUrl(BIZ_TAG, bizTag);

			String publishSourceType = data.get(PUBLISH_SOURCE_TYPE);
			safetyURL.appendParamToUrl(PUBLISH_SOURCE_TYPE, publishSourceType);

			String haveToCarryData = data.get(HAVE_TO_CARRY_DATA);
			safetyURL.appendParamToUrl(HAVE_TO_CARRY_DATA, haveToCarryData);

			String isPreset = data.get(IS_PRESET);
			safetyURL.appendParamToUrl(IS_PRESET, isPreset);

			String publishTargetType = data.get(PUBLISH_TARGET_TYPE);
			safetyURL.appendParamToUrl(PUBLISH_TARGET_TYPE, publishTargetType);

			// Two publish ids are forwarded: dsbPublishId is the dashboard from the request, and
			// publishId is the referenced item from the service reply.
			String publishId = data.get(PUBLISH_ID);
			safetyURL.appendParamToUrl(PUBLISH_ID, publishId);

			safetyURL.sendRedirect(response);
		}

		catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Opens the map library. The map permission check runs first and outside the try block. The
	 * license and login checks follow only when the permission data is true.
	 */
	public void doMapManageEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}

		Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
				CHECK_MAP_PERMISSION);
		if (resultMap.containsKey(ERROR_CODE)) {
			handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return;
		}
		Boolean haveAuthority = (Boolean) resultMap.get(DATA);
		if (!haveAuthority) {
			handlerError(request, response, NO_PERMISSION, "");
		} else {
			try {
				checkLicense();
				LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
				ISafetyURL safetyURL = createSafetyURL(request, ResManager.loadKDString("地图库首页",
						MAP_HOME_PAGE_ID, QING_WEBACTIONS), QING_MAP_MANAGE_HTML);
				safetyURL.sendRedirect(response);
			} catch (Exception e) {
				handlerExceptionForClosable(request, response, e);
			}
		}

	}

	/**
	 * Opens the map designer for the given mapId and isUser flag after the license and login
	 * checks. There is no map permission check on this path.
	 */
	public void doMapDesignerEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		String mapId = request.getParameter(MAP_ID);
		String isUser = request.getParameter(IS_USER);

		try {
			checkLicense();
			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			String title = request.getParameter(TITLE);
			ISafetyURL safetyURL = createSafetyURL(request, title, QING_MAP_DESIGNER_HTML);
			safetyURL.appendParamToUrl(MAP_ID, mapId);
			safetyURL.appendParamToUrl(IS_USER, isUser);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Runs the import of the named template file on the service side before redirecting. The tag
	 * and scene type of the page come from the import result, not from the request.
	 */
	public void doImportQHFEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}

		try {
			checkLicense();

			String fileName = request.getParameter(FILE_NAME);
			Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE, DO_IMPORT,
					fileName);
			if (resultMap.containsKey(ERROR_CODE)) {
				String errorCode = resultMap.get(ERROR_CODE).toString();
				// String.valueOf is used here, so a missing message reaches handlerError as the
				// text "null".
				String errorMessage = String.valueOf(resultMap.get(ERROR_MESSAGE));
				handlerError(request, response, errorCode, errorMessage);
			} else {
				Map<String, String> dataMap = (Map<String, String>) resultMap.get(DATA);
				ISafetyURL safetyURL = createSafetyURL(request,
						ResManager.loadKDString("全信息模板导入", IMPORT_QHF_ID, QING_WEBACTIONS),
						QING_QHF_HTML);
				safetyURL.appendParamToUrl(TAG, dataMap.get(TAG));
				safetyURL.appendParamToUrl(SCENE_TYPE, dataMap.get(SCENE_TYPE));
				safetyURL.sendRedirect(response);
			}
		} catch (Exception e) {
			handlerException(request, response, e);
		}

	}

	/**
	 * Opens the template data-modeling page after the license check. There is no replicated login
	 * check on this path.
	 */
	public void doExhibitionQHFDmEntrance(HttpServletRequest request, HttpServletResponse response) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			checkLicense();
			sendRedirectToQHFDm(request, response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Opens a published dashboard analysis for a template. The tag, dashboardUniqueId and ref
	 * parameters are copied from the request without any service call.
	 */
	public void doExhibitionQHFPublishedDsbAnalysisEntrance(HttpServletRequest request, HttpServletResponse response) {
		if (isUpgrading(request, response)) {
			return;
		}
		try {
			checkLicense();
			String tag = request.getParameter(TAG);
			String dashboardUniqueId = request.getParameter(DASHBOARD_UNIQUE_ID);
			String ref = request.getParameter(REFERENCE);

			String title = request.getParameter(TITLE);
			ISafetyURL safetyURL = createSafetyURL(request, title, QING_QHF_PUBLISHED_DSB_ANALYSIS_HTML);
			safetyURL.appendParamToUrl(TAG, tag);
			safetyURL.appendParamToUrl(DASHBOARD_UNIQUE_ID, dashboardUniqueId);
			safetyURL.appendParamToUrl(REFERENCE, ref);
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerException(request, response, e);
		}
	}

	/**
	 * Permission is checked before doCommonEntrance, so the upgrade check inside that method runs
	 * only after the service has granted access.
	 */
	public void doManagementHandOverEntrance(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
				CHECK_HANDOVER_MANAGE_PERMISSION_METHOD);
		if (resultMap.containsKey(ERROR_CODE)) {
			handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return;
		}
		Boolean haveAuthority = (Boolean) resultMap.get(DATA);
		if (!haveAuthority) {
			handlerError(request, response, NO_PERMISSION, "");
		} else {
			doCommonEntrance(request, response, QING_MANAGEMENT_HAND_OVER_HTML);
		}
	}

	/**
	 * 全信息模板跳转
	 */
	private void sendRedirectToQHFDm(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Copies the tag and title from the request into a redirect to the data-modeling page for
		// the template.
		String tag = request.getParameter(TAG);
		String title = request.getParameter(TITLE);
		ISafetyURL safetyURL = createSafetyURL(request, title, QING_QHF_DM_HTML);
		safetyURL.appendParamToUrl(TAG, tag);
		safetyURL.sendRedirect(response);
	}

	/**
	 * Logs the failure and redirects to the error page on the light-app base path. The error code
	 * and message travel as query parameters.
	 */
	private final void handlerLappException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		Throwable error = e;
		LogUtil.error(error.getMessage(), error);
		try {
			String errorURL = getQingErrorUrl();

			ISafetyURL safetyURL = createLappSafetyURL(request,
					ResManager.loadKDString("错误界面", ERROR_PAGE_ID, QING_WEBACTIONS), errorURL);
			// Non-Qing throwables are wrapped in IntegratedRuntimeException so that getErrorCode
			// is always available.
			if (!(error instanceof AbstractQingException)) {
				error = new IntegratedRuntimeException(error);
			}
			safetyURL.appendParamToUrl(ERROR_CODE, "" + ((AbstractQingException) error).getErrorCode());
			safetyURL.appendParamToUrl(ERROR_MESSAGE, error.getMessage());
			safetyURL.sendRedirect(response);
		} catch (IOException e1) {
			LogUtil.error(e1.getMessage(), e1);
		}

	}

	/**
	 * Fetches the runtime publish info for the request's publishId under the resolved app id. On
	 * an error reply it writes the error page itself and returns null, so callers must return
	 * without touching the response. On success it returns the full decoded reply, with the
	 * publish fields under "data".
	 */
	private final Map<String, Object> getRuntimePublishInfoAndCheckPerm(HttpServletRequest request,
			HttpServletResponse response) {
		String publishId = request.getParameter(PUBLISH_ID);
		String appId = request.getParameter(APP_ID);
		if (appId == null || !QING_REPORT_APPID.equals(appId)) {
			appId = DEFAULT_APP_ID;
		}
		byte[] result = (byte[]) QingMServiceDispatcher.dispatch(appId, QING_SERVICE,
				GET_RUNTIME_PUBLISH_INFO, publishId);
		String res = new String(result, Charset.forName(UTF_8));
		Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
		if (resultMap.containsKey(ERROR_CODE)) {
			ResponseErrorWrap responseErrorWrap = JsonUtil.decodeFromString(res, ResponseErrorWrap.class);
			handlerError(request, response, String.valueOf(responseErrorWrap.getErrorCode()),
					responseErrorWrap.getErrorMessage());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Uses the light-app base path from the qing.lightapp.publishurl system property. Every other
	 * redirect in this class uses the default base path.
	 */
	protected final ISafetyURL createLappSafetyURL(HttpServletRequest request, String title, String targetURL) {
		String path = System.getProperty("qing.lightapp.publishurl");
		return createSafetyURL(request, title, targetURL, path);
	}

	/**
	 * Decodes the service reply and normalizes errorCode. A Double value becomes its integer text,
	 * for example 1001.0 becomes "1001", so callers can pass resultMap.get(ERROR_CODE).toString()
	 * straight to the error page. Error codes of any other type are left as they are.
	 */
	private static Map<String, Object> handlerQingMServiceDispatcher(String appID, String serviceName,
			String methodName, Object... paras) {
		byte[] result = (byte[]) QingMServiceDispatcher.dispatch(appID, serviceName, methodName, paras);
		String res = new String(result, Charset.forName(UTF_8));
		Map<String, Object> resultMap = JsonUtil.decodeFromString(res, Map.class);
		Object errCodeObj = resultMap.get(ERROR_CODE);
		if (errCodeObj instanceof Double) {
			String errorCode = String.valueOf(((Double) errCodeObj).intValue());
			resultMap.put(ERROR_CODE, errorCode);
		}
		return resultMap;
	}

	/**
	 * Adds the light-app session parameter to a URL. The logged UnsupportedEncodingException can
	 * only come from encoding with the named charset.
	 */
	private static class EncryptAcessTokenURLAppender {
		public static void appendParamToUrl(ISafetyURL baseURL) {
			try {
				String accessToken = RequestContext.get().getGlobalSessionId();
				// The value is the global session id, then "~~", then the current epoch
				// milliseconds; the whole text is Base64-encoded and appended under the parameter
				// name "kdedcba".
				String value = accessToken + "~~" + System.currentTimeMillis();
				Base64.Encoder encoder = Base64.getEncoder();
				String encodeValue = encoder.encodeToString(value.getBytes(UTF_8));
				baseURL.appendParamToUrl("kdedcba", encodeValue);
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Access to the macro designer depends on a permission check with no arguments. An error code
	 * or a false result ends on the error page before any license check.
	 */
	public void doMacroDesignerEntrance(HttpServletRequest request, HttpServletResponse response) {

		Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
				CHECK_MACRO_PERMISSION_METHOD);
		if (resultMap.containsKey(ERROR_CODE)) {
			handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return;
		}
		Boolean haveAuthority = (Boolean) resultMap.get(DATA);
		if (!haveAuthority) {
			handlerError(request, response, NO_PERMISSION, "");
		} else {
			doCommonEntrance(request, response, QING_MACRO_DESIGNER_HTML);
		}
	}

	/**
	 * The request's appID is sent as-is to the permission check, but the check itself is always
	 * addressed to the default app.
	 */
	public void doDBManageEntrance(HttpServletRequest request, HttpServletResponse response) {

		String appId = request.getParameter(APP_ID);
		Map<String, Object> resultMap = handlerQingMServiceDispatcher(DEFAULT_APP_ID, QING_SERVICE,
				CHECK_DBMANAGE_PERMISSION_METHOD, appId);
		if (resultMap.containsKey(ERROR_CODE)) {
			handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return;
		}
		Boolean haveAuthority = (Boolean) resultMap.get(DATA);
		if (!haveAuthority) {
			handlerError(request, response, NO_PERMISSION, "");
		} else {
			doCommonEntrance(request, response, QING_DB_MANAGE_HTML);
		}
	}

	/**
	 * Shared tail for the permission-gated pages. A request with appID "qing_rpt" is checked
	 * against the report license, any other request against the general license. Login is checked
	 * next, then the redirect is sent. Only the hand-over page also receives pageId.
	 */
	private void doCommonEntrance(HttpServletRequest request, HttpServletResponse response, String htmlName) {

		if (isUpgrading(request, response)) {
			return;
		}
		try {
			String appId = request.getParameter(APP_ID);
			if (appId != null && QING_REPORT_APPID.equals(appId)) {
				checkQingReportLicense();
			} else {
				checkLicense();
			}

			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			String title = request.getParameter(TITLE);
			ISafetyURL safetyURL = createSafetyURL(request, title, htmlName);
			// 交接管理页面需要传递pageId
			if (QING_MANAGEMENT_HAND_OVER_HTML.equals(htmlName)) {
				String pageId = request.getParameter(PAGE_ID);
				safetyURL.appendParamToUrl(PAGE_ID, pageId);
			}
			safetyURL.sendRedirect(response);
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Redirects straight to the external article site with response.sendRedirect, not through
	 * ISafetyURL. docIdType is always appended. The "docType" parameter is appended only when
	 * present.
	 */
	public void doOfficialArticleEntrance(HttpServletRequest request, HttpServletResponse response) {
		if (isUpgrading(request, response)) {
			return;
		}
		try {
			checkLicense();

			LoginUtil.checkReplicatedLogin(new QingIntegratedContext());
			String docIdType = request.getParameter(DOC_ID_TYPE);
			String docType = request.getParameter(DOC_ID);
			// The host comes from the system property, falling back to the built-in default, and
			// the fixed entrance path is appended to it.
			String host = SystemPropertyUtil.getString(QING_ARTICLE_URL_KEY, QING_ARTICLE_URL);
			String articleUrl = host + "/qing-releasenote/officialArticleUrlEntrance.do";
			articleUrl = URLUtil.appendParamToUrl(articleUrl, DOC_ID_TYPE, docIdType);
			if (null != docType) {
				articleUrl = URLUtil.appendParamToUrl(articleUrl, DOC_ID, docType);
			}
			response.sendRedirect(articleUrl);
		} catch (Exception e) {
			handlerExceptionForClosable(request, response, e);
		}
	}

	/**
	 * Error page for report cards. It always carries a fresh tag and the isQingreportInDsb flag,
	 * so the card error page can show the error as a report inside a dashboard. A failing redirect
	 * is only logged.
	 */
	private final void handlerDsbExtreportCardError(HttpServletRequest request, HttpServletResponse response,
			String extReportName, String errorCode, String errorMessage) {
		ISafetyURL safetyURL = null;
		try {
			safetyURL = createSafetyURL(request, extReportName, QING_CARD_ERROR_HTML);
			safetyURL.appendParamToUrl(TAG, UUID.randomUUID().toString());
			safetyURL.appendParamToUrl(ERROR_CODE, errorCode);
			safetyURL.appendParamToUrl(ERROR_MESSAGE, errorMessage);
			safetyURL.appendParamToUrl(IS_QINGREPORT_IN_DSB, TRUE);
			safetyURL.sendRedirect(response);
		} catch (IOException e1) {
			LogUtil.error(e1.getMessage(), e1);
		}
	}

}
