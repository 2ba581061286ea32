/*
 * Wraps the data-middle-office HTTP API and the signed tokens used for connections. get builds
 * each URL from the configured base, the API path and a query of the non-null parameters, reads
 * the body, and throws on any status except 200. Methods that list projects or storages reject an
 * empty result, while those that list schemas or entities return it as an empty list.
 * getProperties builds connection properties whose access token is a JWT signed with a key from
 * the configured key store; the token holds the subject, account, project and a lifetime of one
 * hour.
 */
package kd.bos.mservice.qing.dmo.domain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.model.designtime.source.DmoSource;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import kd.bos.mservice.qing.dmo.exception.DmoGenerateJwtTokenException;
import kd.bos.mservice.qing.dmo.exception.DmoHttpException;
import kd.bos.mservice.qing.dmo.exception.DmoJwtGetKeyException;
import kd.bos.mservice.qing.dmo.exception.DmoKeyStoreNotFindException;
import kd.bos.mservice.qing.dmo.exception.DmoNotConfigException;
import kd.bos.mservice.qing.dmo.exception.NoDataException;
import kd.bos.mservice.qing.dmo.model.DWDatasourceInfo;
import kd.bos.mservice.qing.dmo.model.DWEntity;
import kd.bos.mservice.qing.dmo.model.DWEntityFieldModel;
import kd.bos.mservice.qing.dmo.model.DWProjectVO;
import kd.bos.mservice.qing.dmo.model.DWSchemaInfo;

/**
 * Client of the data-middle-office HTTP API at the URL set in qing.dmo.url. Every request is a GET
 * with accountId and userId among its query parameters and answers JSON:
 * /api/verify, /api/projects, /api/storages?projectId, /api/schemas?projectId&amp;storageId,
 * /api/entities?projectId&amp;storageId&amp;schema&amp;modelType,
 * /api/entity-fields?projectId&amp;storageId&amp;schema&amp;modelType&amp;name and
 * /api/jdbc-url?projectId&amp;storageId&amp;storageType ({"url": ...}).
 * OpenLookeng connections carry an RS256 token signed with the key qing.dmo.keystore.alias of the
 * PKCS12 key store qing.dmo.keystore (password qing.dmo.keystore.password).
 */
public class DWHttpUtil {

	/**
	 * Used for both the connect and the read timeout: 30 seconds each.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * Token lifetime in seconds: exp is iat plus 3600, one hour.
	 */
	private static final long TOKEN_SECONDS = 3600;

	public static String getDmoUrl() {
		String url = SystemPropertyUtil.getString("qing.dmo.url");
		// An unset or blank property counts as not configured; otherwise the value is returned
		// trimmed.
		return url == null || url.trim().isEmpty() ? null : url.trim();
	}

	public static void verifyDmoUrl(QingContext qingContext) throws DmoHttpException {
		get("/api/verify", params(qingContext.getAccountId(), qingContext.getUserId()));
	}

	public static List<DWProjectVO> getProjectInfosByUserId(QingContext qingContext, String userId)
			throws DmoHttpException, NoDataException {
		// The account id comes from the context but the user id from the argument, which may be
		// another user.
		String json = get("/api/projects", params(qingContext.getAccountId(), userId));
		// A null or empty array throws NoDataException with the message "no dmo project found".
		return notEmpty(JsonUtil.decodeFromString(json, DWProjectVO[].class), "project");
	}

	public static List<DWDatasourceInfo> getDatasourceInfos(String accountId, String userId, Long projectId)
			throws DmoHttpException, NoDataException {
		Map<String, String> params = params(accountId, userId);
		// A null projectId is sent as the text "null", because String.valueOf turns a null Long
		// into "null".
		params.put("projectId", String.valueOf(projectId));
		return notEmpty(JsonUtil.decodeFromString(get("/api/storages", params), DWDatasourceInfo[].class), "storage");
	}

