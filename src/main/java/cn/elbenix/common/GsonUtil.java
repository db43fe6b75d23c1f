/*
 * Converts between JSON text and objects, maps and lists through one static, preconfigured Gson
 * instance.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class GsonUtil {
	/**
	 * Dates use the pattern yyyy-MM-dd HH:mm:ss, null fields are written out, and characters such
	 * as < or = are not HTML-escaped.
	 */
	public final static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().disableHtmlEscaping().create();

	public static String toJson(Object object) {
		try {
			return gson.toJson(object);
		} catch (Exception e) {
			V.logger.error(e);
			// Any serialization failure is logged and yields an empty JSON object instead of an
			// exception.
			return "{}";
		}
	}

	public static Map<?, ?> toMap(String json) {
		return gson.fromJson(json, Map.class);
	}

	public static Map<?, ?> toMap(String json, Map<?, ?> defaultMap) {
		try {
			return gson.fromJson(json, Map.class);
		} catch (JsonSyntaxException e) {
			// Only malformed JSON falls back to defaultMap; other exceptions still propagate.
			return defaultMap;
		}
	}

	public static <T> T toObj(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public static List<?> toList(String json) {
		return gson.fromJson(json, List.class);
	}

}
