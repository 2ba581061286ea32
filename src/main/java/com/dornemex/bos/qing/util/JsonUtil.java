/*
 * JSON helpers built on Gson. A shared Gson writes null fields explicitly. CustomJsonParser lets
 * callers register decoders per class and rebuilds its own Gson from them when needed.
 * AbstractJsonDecoder turns Gson's deserializer callback into a simpler decode over a wrapped
 * element.
 */
package com.dornemex.bos.qing.util;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class JsonUtil {

	/**
	 * serializeNulls writes null fields as null instead of dropping them.
	 */
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public static String encodeToString(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T decodeFromString(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * Uses the parser's own Gson, so any registered custom decoders apply.
	 */
	public static <T> T decodeFromString(CustomJsonParser parser, String json, Class<T> clazz) {
		return parser.getGson().fromJson(json, clazz);
	}

	public static class CustomJsonParser {

		/**
		 * Keeps insertion order, and registering a class again replaces its decoder.
		 */
		private final Map<Class<?>, AbstractJsonDecoder<?>> decoders = new LinkedHashMap<Class<?>, AbstractJsonDecoder<?>>();
		private Gson gson;

		public synchronized <T> void addCustomDecoder(Class<T> clazz, AbstractJsonDecoder<T> decoder) {
			decoders.put(clazz, decoder);
			// Clearing the cached Gson makes the next getGson call rebuild it with the new
			// decoder. Both methods lock the parser, so a rebuild never reads the map while it
			// changes.
			gson = null;
		}

		private synchronized Gson getGson() {
			if (gson == null) {
				GsonBuilder builder = new GsonBuilder().serializeNulls();
				for (Map.Entry<Class<?>, AbstractJsonDecoder<?>> entry : decoders.entrySet()) {
					builder.registerTypeAdapter(entry.getKey(), entry.getValue());
				}
				gson = builder.create();
			}
			return gson;
		}
	}

	public abstract static class AbstractJsonDecoder<T> implements JsonDeserializer<T> {

		private JsonDeserializationContext context;

		protected abstract T decode(Json json);

		/**
		 * Works only while decode runs, because deserialize sets the context just before calling
		 * decode.
		 */
		protected <X> X fromJson(Json json, Class<X> clazz) {
			return context.deserialize(json.element, clazz);
		}

		@Override
		public T deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
			// The context is kept so fromJson can hand nested values back to Gson.
			this.context = context;
			return decode(new Json(element));
		}

		public static class Json {

			private final JsonElement element;

			private Json(JsonElement element) {
				this.element = element;
			}

			public boolean hasAttr(String name) {
				// False for arrays, primitives and JSON null as well as when the key is absent.
				return element.isJsonObject() && ((JsonObject) element).has(name);
			}
		}
	}
}
