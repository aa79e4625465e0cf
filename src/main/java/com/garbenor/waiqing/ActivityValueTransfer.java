/*
 * Carries values from one screen to the next through two nested bundles. Under "transfer" sits a
 * set of values meant to keep travelling down the chain of screens. Under "httpmap" sits a set of
 * string request parameters. The Activity overloads edit only the nested bundle in the activity's
 * own intent. The Intent and Bundle overloads also write the same value at the top level, so the
 * next screen can read it directly. Each add method fetches the nested bundle, creates it when it
 * is missing, adds the entry and stores it back under its key.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityValueTransfer {
	public static final String Extra_HttpMap = "httpmap"; 
	public static final String Extra_Transfer = "transfer"; 

	// 捎带传递相关
	public static void clearContinueTransValue(Activity activity) {
		// Drops the whole transfer bundle; values that were also written at the top level stay.
		activity.getIntent().removeExtra(Extra_Transfer);
	}

	/**
	 * Changes only the nested bundle; nothing happens when there is no transfer bundle.
	 */
	public static void removeContinueTransValue(Activity activity, String key) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b != null) {
			b.remove(key);
			it.putExtra(Extra_Transfer, b);
		}
	}

	public static void addContinueTransValue(Activity activity, String key, boolean value) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putBoolean(key, value);
		// Storing the bundle back is what attaches a newly created bundle to the intent; without
		// it the first value would be lost.
		it.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, long value) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putLong(key, value);
		it.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, String value) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		it.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, Serializable value) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putSerializable(key, value);
		it.putExtra(Extra_Transfer, b);
	}

	public static void addContinueTransValue(Activity activity, String key, int value) {
		Intent it = activity.getIntent();
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b == null) {
			b = new Bundle();
		}
		b.putInt(key, value);
		it.putExtra(Extra_Transfer, b);
	}
	
	/**
	 * The top-level copy is removed only when a transfer bundle exists. A key that sits only at
	 * the top level is left in place.
	 */
	public static void removeContinueTransValue(Intent it, String key) {
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if (b != null) {
			b.remove(key);
			it.putExtra(Extra_Transfer, b);
			it.removeExtra(key);
		}
	} 

	public static void addContinueTransValue(Intent it, String key, int value) {
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putInt(key, value);
		it.putExtra(Extra_Transfer, b);
		// The top-level write lets the receiving screen read the value with a plain extra lookup,
		// while the nested copy is what later copy calls pass on.
		it.putExtra(key, value);
	}

	public static void addContinueTransValue(Intent it, String key, String value) {
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putString(key, value);
		it.putExtra(Extra_Transfer, b);
		it.putExtra(key, value);
	}

	public static void addContinueTransValue(Intent it, String key, Serializable value) {
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putSerializable(key, value);
		it.putExtra(Extra_Transfer, b);
		it.putExtra(key, value);
	}

	/**
	 * Every entry of bundle goes into both places; keys that already exist in either place are
	 * replaced by the new values.
	 */
	public static void addContinueTransValue(Intent it, Bundle bundle) {
		Bundle b = it.getBundleExtra(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putAll(bundle);
		it.putExtra(Extra_Transfer, b);
		it.putExtras(bundle);
	}

	public static void removeContinueTransValue(Bundle it, String key) {
		Bundle b = it.getBundle(Extra_Transfer);
		if (b != null) {
			b.remove(key);
			it.putBundle(Extra_Transfer, b);
			it.remove(key);
		}
	} 

	public static void addContinueTransValue(Bundle it, String key, String value) {
		Bundle b = it.getBundle(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putString(key, value);
		it.putBundle(Extra_Transfer, b);
		it.putString(key, value);
	}

	public static void addContinueTransValue(Bundle it, String key, boolean value) {
		Bundle b = it.getBundle(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putBoolean(key, value);
		it.putBundle(Extra_Transfer, b);
		it.putBoolean(key, value);
	}

	public static void addContinueTransValue(Bundle it, String key, int value) {
		Bundle b = it.getBundle(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putInt(key, value);
		it.putBundle(Extra_Transfer, b);
		it.putInt(key, value);
	}

	/**
	 * Same as the Intent version, but it writes into a plain Bundle, such as fragment arguments.
	 */
	public static void addContinueTransValue(Bundle it, Bundle bundle) {
		Bundle b = it.getBundle(Extra_Transfer);
		if(b == null){
			b = new Bundle();
		}
		b.putAll(bundle);
		it.putBundle(Extra_Transfer, b);
		it.putAll(bundle);
	}
	
	/**
	 * Merges the transfer bundle of inputit into it without replacing anything it already holds.
	 * Example: it has transfer {a:1} and inputit has transfer {a:2, b:3}; the result is transfer
	 * {a:1, b:3}, and b, plus a if a is not yet a top-level extra, is added at the top level with
	 * the input's values.
	 */
	public static void copyContinueTransValue(Intent it,Intent inputit){
		Bundle inputB = inputit.getBundleExtra(Extra_Transfer);
		if(inputB != null){
			Bundle b = it.getBundleExtra(Extra_Transfer);
			if(b == null){
				// When the target has no transfer bundle yet, a copy of the input bundle is stored,
				// with no per-key check.
				it.putExtra(Extra_Transfer, new Bundle(inputB));
			}else{
				if(inputB.size() > 0){
					// Works on a copy so that the input bundle is left untouched while keys the
					// target already has are dropped.
					Bundle copyb = new Bundle(inputB);
					for(String key : inputB.keySet()){
						if(b.containsKey(key)){
							copyb.remove(key);
						}
					}
					b.putAll(copyb);
				}
				
				it.putExtra(Extra_Transfer, b);
			}
			
			// Runs in both branches, so the carried values also appear as top-level extras, again
			// without replacing existing ones.
			if(inputB.size() > 0){
				Bundle copyb = new Bundle(inputB);
				for(String key : inputB.keySet()){
					if(it.hasExtra(key)){
						copyb.remove(key);
					}
				}
				it.putExtras(copyb);
			}
		}
	}
	/**
	 * Same merge as the Intent version, with a Bundle target; presence is checked with
	 * containsKey.
	 */
	public static void copyContinueTransValue(Bundle it,Intent inputit){
		Bundle inputB = inputit.getBundleExtra(Extra_Transfer);
		if(inputB != null){
			Bundle b = it.getBundle(Extra_Transfer);
			if(b == null){
				it.putBundle(Extra_Transfer, new Bundle(inputB));
			}else{
				if(inputB.size() > 0){
					Bundle copyb = new Bundle(inputB);
					for(String key : inputB.keySet()){
						if(b.containsKey(key)){
							copyb.remove(key);
						}
					}
					b.putAll(copyb);
				}
				
				it.putBundle(Extra_Transfer, b);
			}
			
			if(inputB.size() > 0){
				Bundle copyb = new Bundle(inputB);
				for(String key : inputB.keySet()){
					if(it.containsKey(key)){
						copyb.remove(key);
					}
				}
				it.putAll(copyb);
			}
		}
	}
	
	
	/**
	 * Promotes every request parameter under "httpmap" into the transfer set and to the top level
	 * of b. It does nothing when there is no such bundle.
	 */
	public static void setHttpMapValueContinueTrans(Bundle b){
		Bundle httpmap = b.getBundle("httpmap");
		if(httpmap != null){
			addContinueTransValue(b, httpmap);
		}
	}
	// 请求map相关
	public static void addHttpMapValue(Intent it, String key, String value) {
		Bundle b = it.getBundleExtra(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		it.putExtra(Extra_HttpMap, b);
	}

	public static void addHttpMapValue(Bundle it, String key, String value) {
		Bundle b = it.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		b.putString(key, value);
		it.putBundle(Extra_HttpMap, b);
	}

	public static void addHttpMapValue(Bundle it, String key, int value) {
		Bundle b = it.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		// Stored as text, for example 5 becomes "5", so that getString in getInputHttpMapValue can
		// read it back.
		b.putString(key, String.valueOf(value));
		it.putBundle(Extra_HttpMap, b);
	}

	public static void addAllHttpMapValue(Bundle it, HashMap<String, String> map) {
		Bundle b = it.getBundle(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		for(Map.Entry<String, String> entry : map.entrySet()){
			b.putString(entry.getKey(), entry.getValue());
		}
		it.putBundle(Extra_HttpMap, b);
	}

	public static void addAllHttpMapValue(Intent it, HashMap<String, String> map) {
		Bundle b = it.getBundleExtra(Extra_HttpMap);
		if (b == null) {
			b = new Bundle();
		}
		for(Map.Entry<String, String> entry : map.entrySet()){
			b.putString(entry.getKey(), entry.getValue());
		}
		it.putExtra(Extra_HttpMap, b);
	}
	
	/**
	 * Forwards the current screen's request parameters to the next intent. Keys already in the
	 * target map are replaced by the activity's values.
	 */
	public static void addAllHttpMapValue(Intent it, Activity activity) {
		addAllHttpMapValue(it, getInputHttpMapValue(activity));
	}
	
	public static void addAllHttpMapValue(Bundle it, Activity activity) {
		addAllHttpMapValue(it, getInputHttpMapValue(activity));
	}

	/**
	 * Returns an empty map, never null, when there is no httpmap bundle. An entry that is not a
	 * String is read as null.
	 */
	public static HashMap<String, String> getInputHttpMapValue(Activity activity) {
		Bundle b = activity.getIntent().getBundleExtra(Extra_HttpMap);
		HashMap<String, String> map = new HashMap<String, String>();
		if (b != null) {
			for(String key : b.keySet()){
				map.put(key, b.getString(key));
			}
		}
		return map;
	}
	
	
	/**
	 * Returns null both when the bundle is missing and when the key is absent.
	 */
	public static String getInputHttpValue(Activity activity, String key) {
		Bundle b = activity.getIntent().getBundleExtra(Extra_HttpMap);
		if (b != null) {
			return b.getString(key);
		}
		return null;
	}
	
	private static final String Extra_PluginClassNames = "input_plugin_class_names";
	/**
	 * Appends the class name to a list in the bundle. Repeated calls add duplicates, and the list
	 * is created on first use.
	 */
	public static void addPluginClassName(Bundle bundle,Class<?> cls){
		ArrayList<String> list = bundle.getStringArrayList(Extra_PluginClassNames);
		if(list == null){
			list = new ArrayList<String>();
		}
		list.add(cls.getName());
		bundle.putStringArrayList(Extra_PluginClassNames, list);
	}

}
