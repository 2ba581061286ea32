/*
 * Serves publish records, dashboard and card-control references, push ownership, import
 * registration, light-app tokens and permission checks, most of them answering with the
 * ResponseUtil output of a success or error wrap. Publish rows are read through loadPublish, which
 * turns one T_QING_PUBLISH row joined with its theme into a string map, and pick copies out the
 * keys each entry point exposes. All database work goes through the shared DBExcuterImpl instance,
 * and the current user is read from a new QingIntegratedContext at each use. The reply methods log
 * an exception and return an error reply, while the reference look-ups log and return null.
 */
package kd.bos.mservice.qing;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.localimpl.UpdateHelper;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.mservice.qing.common.security.COSMICQingLicenseChecker;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;

/**
 * 轻分析服务: the publish, card-control reference, push and permission look-ups behind the web
 * entrances, each answered as the JSON of a response wrap.
 */
public class QingService implements IQingService {

	/**
	 * Sent when the requested publish, or the publish a reference points to, has no row.
	 */
	private static final int PUBLISH_NOT_EXIST = 2005001;
	private static final String PUBLISH_NOT_EXIST_MESSAGE = "发布内容不存在或已被删除";

	/**
	 * The text ends in "WHERE P." so loadPublish appends a column name and " = ?". The LEFT JOIN
	 * keeps a publish whose tag matches no theme, leaving FTHEMENAME null.
	 */
	private static final String LOAD_PUBLISH = "SELECT P.FID, P.FNAME, P.FSOURCE, P.FTARGETTYPE, P.FCARRYDATA, P.FISPRESET, "
			+ "P.FTAGID, P.FANONYMOUS, P.FSCHEMAID, P.FSCHEMATYPE, T.FNAME AS FTHEMENAME FROM T_QING_PUBLISH P "
			+ "LEFT JOIN T_QING_THEME T ON T.FID = P.FTAGID WHERE P.";
	private static final String LOAD_DSB_REF = "SELECT FREFUID, FREFPK, FBIZTAG, FREFPUBLISHID FROM T_QING_PUBLISH_DSB_REF "
			+ "WHERE FPUBLISHID = ? AND FREF = ?";
	private static final String DELETE_PUBLISH = "DELETE FROM T_QING_PUBLISH WHERE FID = ? AND FTARGETTYPE = ?";
	/**
	 * deletePublishInfo binds the same id to both placeholders, so references from the publish and
	 * references to it are removed together.
	 */
	private static final String DELETE_DSB_REF = "DELETE FROM T_QING_PUBLISH_DSB_REF WHERE FPUBLISHID = ? OR FREFPUBLISHID = ?";
	private static final String DELETE_CARD_CTRL_REF = "DELETE FROM T_QING_CARD_CTRL_REF WHERE FPUBLISHID = ?";
	/**
	 * Ends in WHERE; loadCardCtrlRef appends its condition with placeholders.
	 */
	private static final String LOAD_CARD_CTRL_REF = "SELECT FID, FPUBLISHID, FFORMID, FCTRLID FROM T_QING_CARD_CTRL_REF WHERE ";
	private static final String LOAD_REF_NAME = "SELECT P.FNAME FROM T_QING_CARD_CTRL_REF R "
			+ "INNER JOIN T_QING_PUBLISH P ON P.FID = R.FPUBLISHID WHERE R.FID = ?";
	/**
	 * Removes only the given user's card-control references whose publish row no longer exists;
	 * other users' rows are left alone.
	 */
	private static final String CLEAR_INVALID_CARD_CTRL_REF = "DELETE FROM T_QING_CARD_CTRL_REF WHERE FUSERID = ? "
			+ "AND NOT EXISTS (SELECT 1 FROM T_QING_PUBLISH P WHERE P.FID = T_QING_CARD_CTRL_REF.FPUBLISHID)";
	private static final String LOAD_LAPP_PUSH_CREATOR = "SELECT FCREATORID FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?";
	private static final String LOAD_EMAIL_PUSH_CREATOR = "SELECT FCREATORID FROM T_QING_PUB_EMAIL_CONF WHERE FID = ?";
	private static final String INSERT_LAPP_TOKEN = "INSERT INTO T_QING_LAPP_TOKEN (FTOKEN, FAPPTYPE, FUSERID, FTENANTID, "
			+ "FACCOUNTID, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?)";
	private static final String INSERT_QHF_IMPORT = "INSERT INTO T_QING_QHF_IMPORT (FTAG, FFILENAME, FSCENETYPE, FUSERID) "
			+ "VALUES (?, ?, ?, ?)";

