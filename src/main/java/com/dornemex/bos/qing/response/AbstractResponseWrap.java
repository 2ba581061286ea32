package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Base of the success and error replies. An encoded reply that holds an errorCode is an error,
 * any other one a success.
 */
public abstract class AbstractResponseWrap implements IResponseWrap {

	private static final String ERROR_CODE = "errorCode";

	/**
	 * Empty bytes, as a service returns when it has nothing to report, are a success without data.
	 */
	public static AbstractResponseWrap decodeFromBytes(byte[] bytes) {
		if (bytes.length == 0) {
			return new ResponseSuccessWrap(null);
		}
		String json = new String(bytes, StandardCharsets.UTF_8);
		JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
		if (jsonObject.has(ERROR_CODE)) {
			return JsonUtil.decodeFromString(json, ResponseErrorWrap.class);
		}
		return JsonUtil.decodeFromString(json, ResponseSuccessWrap.class);
	}
}
