/*
 * Carries values between activities inside two nested Bundle extras on an Intent or extras Bundle:
 * a "transfer" bundle of values to be passed on to later screens, and an "httpmap" bundle of
 * string parameters. Every add method fetches the existing nested bundle or creates one, puts the
 * value, then writes the bundle back. The Intent and Bundle overloads also write each value as a
 * top-level extra, while the Activity overloads touch only the nested bundle of the activity's own
 * intent. The copy methods merge a source intent's transfer bundle into a target without
 * overwriting keys the target already has.
 */
package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityValueTransfer {

	/**
	 * Key of the nested bundle holding string parameters, read back by getInputHttpMapValue and
	 * getInputHttpValue.
	 */
	public final static String Extra_HttpMap = "httpmap";
	/**
	 * Key of the nested bundle whose entries copyContinueTransValue carries from one intent to the
	 * next.
	 */
	public final static String Extra_Transfer = "transfer";
	
	/**
	 * Drops the whole transfer bundle from the activity's intent; top-level extras with the same
	 * keys stay.
	 */
	public static void clearContinueTransValue(Activity activity){
		activity.getIntent().removeExtra(Extra_Transfer);
	}
	
	/**
	 * Removes the key only from the nested bundle; unlike the Intent overload, it leaves any
	 * top-level extra of that key. Does nothing when there is no transfer bundle.
	 */
	public static void removeContinueTransValue(Activity activity,String key){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle != null){
			bundle.remove(key);
			intent.putExtra(Extra_Transfer, bundle);
		}
	}
	
	/**
	 * The Activity overloads put the value only into the transfer bundle of the activity's current
	 * intent, so it moves on only when that intent is later used as the source of
	 * copyContinueTransValue.
	 */
	public static void addContinueTransValue(Activity activity,String key,boolean value){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putBoolean(key, value);
		// This write-back is required when the bundle was created above; otherwise the new bundle
		// would never be attached to the intent.
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String key,long value){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putLong(key, value);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String key,String value){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(key, value);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String key,Serializable value){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putSerializable(key, value);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String key,int value){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt(key, value);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	/**
	 * Clears the key from both the nested bundle and the top-level extras, but only when a
	 * transfer bundle exists; a top-level extra on its own is left in place.
	 */
	public static void removeContinueTransValue(Intent intent,String key){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle != null){
			bundle.remove(key);
			intent.putExtra(Extra_Transfer, bundle);
			intent.removeExtra(key);
		}
	}
	
	/**
	 * Writes the value twice: into the transfer bundle, so that copyContinueTransValue passes it
	 * on, and as a plain extra, so that the receiving activity can read it directly.
	 */
	public static void addContinueTransValue(Intent intent,String key,int value){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt(key, value);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(key, value);
	}
	
	public static void addContinueTransValue(Intent intent,String key,String value){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(key, value);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(key, value);
	}
	
	public static void addContinueTransValue(Intent intent,String key,Serializable value){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putSerializable(key, value);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(key, value);
	}
	
	/**
	 * Merges every entry of value into both the transfer bundle and the top-level extras; entries
	 * with equal keys are overwritten in both places.
	 */
	public static void addContinueTransValue(Intent intent,Bundle value){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putAll(value);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtras(value);
	}
	
	/**
	 * Mirrors the Intent overload on an extras Bundle: nothing is removed when the bundle holds no
	 * transfer bundle.
	 */
	public static void removeContinueTransValue(Bundle extra,String key){
		Bundle bundle = extra.getBundle(Extra_Transfer);
		if(bundle != null){
			bundle.remove(key);
			extra.putBundle(Extra_Transfer, bundle);
			extra.remove(key);
		}
	}
	
	public static void addContinueTransValue(Bundle extra,String key,String value){
		Bundle bundle = extra.getBundle(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(key, value);
		extra.putBundle(Extra_Transfer, bundle);
		extra.putString(key, value);
	}
	
	public static void addContinueTransValue(Bundle extra,String key,boolean value){
		Bundle bundle = extra.getBundle(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putBoolean(key, value);
		extra.putBundle(Extra_Transfer, bundle);
		extra.putBoolean(key, value);
	}
	
	public static void addContinueTransValue(Bundle extra,String key,int value){
		Bundle bundle = extra.getBundle(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt(key, value);
		extra.putBundle(Extra_Transfer, bundle);
		extra.putInt(key, value);
	}
	
	/**
	 * Used by setHttpMapValueContinueTrans to turn every http map entry into a transfer value.
	 */
	public static void addContinueTransValue(Bundle extra,Bundle value){
		Bundle bundle = extra.getBundle(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putAll(value);
		extra.putBundle(Extra_Transfer, bundle);
		extra.putAll(value);
	}
	
	/**
	 * Merges the transfer bundle of from into intent without overwriting anything. Keys already in
	 * the target's transfer bundle, or already present as top-level extras, keep their values.
	 * Example: from holds {a=1,b=2}, and intent has transfer {a=9} plus a top-level extra b=5.
	 * Afterwards transfer is {a=9,b=2}, and the top-level extras gain a=1 while b stays 5.
	 */
	public static void copyContinueTransValue(Intent intent,Intent from){
		Bundle bundleFrom = from.getBundleExtra(Extra_Transfer);
		if(bundleFrom != null){
			Bundle bundleTo = intent.getBundleExtra(Extra_Transfer);
			if(bundleTo == null){
				// With no target transfer bundle, a copy of the source bundle is stored, so later
				// additions to the target leave the source unchanged.
				intent.putExtra(Extra_Transfer, new Bundle(bundleFrom));
			}else{
				if(bundleFrom.size() > 0){
					// Works on a copy so that removing the existing keys leaves the bundle of from
					// unchanged.
					Bundle addBundle = new Bundle(bundleFrom);
					Iterator<String> itr = bundleFrom.keySet().iterator();
					while(itr.hasNext()){
						String key = itr.next();
						if(bundleTo.containsKey(key)){
							addBundle.remove(key);
						}
					}
					bundleTo.putAll(addBundle);
				}
				intent.putExtra(Extra_Transfer, bundleTo);
			}
			// A second pass also exposes each transferred value as a top-level extra, skipping
			// keys the target already has as extras.
			if(bundleFrom.size() > 0){
				Bundle addBundle = new Bundle(bundleFrom);
				Iterator<String> itr = bundleFrom.keySet().iterator();
				while(itr.hasNext()){
					String key = itr.next();
					if(intent.hasExtra(key)){
						addBundle.remove(key);
					}
				}
				intent.putExtras(addBundle);
			}
		}
	}
	
	/**
	 * Performs the same two-step merge as the Intent overload, writing into an extras Bundle, with
	 * containsKey in place of hasExtra.
	 */
	public static void copyContinueTransValue(Bundle extras,Intent from){
		Bundle bundleFrom = from.getBundleExtra(Extra_Transfer);
		if(bundleFrom != null){
			Bundle bundleTo = extras.getBundle(Extra_Transfer);
			if(bundleTo == null){
				extras.putBundle(Extra_Transfer, new Bundle(bundleFrom));
			}else{
				if(bundleFrom.size() > 0){
					Bundle addBundle = new Bundle(bundleFrom);
					Iterator<String> itr = bundleFrom.keySet().iterator();
					while(itr.hasNext()){
						String key = itr.next();
						if(bundleTo.containsKey(key)){
							addBundle.remove(key);
						}
					}
					bundleTo.putAll(addBundle);
				}
				extras.putBundle(Extra_Transfer, bundleTo);
			}
			if(bundleFrom.size() > 0){
				Bundle addBundle = new Bundle(bundleFrom);
				Iterator<String> itr = bundleFrom.keySet().iterator();
				while(itr.hasNext()){
					String key = itr.next();
					if(extras.containsKey(key)){
						addBundle.remove(key);
					}
				}
				extras.putAll(addBundle);
			}
		}
	}
	
	/**
	 * Copies every http map parameter into the transfer bundle and the top-level extras, so the
	 * parameters follow on to later screens; does nothing when there is no http map.
	 */
	public static void setHttpMapValueContinueTrans(Bundle extras){
		Bundle bundle = extras.getBundle(Extra_HttpMap);
		if(bundle != null){
			addContinueTransValue(extras, bundle);
		}
	}
	
	/**
	 * All http map setters create the nested bundle on first use and overwrite existing keys.
	 */
	public static void addHttpMapValue(Intent intent,String key,String value){
		Bundle bundle = intent.getBundleExtra(Extra_HttpMap);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(key, value);
		intent.putExtra(Extra_HttpMap, bundle);
	}
	
	public static void addHttpMapValue(Bundle extras,String key,String value){
		Bundle bundle = extras.getBundle(Extra_HttpMap);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(key, value);
		extras.putBundle(Extra_HttpMap,bundle);
	}
	
	public static void addHttpMapValue(Bundle extras,String key,int value){
		Bundle bundle = extras.getBundle(Extra_HttpMap);
		if(bundle == null){
			bundle = new Bundle();
		}
		// Stored as a string because the readers use getString; for example, 42 is stored as "42".
		bundle.putString(key, String.valueOf(value));
		extras.putBundle(Extra_HttpMap,bundle);
	}
	
	/**
	 * Each entry overwrites an existing key; an empty map still attaches an empty http map bundle.
	 */
	public static void addAllHttpMapValue(Bundle extras,HashMap<String,String> map){
		Bundle bundle = extras.getBundle(Extra_HttpMap);
		if(bundle == null){
			bundle = new Bundle();
		}
		Iterator<Map.Entry<String,String>> itr = map.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String,String> entry = itr.next();
			bundle.putString(entry.getKey(), entry.getValue());
		}
		extras.putBundle(Extra_HttpMap,bundle);
	}
	
	public static void addAllHttpMapValue(Intent intent,HashMap<String,String> map){
		Bundle bundle = intent.getBundleExtra(Extra_HttpMap);
		if(bundle == null){
			bundle = new Bundle();
		}
		Iterator<Map.Entry<String,String>> itr = map.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String,String> entry = itr.next();
			bundle.putString(entry.getKey(), entry.getValue());
		}
		intent.putExtra(Extra_HttpMap,bundle);
	}
	
	/**
	 * Always returns a new map, which is empty when the intent carries no http map. Each value is
	 * read with getString, so a non-string entry yields null.
	 */
	public static HashMap<String,String> getInputHttpMapValue(Activity activity){
		Bundle bundle = activity.getIntent().getBundleExtra(Extra_HttpMap);
		HashMap<String,String> hm = new HashMap<String,String>();
		if(bundle != null){
			for(String key : bundle.keySet()){
				hm.put(key, bundle.getString(key));
			}
		}
		return hm;
	}
	
	/**
	 * Returns null both when the http map is missing and when the key is absent.
	 */
	public static String getInputHttpValue(Activity activity,String key){
		Bundle bundle = activity.getIntent().getBundleExtra(Extra_HttpMap);
		if(bundle != null){
			return bundle.getString(key);
		}
		return null;
	}
	
	/**
	 * Appends the class name to a string list under a fixed key. Repeated calls with the same
	 * class add duplicates, and the list is written back so that a newly created list is attached.
	 */
	public static void addPluginClassName(Bundle bundle,Class<?> clazz){
		ArrayList<String> array = bundle.getStringArrayList("input_plugin_class_names");
		if(array == null){
			array = new ArrayList<String>();
		}
		array.add(clazz.getName());
		bundle.putStringArrayList("input_plugin_class_names", array);
	}
}