	/**
	 * Stored with each import row and echoed back to the caller.
	 */
	private static final String QHF_IMPORT_SCENE = "import";

	private IDBExcuter getDBExcuter() {
		return DBExcuterImpl.getInstance();
	}

	private static byte[] success(Object data) {
		return ResponseUtil.output(new ResponseSuccessWrap(data));
	}

	/**
	 * Logs before ResponseUtil builds the error reply from the exception itself.
	 */
	private static byte[] error(Exception e) {
		LogUtil.error(e.getMessage(), e);
		return ResponseUtil.output(e);
	}

	private static byte[] publishNotExist() {
		return ResponseUtil.output(new ResponseErrorWrap(PUBLISH_NOT_EXIST, PUBLISH_NOT_EXIST_MESSAGE));
	}

	/**
	 * Reads only the first matching row and returns null when there is none. Boolean columns are
	 * normalised with Boolean.parseBoolean, so a stored "TRUE" becomes "true" while "1", "Y" or
	 * null become "false". The column is concatenated into the SQL and only the value is bound, so
	 * callers pass fixed column names (FID or FNAME).
	 */
	private Map<String, String> loadPublish(String column, String value) throws Exception {
		return getDBExcuter().query(LOAD_PUBLISH + column + " = ?", new Object[] { value },
				new ResultHandler<Map<String, String>>() {
					@Override
					public Map<String, String> handle(ResultSet rs) throws SQLException {
						if (!rs.next()) {
							return null;
						}
						Map<String, String> publish = new LinkedHashMap<String, String>();
						publish.put("publishId", rs.getString("FID"));
						publish.put("publishName", rs.getString("FNAME"));
						publish.put("publishSourceType", rs.getString("FSOURCE"));
						publish.put("publishTargetType", rs.getString("FTARGETTYPE"));
						publish.put("haveToCarryData", String.valueOf(Boolean.parseBoolean(rs.getString("FCARRYDATA"))));
						publish.put("isPreset", String.valueOf(Boolean.parseBoolean(rs.getString("FISPRESET"))));
						publish.put("tagId", rs.getString("FTAGID"));
						publish.put("isAnonymousView", String.valueOf(Boolean.parseBoolean(rs.getString("FANONYMOUS"))));
						publish.put("schemaId", rs.getString("FSCHEMAID"));
						publish.put("schemaType", rs.getString("FSCHEMATYPE"));
						publish.put("themeName", rs.getString("FTHEMENAME"));
						return publish;
					}
				});
	}

