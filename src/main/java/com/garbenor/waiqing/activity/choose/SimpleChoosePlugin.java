/*
 * Carries choose-screen settings through the launch Intent. The static builders pack flags, a
 * level-data event code, an item class name, a DataContext and extra values into a Bundle, and add
 * this plugin's class name to it. Once attached to the activity, the plugin reads those extras
 * back: it returns the event code stored under Extra_Url and loads the item class by name.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.BundleBuilder;

import java.util.Map;

public class SimpleChoosePlugin extends ActivityPlugin<BaseUserMultiLevelActivity>
	implements BaseUserMultiLevelActivity.LevelDataEventCodePlugin,
	SimpleMultiLevelChooseActivity.SimpleMultiLevelChoosePlugin,
	MultiLevelChooseActivity.MultiLevelChoosePlugin{
	
	public static final String Extra_Url = "extra_url";
	public static final String Extra_ItemClass = "extra_item_class";
	
	/**
	 * Builds a choose bundle without an event code; "choose" is always true here and the two flags
	 * are passed through as given.
	 */
	public static Bundle buildChooseBundle(boolean multiChoose,boolean departSelectable){
		Bundle bundle = new BundleBuilder()
			.putBoolean("choose", true)
			.putBoolean("multichoose", multiChoose)
			.putBoolean("departselect", departSelectable)
			.build();
		SystemUtils.addPluginClassName(bundle, SimpleChoosePlugin.class);
		return bundle;
	}
	
	/**
	 * The short overloads pass null for whatever they omit, and the full builder skips each null
	 * part.
	 */
	public static Bundle buildChooseBundle(String eventCode){
		return buildChooseBundle(eventCode,null,null,null);
	}
	
	public static Bundle buildChooseBundle(String eventCode,Bundle vals){
		return buildChooseBundle(eventCode,null,null,vals);
	}
	
	public static Bundle buildChooseBundle(String eventCode,Class<?> clsItem){
		return buildChooseBundle(eventCode,clsItem,null,null);
	}
	
	public static Bundle buildChooseBundle(String eventCode,Class<?> clsItem,Bundle vals){
		return buildChooseBundle(eventCode,clsItem,null,vals);
	}
	
	public static Bundle buildChooseBundle(String eventCode,Class<?> clsItem,DataContext DataContext){
		return buildChooseBundle(eventCode,clsItem,DataContext,null);
	}
	
	public static Bundle buildChooseBundle(String eventCode,Class<?> clsItem,DataContext DataContext,Bundle vals){
		// departselect is set to false before vals are merged, so a "departselect" key in vals
		// overrides it.
		Bundle bundle = new BundleBuilder()
			.putString(Extra_Url, eventCode)
			.putBoolean("departselect", false)
			.build();
		if(clsItem != null){
			bundle.putString(Extra_ItemClass, clsItem.getName());
		}
		if(DataContext != null){
			bundle.putSerializable("data", DataContext);
		}
		if(vals != null){
			bundle.putAll(vals);
		}
		SystemUtils.addPluginClassName(bundle, SimpleChoosePlugin.class);
		return bundle;
	}
	
	/**
	 * Writes each entry as a string extra into the given bundle and returns that bundle, replacing
	 * keys already present; this lets it extend a bundle built above.
	 */
	public static Bundle buildHttpValues(Bundle bundle,Map<String,String> values){
		for(String key : values.keySet()){
			bundle.putString(key, values.get(key));
		}
		return bundle;
	}
	
	@Override
	public String getLevelDataEventCode() {
		return mActivity.getIntent().getStringExtra(Extra_Url);
	}

	@Override
	public Class<?> getItemClass() {
		// A missing, empty or unloadable class name falls back to BaseUser; a load failure is only
		// printed.
		String cls = mActivity.getIntent().getStringExtra(Extra_ItemClass);
		if(!TextUtils.isEmpty(cls)){
			try {
				return Class.forName(cls);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return BaseUser.class;
	}
}
