/*
 * The loose key/value fields of a server item (every key of its JSON object), kept beside the
 * typed fields so form fields can read any key by name. Filled by setValues or, when the item is
 * parsed by JsonParseUtils with buildItem, through onJsonParseEnd. JSON arrays and objects are
 * kept as lists and maps so the holder stays Serializable.
 */
package com.garbenor.waiqing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Propertys implements Serializable{

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	public Propertys(){
	}

	public Propertys(JSONObject jo){
		setValues(jo);
	}

	/** Called by JsonParseUtils after it parsed the object that holds this. */
	public void onJsonParseEnd(JSONObject jo){
		setValues(jo);
	}

	public void setValues(JSONObject jo){
		if(jo == null){
			return;
		}
		Iterator<String> keys = jo.keys();
		while(keys.hasNext()){
			String key = keys.next();
			mValues.put(key, toSerializable(jo.opt(key)));
		}
	}

	private static Object toSerializable(Object value){
		if(value instanceof JSONArray){
			JSONArray ja = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>(ja.length());
			for(int i = 0; i < ja.length(); ++i){
				list.add(toSerializable(ja.opt(i)));
			}
			return list;
		}
		if(value instanceof JSONObject){
			JSONObject jo = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = jo.keys();
			while(keys.hasNext()){
				String key = keys.next();
				map.put(key, toSerializable(jo.opt(key)));
			}
			return map;
		}
		if(value == JSONObject.NULL){
			return null;
		}
		return value;
	}

	public Propertys put(String key,Object value){
		mValues.put(key, value);
		return this;
	}

	public Object get(String key){
		return mValues.get(key);
	}

	public Object remove(String key){
		return mValues.remove(key);
	}

	public boolean containsKey(String key){
		return mValues.containsKey(key);
	}

	public Set<String> keySet(){
		return mValues.keySet();
	}

	public boolean isEmpty(){
		return mValues.isEmpty();
	}

	public Map<String, Object> getValues(){
		return mValues;
	}

	/** The value as text; "" when missing. */
	public String getStringValue(String key){
		Object value = mValues.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public int getIntValue(String key){
		return (int) getLongValue(key);
	}

	/** The value as a number; 0 when missing or not a number. */
	public long getLongValue(String key){
		Object value = mValues.get(key);
		if(value instanceof Number){
			return ((Number) value).longValue();
		}
		if(value != null){
			try{
				return (long) Double.parseDouble(String.valueOf(value));
			}catch(NumberFormatException e){
			}
		}
		return 0;
	}

	public boolean getBooleanValue(String key){
		Object value = mValues.get(key);
		if(value instanceof Boolean){
			return (Boolean) value;
		}
		return "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
	}

	/**
	 * The value as a JSON array: a stored JSONArray itself (so changes to it stay), a list copied
	 * into a new one, or null when missing.
	 */
	public org.json.JSONArray getJSONArray(String key){
		Object value = mValues.get(key);
		if(value instanceof org.json.JSONArray){
			return (org.json.JSONArray) value;
		}
		if(value instanceof Collection){
			return new org.json.JSONArray((Collection<?>) value);
		}
		return null;
	}

	/**
	 * The value as a list of c: a stored list, or one value, or a comma-separated text; empty when
	 * missing.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getListValue(String key,Class<T> c){
		List<T> result = new ArrayList<T>();
		Object value = mValues.get(key);
		if(value == null){
			return result;
		}
		Collection<Object> items;
		if(value instanceof Collection){
			items = (Collection<Object>) value;
		}else if(c == String.class && value instanceof String){
			items = new ArrayList<Object>();
			for(String s : ((String) value).split(",")){
				if(s.length() > 0){
					items.add(s);
				}
			}
		}else{
			items = new ArrayList<Object>();
			items.add(value);
		}
		for(Object item : items){
			if(c == String.class){
				result.add((T) String.valueOf(item));
			}else if(c.isInstance(item)){
				result.add((T) item);
			}
		}
		return result;
	}
}