	public static List<DWSchemaInfo> getSchemaList(String accountId, String userId, String projectId, String storageId)
			throws DmoHttpException {
		Map<String, String> params = params(accountId, userId);
		params.put("projectId", projectId);
		params.put("storageId", storageId);
		// Unlike projects and storages, an empty schema list is returned and not rejected.
		return asList(JsonUtil.decodeFromString(get("/api/schemas", params), DWSchemaInfo[].class));
	}

	public static List<DWEntity> getUsableEntities(String accountId, String userId, DmoSource dmoSource)
			throws DmoHttpException {
		String json = get("/api/entities", sourceParams(accountId, userId, dmoSource));
		// An empty or null result comes back as an empty list.
		return asList(JsonUtil.decodeFromString(json, DWEntity[].class));
	}

	public static DWEntityFieldModel getDesigntimeDataObject(String accountId, String userId, DmoSource dmoSource,
			String name) throws DmoHttpException, NoDataException {
		Map<String, String> params = sourceParams(accountId, userId, dmoSource);
		params.put("name", name);
		// A null decode result becomes a NoDataException that names the requested entity.
		DWEntityFieldModel model = JsonUtil.decodeFromString(get("/api/entity-fields", params), DWEntityFieldModel.class);
		if (model == null) {
			throw new NoDataException("dmo entity not found:" + name);
		}
		return model;
	}

	public static String getDwDbDataSourceUrl(Long projectId, String storageId, String storageTypeName,
			String accountId, String userId) throws DmoHttpException, NoDataException {
		Map<String, String> params = params(accountId, userId);
		params.put("projectId", String.valueOf(projectId));
		params.put("storageId", storageId);
		params.put("storageType", storageTypeName);
		// The response is decoded as a map, and only its url entry is used.
		Map<?, ?> result = JsonUtil.decodeFromString(get("/api/jdbc-url", params), Map.class);
		Object url = result == null ? null : result.get("url");
		if (url == null) {
			throw new NoDataException("no jdbc url for dmo storage:" + storageId);
		}
		// Any non-null url value is returned through toString.
		return url.toString();
	}

	public static Properties getProperties(QingContext qingContext, DmoSource dmoSource, String ownerId)
			throws DmoGenerateJwtTokenException, DmoJwtGetKeyException, DmoKeyStoreNotFindException {
		Properties properties = new Properties();
		// The owner id is the connection user, and the token is signed for that same owner.
		properties.setProperty("user", ownerId);
		properties.setProperty("accessToken", createToken(qingContext.getAccountId(), ownerId, dmoSource));
		return properties;
	}

