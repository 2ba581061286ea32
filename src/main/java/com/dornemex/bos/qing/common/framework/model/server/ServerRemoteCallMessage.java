/*
 * Async call result that writes itself as JSON bytes through JsonUtil and reads itself back with
 * Gson. ClientCallManager stores toBytes() as a UTF-8 string, then rebuilds the message with the
 * no-arg constructor followed by fromJson.
 */
package com.dornemex.bos.qing.common.framework.model.server;

import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The result of one async call, sent to the client as JSON {clientID, callID, data}.
 */
public class ServerRemoteCallMessage {

	private String clientID;
	private String callID;
	private AbstractResponseWrap data;

	public ServerRemoteCallMessage() {
	}

	public ServerRemoteCallMessage(String clientID, String callID, AbstractResponseWrap data) {
		this.clientID = clientID;
		this.callID = callID;
		this.data = data;
	}

	public String getClientID() {
		return clientID;
	}

	public String getCallID() {
		return callID;
	}

	public AbstractResponseWrap getData() {
		return data;
	}

	public byte[] toBytes() {
		return JsonUtil.encodeToString(this).getBytes(StandardCharsets.UTF_8);
	}

	public void fromJson(String json) {
		JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
		this.clientID = getString(jsonObject, "clientID");
		this.callID = getString(jsonObject, "callID");
		JsonElement dataElement = jsonObject.get("data");
		// The data member is turned back into JSON text and handed to
		// AbstractResponseWrap.decodeFromBytes, which decodes its own type; a missing or JSON null
		// member gives null.
		this.data = dataElement == null || dataElement.isJsonNull() ? null
				: AbstractResponseWrap.decodeFromBytes(dataElement.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String getString(JsonObject jsonObject, String name) {
		JsonElement element = jsonObject.get(name);
		// A missing key and a JSON null both give null; a JSON object value makes getAsString
		// throw.
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
