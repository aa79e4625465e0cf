/*
 * Fills plain objects from JSON by reflection and back. A field takes the first of its
 * JsonAnnotation keys present (else its own name); an IDObject's id comes from its
 * JsonImplementation keys (else "id"). Strings, numbers, booleans ("1"/"true" too), lists
 * (element class from listItem) and nested objects are handled. After parsing, an object's
 * public onJsonParseEnd(JSONObject) is called when it has one.
 */
package com.garbenor.utils;

import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.core.PicUrlObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonParseUtils {

	public static String getIdJsonKey(Class<?> c) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			JsonImplementation ji = k.getAnnotation(JsonImplementation.class);
			if (ji != null) {
				return ji.idJsonKey();
			}
		}
		return "id";
	}

	private static String firstPresent(JSONObject jo, String keys) {
		for (String k : keys.split(",")) {
			k = k.trim();
			if (jo.has(k) && !jo.isNull(k)) {
				return k;
			}
		}
		return null;
	}

	/** Makes a T from jo: through its (String id) constructor when it has one, then parse; else its (JSONObject) one. */
	@SuppressWarnings("unchecked")
	public static <T> T buildObject(Class<T> c, JSONObject jo) throws Exception {
		if (c == String.class) {
			return (T) jo.toString();
		}
		T obj = null;
		if (IDObject.class.isAssignableFrom(c)) {
			String key = firstPresent(jo, getIdJsonKey(c));
			String id = key == null ? null : jo.optString(key);
			try {
				Constructor<T> ctor = c.getDeclaredConstructor(String.class);
				ctor.setAccessible(true);
				obj = ctor.newInstance(id);
			} catch (NoSuchMethodException e) {
				// no (String id) constructor: one that reads its own fields from jo, else a plain one
				obj = newFromJson(c, jo);
				if (obj != null) {
					return obj;
				}
				obj = newInstance(c);
				((IDObject) obj).setId(id);
			}
		} else {
			obj = newFromJson(c, jo);
			if (obj != null) {
				return obj;
			}
			obj = newInstance(c);
		}
		parse(jo, obj);
		return obj;
	}

	/** An instance made by c's (JSONObject) constructor, which reads its own fields; null if c has none. */
	private static <T> T newFromJson(Class<T> c, JSONObject jo) throws Exception {
		try {
			Constructor<T> ctor = c.getDeclaredConstructor(JSONObject.class);
			ctor.setAccessible(true);
			return ctor.newInstance(jo);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static <T> T newInstance(Class<T> c) throws Exception {
		Constructor<T> ctor = c.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	/** Fills obj's fields from jo, transient ones too (only storage leaves those out). */
	public static void parse(JSONObject jo, Object obj) {
		if (jo == null || obj == null) {
			return;
		}
		for (Class<?> k = obj.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
			if (k == IDObject.class || k == NameObject.class || k == PicUrlObject.class) {
				continue;
			}
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
					continue;
				}
				try {
					setField(jo, obj, f);
				} catch (Exception e) {
					// a value of the wrong shape leaves the field as it was
				}
			}
		}
		if (obj instanceof NameObject && ((NameObject) obj).getName() == null && jo.has("name")) {
			((NameObject) obj).setName(jo.optString("name"));
		}
		if (obj instanceof PicUrlObject && ((PicUrlObject) obj).getPicUrl() == null) {
			String key = firstPresent(jo, "avatar,pic,picurl");
			if (key != null) {
				((PicUrlObject) obj).setPicUrl(jo.optString(key));
			}
		}
		try {
			Method end = obj.getClass().getMethod("onJsonParseEnd", JSONObject.class);
			end.invoke(obj, jo);
		} catch (NoSuchMethodException e) {
			// no hook
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Parses into obj and answers it. */
	public static <T> T parseAll(JSONObject jo, T obj) {
		parse(jo, obj);
		return obj;
	}

	private static void setField(JSONObject jo, Object obj, Field f) throws Exception {
		JsonAnnotation ja = f.getAnnotation(JsonAnnotation.class);
		f.setAccessible(true);
		Class<?> t = f.getType();
		if (ja != null && ja.buildItem() && ja.jsonKey().length() == 0) {
			Class<?> item = ja.listItem() != Object.class ? ja.listItem() : t;
			f.set(obj, buildObject(item, jo));
			return;
		}
		String keys = ja != null && ja.jsonKey().length() > 0 ? ja.jsonKey() : f.getName();
		String key = firstPresent(jo, keys);
		if (key == null) {
			return;
		}
		Object v = jo.get(key);
		if (t == String.class) {
			f.set(obj, jo.optString(key));
		} else if (t == int.class || t == Integer.class) {
			f.set(obj, toNumber(v).intValue());
		} else if (t == long.class || t == Long.class) {
			f.set(obj, toNumber(v).longValue());
		} else if (t == double.class || t == Double.class) {
			f.set(obj, toNumber(v).doubleValue());
		} else if (t == float.class || t == Float.class) {
			f.set(obj, toNumber(v).floatValue());
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(obj, toBoolean(v));
		} else if (List.class.isAssignableFrom(t) || Collection.class.isAssignableFrom(t)) {
			if (v instanceof JSONArray) {
				Class<?> item = ja != null && ja.listItem() != Object.class ? ja.listItem() : String.class;
				f.set(obj, parseArrays((JSONArray) v, item));
			}
		} else if (t == String[].class) {
			if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v;
				String[] s = new String[a.length()];
				for (int i = 0; i < s.length; i++) {
					s[i] = a.optString(i);
				}
				f.set(obj, s);
			} else {
				f.set(obj, jo.optString(key).split(","));
			}
		} else if (t == JSONObject.class || t == JSONArray.class) {
			if (t.isInstance(v)) {
				f.set(obj, v);
			}
		} else if (v instanceof JSONObject && !t.isPrimitive()) {
			Class<?> item = ja != null && ja.listItem() != Object.class ? ja.listItem() : t;
			f.set(obj, buildObject(item, (JSONObject) v));
		}
	}

	private static Number toNumber(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		String s = String.valueOf(v).trim();
		if (s.length() == 0) {
			return 0;
		}
		return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
	}

	private static boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		String s = String.valueOf(v).trim();
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parseArrays(JSONArray ja, Class<T> c) {
		List<T> list = new ArrayList<T>();
		if (ja == null) {
			return list;
		}
		for (int i = 0; i < ja.length(); i++) {
			Object o = ja.opt(i);
			try {
				if (c == String.class) {
					list.add((T) String.valueOf(o));
				} else if (o instanceof JSONObject) {
					list.add(buildObject(c, (JSONObject) o));
				}
			} catch (Exception e) {
				// an element that cannot be built is left out
			}
		}
		return list;
	}

	public static <T> List<T> parseArrays(JSONObject jo, String key, Class<T> c) {
		return parseArrays(getJSONArray(jo, key), c);
	}

	public static <T> void parseArrays(JSONObject jo, List<T> list, String key, Class<T> c) {
		list.addAll(parseArrays(getJSONArray(jo, key), c));
	}

	public static void parseStringArray(JSONObject jo, String key, List<String> list) {
		JSONArray ja = getJSONArray(jo, key);
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.optString(i));
			}
		}
	}

	/** The array at key; a comma-separated string there counts as an array too; else null. */
	public static JSONArray getJSONArray(JSONObject jo, String key) {
		if (jo == null || !jo.has(key)) {
			return null;
		}
		Object v = jo.opt(key);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		if (v instanceof String && ((String) v).length() > 0) {
			JSONArray a = new JSONArray();
			for (String s : ((String) v).split(",")) {
				a.put(s);
			}
			return a;
		}
		return null;
	}

	/** The object's fields (and id) as JSON, under their first JSON key. */
	public static JSONObject itemToJSONObject(Object obj) {
		JSONObject jo = new JSONObject();
		try {
			if (obj instanceof IDObject && ((IDObject) obj).getId() != null) {
				jo.put(getIdJsonKey(obj.getClass()).split(",")[0].trim(), ((IDObject) obj).getId());
			}
			for (Class<?> k = obj.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
				if (k == IDObject.class || k == NameObject.class || k == PicUrlObject.class) {
					continue;
				}
				for (Field f : k.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					Object v = f.get(obj);
					if (v == null) {
						continue;
					}
					JsonAnnotation ja = f.getAnnotation(JsonAnnotation.class);
					String key = ja != null && ja.jsonKey().length() > 0 ? ja.jsonKey().split(",")[0].trim() : f.getName();
					if (v instanceof String || v instanceof Number || v instanceof Boolean) {
						jo.put(key, v);
					} else if (v instanceof Collection) {
						JSONArray a = new JSONArray();
						for (Object o : (Collection<?>) v) {
							a.put(o instanceof String || o instanceof Number ? o : itemToJSONObject(o));
						}
						jo.put(key, a);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return jo;
	}

	public static JSONObject safePutMapToJsonObject(JSONObject jo, Map<String, String> map) {
		if (map == null) {
			return jo;
		}
		for (Map.Entry<String, String> e : map.entrySet()) {
			try {
				jo.put(e.getKey(), e.getValue());
			} catch (JSONException ignored) {
				// a null key cannot be put
			}
		}
		return jo;
	}

	public static HashMap<String, String> safePutJsonObjectToMap(HashMap<String, String> map, JSONObject jo) {
		if (jo == null) {
			return map;
		}
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String k = it.next();
			map.put(k, jo.optString(k));
		}
		return map;
	}
}