	private static String createToken(String accountId, String userId, DmoSource dmoSource)
			throws DmoGenerateJwtTokenException, DmoJwtGetKeyException, DmoKeyStoreNotFindException {
		// The key is loaded first, so a missing or unreadable key store fails before any claim is
		// built.
		PrivateKey key = loadSigningKey();
		// JWT times are whole seconds: a clock of 1700000000500 ms gives iat 1700000000 and exp
		// 1700003600.
		long now = System.currentTimeMillis() / 1000;
		// The LinkedHashMap keeps the claims in the order sub, accountId, projectId, iat, exp in
		// the encoded JSON.
		Map<String, Object> claims = new LinkedHashMap<String, Object>();
		claims.put("sub", userId);
		claims.put("accountId", accountId);
		claims.put("projectId", dmoSource.getProjectId());
		claims.put("iat", now);
		claims.put("exp", now + TOKEN_SECONDS);
		try {
			// The signing input is base64url(header) + "." + base64url(claims); the token then
			// appends "." + base64url(signature).
			String content = base64Url("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
					+ base64Url(JsonUtil.encodeToString(claims).getBytes(StandardCharsets.UTF_8));
			// SHA256withRSA is the Java security name of the RS256 algorithm named in the header.
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return content + "." + base64Url(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new DmoGenerateJwtTokenException(e);
		}
	}

	private static PrivateKey loadSigningKey() throws DmoKeyStoreNotFindException, DmoJwtGetKeyException {
		String path = SystemPropertyUtil.getString("qing.dmo.keystore");
		// An unset path, or one that is not a regular file, fails before anything is opened.
		if (path == null || !new File(path).isFile()) {
			throw new DmoKeyStoreNotFindException(path);
		}
		// An unset password means an empty one, used both to open the store and to recover the
		// key.
		char[] password = SystemPropertyUtil.getString("qing.dmo.keystore.password", "").toCharArray();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			// The alias defaults to "dmo" when the property is unset.
			Key key = keyStore.getKey(SystemPropertyUtil.getString("qing.dmo.keystore.alias", "dmo"), password);
			// A missing alias yields null and a non-private key fails the same test; both end as
			// DmoJwtGetKeyException through the catch below.
			if (!(key instanceof PrivateKey)) {
				throw new GeneralSecurityException("no private key in " + path);
			}
			return (PrivateKey) key;
		} catch (GeneralSecurityException e) {
			throw new DmoJwtGetKeyException(e);
		} catch (IOException e) {
			throw new DmoJwtGetKeyException(e);
		} finally {
			// The stream is closed on every path, including failures.
			CloseUtil.close(in);
		}
	}

	private static String base64Url(byte[] bytes) {
		// URL-safe alphabet with no "=" padding, the encoding that JWT segments use.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static Map<String, String> params(String accountId, String userId) {
		// Insertion order fixes the query order: accountId, userId, then whatever callers add.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("accountId", accountId);
		params.put("userId", userId);
		return params;
	}

	private static Map<String, String> sourceParams(String accountId, String userId, DmoSource dmoSource) {
		Map<String, String> params = params(accountId, userId);
		// projectId is always sent, as "null" when absent, whereas a null storageId, schema or
		// modelType is dropped by query.
		params.put("projectId", String.valueOf(dmoSource.getProjectId()));
		params.put("storageId", dmoSource.getStorageId());
		params.put("schema", dmoSource.getSchema());
		params.put("modelType", dmoSource.getTableModelType());
		return params;
	}

	private static <T> List<T> asList(T[] array) {
		// Copies into a mutable ArrayList; a null array gives an empty list.
		return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
	}

	private static <T> List<T> notEmpty(T[] array, String what) throws NoDataException {
		if (array == null || array.length == 0) {
			throw new NoDataException("no dmo " + what + " found");
		}
		return asList(array);
	}

	private static String get(String path, Map<String, String> params) throws DmoHttpException {
		// The base URL is read again on every request, not cached here.
		String dmoUrl = getDmoUrl();
		if (dmoUrl == null) {
			throw new DmoNotConfigException();
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			// The path follows the configured base directly, for example base + "/api/projects" +
			// "?accountId=a&userId=u".
			connection = (HttpURLConnection) new URL(dmoUrl + path + query(params)).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestProperty("Accept", "application/json");
			int status = connection.getResponseCode();
			in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : read(in);
			// Only 200 counts as success; a 204 or a redirect is read but still throws, with its
			// body in the message.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new DmoHttpException("dmo request " + path + " failed, status " + status + ": " + body);
			}
			return body;
		} catch (MalformedURLException e) {
			// A malformed configured URL is reported in the same way as a missing one.
			throw new DmoNotConfigException();
		} catch (IOException e) {
			// Only the I/O exception's message is carried into the DmoHttpException.
			throw new DmoHttpException("dmo request " + path + " failed: " + e.getMessage());
		} finally {
			// On every path the stream is closed and then the connection disconnected.
			CloseUtil.close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String query(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Null values are skipped: {accountId=a, userId=null, projectId=7} gives
			// "?accountId=a&projectId=7".
			if (param.getValue() != null) {
				// "?" goes before the first pair that is kept and "&" before each later one;
				// values are URL-encoded as UTF-8.
				query.append(query.length() == 0 ? '?' : '&').append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtil.copy(in, out);
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
