/*
 * Converts objects to and from JSON through one shared Gson instance with default settings.
 */
package cn.alvavia.framework.utils;

import com.google.gson.Gson;

/**
 * JSON工具类
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static String parseToString(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T parseToObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