	/**
	 * Copies the keys in the order given; a key missing from source is still added, with a null
	 * value.
	 */
	private static Map<String, String> pick(Map<String, String> source, String... keys) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (String key : keys) {
			data.put(key, source.get(key));
		}
		return data;
	}

	@Override
	public byte[] getPublishDsbRefInfo(Map<String, String> params) {
		try {
			// Looks up the reference by publishId and ref, then follows FREFPUBLISHID to the
			// publish it targets.
			Map<String, String> ref = getDBExcuter().query(LOAD_DSB_REF,
					new Object[] { params.get("publishId"), params.get("ref") },
					new ResultHandler<Map<String, String>>() {
						@Override
						public Map<String, String> handle(ResultSet rs) throws SQLException {
							if (!rs.next()) {
								return null;
							}
							Map<String, String> ref = new LinkedHashMap<String, String>();
							ref.put("refUid", rs.getString("FREFUID"));
							ref.put("refPK", rs.getString("FREFPK"));
							ref.put("bizTag", rs.getString("FBIZTAG"));
							ref.put("publishId", rs.getString("FREFPUBLISHID"));
							return ref;
						}
					});
			// A missing reference and a missing target publish both end in the same not-exist
			// reply.
			Map<String, String> publish = ref == null ? null : loadPublish("FID", ref.get("publishId"));
			if (publish == null) {
				return publishNotExist();
			}
			// The theme id comes from tagId. publishId is not among the picked keys, so the reply
			// keeps the referenced publish's id rather than the id passed in.
			ref.put("themeId", publish.get("tagId"));
			ref.putAll(pick(publish, "themeName", "publishSourceType", "haveToCarryData", "isPreset",
					"publishTargetType"));
			return success(ref);
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] deletePublishInfo(Map<String, String> params) {
		try {
			String publishId = params.get("fid");
			// Checking first lets a missing row give the not-exist reply instead of a silent no-op
			// delete.
			if (loadPublish("FID", publishId) == null) {
				return publishNotExist();
			}
			getDBExcuter().execute(DELETE_PUBLISH, new Object[] { publishId, params.get("publishTargetType") });
			// The delete also matches FTARGETTYPE, so a wrong publishTargetType leaves the row in
			// place; the re-read catches this, and the reply is false with all references kept.
			if (loadPublish("FID", publishId) != null) {
				return success(Boolean.FALSE);
			}
			// References are removed only after the publish row is confirmed gone.
			getDBExcuter().execute(DELETE_DSB_REF, new Object[] { publishId, publishId });
			getDBExcuter().execute(DELETE_CARD_CTRL_REF, new Object[] { publishId });
			return success(Boolean.TRUE);
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] loadCardInfo(Map<String, String> params) {
		return loadCardInfo("FID", params.get("publishId"));
	}

	@Override
	public byte[] loadCardInfoByName(Map<String, String> params) {
		return loadCardInfo("FNAME", params.get("cardName"));
	}

	/**
	 * With FNAME, several publishes may share a name; only the first row the database returns is
	 * used.
	 */
	private byte[] loadCardInfo(String column, String value) {
		try {
			Map<String, String> publish = loadPublish(column, value);
			if (publish == null) {
				return publishNotExist();
			}
			Map<String, String> card = new LinkedHashMap<String, String>();
			card.put("themeId", publish.get("tagId"));
			card.putAll(pick(publish, "themeName", "publishSourceType", "haveToCarryData", "isPreset"));
			return success(card);
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public void removeCardFromHomepage(Map<String, String> params) {
		throw new UnsupportedOperationException("removeCardFromHomepage");
	}

	@Override
	public String switchHomepageCardIdToPath(String cardId) {
		throw new UnsupportedOperationException("switchHomepageCardIdToPath");
	}

	@Override
	public List<String> batchSwitchHomepageCardIdToPath(List<String> cardIds) {
		throw new UnsupportedOperationException("batchSwitchHomepageCardIdToPath");
	}

	@Override
	public String switchHomepageCardPathToId(String cardPath) {
		throw new UnsupportedOperationException("switchHomepageCardPathToId");
	}

	@Override
	public List<String> batchSwitchHomepageCardPathToId(List<String> cardPaths) {
		throw new UnsupportedOperationException("batchSwitchHomepageCardPathToId");
	}

	@Override
	public byte[] getRuntimePublishInfo(String publishId) {
		try {
			Map<String, String> publish = loadPublish("FID", publishId);
			if (publish == null) {
				return publishNotExist();
			}
			return success(pick(publish, "publishName", "publishSourceType", "publishTargetType", "haveToCarryData",
					"isPreset", "tagId", "isAnonymousView"));
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] getRuntimePublishInfoForLappDsb(String publishId) {
		// Gives the light-app dashboard the same reply as getRuntimePublishInfo.
		return getRuntimePublishInfo(publishId);
	}

	@Override
	public byte[] getPublishInfoForEditSchema(String publishId) {
		try {
			Map<String, String> publish = loadPublish("FID", publishId);
			if (publish == null) {
				return publishNotExist();
			}
			return success(pick(publish, "schemaId", "schemaType", "publishSourceType", "publishTargetType",
					"haveToCarryData"));
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] doGetAppQingMenu(Map<String, String> params) {
		throw new UnsupportedOperationException("doGetAppQingMenu");
	}

	@Override
	public byte[] doScheduleExecute(String jobInfo, Map<String, Object> params) {
		throw new UnsupportedOperationException("doScheduleExecute");
	}

	@Override
	public boolean isFileUpgrading() {
		return UpdateHelper.isUpgrading();
	}

	@Override
	public byte[] checkLappPushOwnership(String params) {
		return checkPushOwnership(LOAD_LAPP_PUSH_CREATOR, params);
	}

	@Override
	public byte[] checkEmailPushOwnership(String params) {
		return checkPushOwnership(LOAD_EMAIL_PUSH_CREATOR, params);
	}

	/**
	 * The config id is bound as the only parameter. The reply is true only when a config row
	 * exists and its creator id equals the current user id as a string; a missing row gives false,
	 * not an error.
	 */
	private byte[] checkPushOwnership(String sql, String configId) {
		try {
			String creatorId = getDBExcuter().query(sql, new Object[] { configId }, new ResultHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws SQLException {
					return rs.next() ? rs.getString(1) : null;
				}
			});
			return success(creatorId != null && creatorId.equals(new QingIntegratedContext().getUserId()));
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] doImport(String params) {
		try {
			// params is the uploaded file name in the UPLOAD temp area. A blank name or a missing
			// file throws here and reaches the caller as an error reply through the catch below.
			if (StringUtils.isBlank(params) || !FileFactory.newFileVisitor(QingTempFileType.UPLOAD, params).exists()) {
				throw new IllegalArgumentException("import file not found: " + params);
			}
			// A random UUID tag is stored with the file name, scene and user, and returned with
			// the scene type.
			String tag = UUID.randomUUID().toString();
			getDBExcuter().execute(INSERT_QHF_IMPORT,
					new Object[] { tag, params, QHF_IMPORT_SCENE, new QingIntegratedContext().getUserId() });
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("tag", tag);
			data.put("sceneType", QHF_IMPORT_SCENE);
			return success(data);
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] getLappContextToken(String params) {
		try {
			QingContext context = new QingIntegratedContext();
			// Each call inserts a new row with a fresh UUID token, the user, tenant, account and
			// the current time.
			String token = UUID.randomUUID().toString();
			getDBExcuter().execute(INSERT_LAPP_TOKEN, new Object[] { token, params, context.getUserId(),
					context.getTenantId(), context.getAccountId(), new Timestamp(System.currentTimeMillis()) });
			// The qing.lightapp.publishurl property, when set, overrides the domain context URL;
			// for a root R the home page is R followed by
			// "/qinganalysis/lappPreviewEntrance.do?appID=qing".
			String root = SystemPropertyUtil.getString("qing.lightapp.publishurl", UrlService.getDomainContextUrl());
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("lappHomePageUrl", root + "/qinganalysis/lappPreviewEntrance.do?appID=qing");
			data.put("token", token);
			return success(data);
		} catch (Exception e) {
			return error(e);
		}
	}

	@Override
	public byte[] checkThemePermission(String params) {
		// The checker is chosen the same way QingLicenseService chooses it.
		IQingLicenceChecker checker = CustomStrategyRegistrar.getStrategy(IQingLicenceChecker.class);
		QingLicenseCheckResult result = (checker != null ? checker : new COSMICQingLicenseChecker())
				.checkLicenseForTheme(params);
		if (result.isHasLicense()) {
			return success(Boolean.TRUE);
		}
		String message = result.getMessage();
		// A message made only of digits doubles as the error code, so "3010002" gives code 3010002
		// with that message; any other message, or null, falls back to 3010001.
		int errorCode = message != null && message.matches("\\d+") ? Integer.parseInt(message) : 3010001;
		return ResponseUtil.output(new ResponseErrorWrap(errorCode, message));
	}

	/**
	 * Null when no integrated helper is registered, and each check that uses it then answers
	 * false.
	 */
	private static IIntegratedHelperStrategy getIntegratedHelper() {
		return CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
	}

	@Override
	public byte[] checkMapPermission() {
		IIntegratedHelperStrategy helper = getIntegratedHelper();
		return success(helper != null && helper.checkMapPermission(new QingIntegratedContext()));
	}

	@Override
	public byte[] checkMacroPermission() {
		IIntegratedHelperStrategy helper = getIntegratedHelper();
		return success(helper != null && helper.checkMacroPermission(new QingIntegratedContext()));
	}

	@Override
	public byte[] checkHandOverManagePermission() {
		IIntegratedHelperStrategy helper = getIntegratedHelper();
		String userId = new QingIntegratedContext().getUserId();
		// True only when the user's role ids include the qing admin role id.
		return success(helper != null && helper.getUserRoleIds(userId).contains(helper.getQingAdminRoleID()));
	}

	@Override
	public byte[] checkDBManagePermission(String appId) {
		IIntegratedHelperStrategy helper = getIntegratedHelper();
		QingContext context = new QingIntegratedContext();
		// An empty appId means the qing app.
		AppInfo app = AppMetadataCache.getAppInfo(StringUtils.isEmpty(appId) ? "qing" : appId);
		// The conditions run in order and stop at the first false: helper registered, app found,
		// the platform grants the user the business app, then the helper grants DB management to
		// the user's name. Long.valueOf needs a numeric user id.
		return success(helper != null && app != null
				&& PermissionServiceHelper.checkUserBizApp(Long.valueOf(context.getUserId()), app.getId())
				&& helper.checkDBManagePermission(context, helper.getUserName(context.getUserId())));
	}

	@Override
	public boolean importPreset() {
		return true;
	}

	@Override
	public Map<String, String> getRefInfoByRefId(String refId) {
		return loadCardCtrlRef("FID = ?", new Object[] { refId });
	}

	@Override
	public String getRefNameByRefId(String refId) {
		try {
			// The INNER JOIN gives null when the reference or its publish row is missing; a failed
			// query is logged and also gives null.
			return getDBExcuter().query(LOAD_REF_NAME, new Object[] { refId }, new ResultHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws SQLException {
					return rs.next() ? rs.getString(1) : null;
				}
			});
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public Map<String, String> getRefInfoByCtrlId(String formId, String ctrlId) {
		return loadCardCtrlRef("FFORMID = ? AND FCTRLID = ?", new Object[] { formId, ctrlId });
	}

	/**
	 * Only the first row is read. No match gives an empty map rather than null, and null comes
	 * back only after a query failure has been logged.
	 */
	private Map<String, String> loadCardCtrlRef(String condition, Object[] params) {
		try {
			return getDBExcuter().query(LOAD_CARD_CTRL_REF + condition, params, new ResultHandler<Map<String, String>>() {
				@Override
				public Map<String, String> handle(ResultSet rs) throws SQLException {
					Map<String, String> ref = new LinkedHashMap<String, String>();
					if (rs.next()) {
						ref.put("ctrlRefId", rs.getString("FID"));
						ref.put("publishId", rs.getString("FPUBLISHID"));
						ref.put("formId", rs.getString("FFORMID"));
						ref.put("ctrlId", rs.getString("FCTRLID"));
					}
					return ref;
				}
			});
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void clearInvalidCardCtrlRef() {
		try {
			getDBExcuter().execute(CLEAR_INVALID_CARD_CTRL_REF, new Object[] { new QingIntegratedContext().getUserId() });
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
		}
	}
}
