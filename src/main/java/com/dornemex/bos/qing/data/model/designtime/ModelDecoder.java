package com.dornemex.bos.qing.data.model.designtime;

import java.lang.reflect.Type;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Decodes model JSON. A source names its class in "type" (the simple name of a class in the
 * package of DBSource, e.g. "DBSource" or "DmoSource"); an abstract entity is an Entity.
 */
public class ModelDecoder {

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(AbstractSource.class, new JsonDeserializer<AbstractSource>() {
				public AbstractSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					JsonElement type = json.getAsJsonObject().get("type");
					if (type == null) {
						throw new JsonParseException("source type is missing");
					}
					try {
						Class<?> clazz = Class.forName(DBSource.class.getPackage().getName() + "." + type.getAsString());
						return context.deserialize(json, clazz);
					} catch (ClassNotFoundException e) {
						throw new JsonParseException("unknown source type:" + type.getAsString(), e);
					}
				}
			}).registerTypeAdapter(AbstractEntity.class, new JsonDeserializer<AbstractEntity>() {
				public AbstractEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					return context.deserialize(json, Entity.class);
				}
			}).create();

	public static <T> T decode(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
