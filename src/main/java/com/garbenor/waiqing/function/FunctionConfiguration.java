/*
 * How the screens of one function are put together: which activities list, find, fill and show
 * its items, whether its forms take custom fields from the server, its filter items and loose
 * values. A configuration is registered per function id with FunctionManager; functions without
 * one get a configuration with nothing set.
 */
package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ApplicationConfig;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfiguration{

	/** Chooses the activity to open, possibly by the launch bundle. */
	public static interface ActivityLaunchProvider{
		public Class<?> getLaunchActivity(Activity activity,Bundle bundle);
	}

	/** Always the same class. */
	public static class ClassActivityLaunchProvider implements ActivityLaunchProvider{
		private final Class<?> mClass;

		public ClassActivityLaunchProvider(Class<?> c){
			mClass = c;
		}

		@Override
		public Class<?> getLaunchActivity(Activity activity, Bundle bundle) {
			return mClass;
		}
	}

	/** Makes the filter items of the function's list. */
	public static interface FilterItemsCreator{
		public List<FilterItem> createFilterItems(BaseActivity activity);
	}

	private final String mFunId;
	private final DataContext mValues = new DataContext("values");
	private Class<?> mListActivityClass;
	private Class<?> mFindActivityClass;
	private Class<?> mFunLauncherActivityClass;
	private Class<? extends Activity> mDetailTabActivityClass;
	private Class<?> mDraftClass;
	private ActivityLaunchProvider mFillActivityLaunchProvider;
	private ActivityLaunchProvider mDetailActivityLaunchProvider;
	private FilterItemsCreator mFilterItemsCreator;
	private FindStyle mFindStyle;
	private boolean mUseCustomFields;
	private boolean mSaveDbByFunId;
	private String mFillText;

	public FunctionConfiguration(String funId){
		mFunId = funId;
	}

	public String getFunId(){
		return mFunId;
	}

	/** Loose per-function settings, such as "detail_get_fun_id". */
	public DataContext getValues(){
		return mValues;
	}

	public FunctionConfiguration setListActivityClass(Class<?> c){
		mListActivityClass = c;
		return this;
	}

	public Class<?> getListActivityClass(){
		return mListActivityClass;
	}

	public FunctionConfiguration setFindActivityClass(Class<?> c){
		mFindActivityClass = c;
		return this;
	}

	/** The function's own find screen, else the application's. */
	public Class<?> getFindActivityClass(){
		return mFindActivityClass == null ? ApplicationConfig.sDefaultConfig.getFindActivityClass() : mFindActivityClass;
	}

	public FunctionConfiguration setFunLauncherActivityClass(Class<?> c){
		mFunLauncherActivityClass = c;
		return this;
	}

	public Class<?> getFunLauncherActivityClass(){
		return mFunLauncherActivityClass == null ? ApplicationConfig.sDefaultConfig.getFunLauncherActivityClass() : mFunLauncherActivityClass;
	}

	public FunctionConfiguration setDetailTabActivityClass(Class<? extends Activity> c){
		mDetailTabActivityClass = c;
		return this;
	}

	public Class<? extends Activity> getDetailTabActivityClass(){
		return mDetailTabActivityClass;
	}

	public FunctionConfiguration setFillActivityClass(Class<?> c){
		return setFillActivityLaunchProvider(new ClassActivityLaunchProvider(c));
	}

	public FunctionConfiguration setFillActivityLaunchProvider(ActivityLaunchProvider provider){
		mFillActivityLaunchProvider = provider;
		return this;
	}

	/** Never null: without a fill screen the provider answers null. */
	public ActivityLaunchProvider getFillActivityLaunchProvider(){
		return mFillActivityLaunchProvider == null ? new ClassActivityLaunchProvider(null) : mFillActivityLaunchProvider;
	}

	public FunctionConfiguration setDetailActivityClass(Class<?> c){
		mDetailActivityLaunchProvider = new ClassActivityLaunchProvider(c);
		return this;
	}

	public FunctionConfiguration setDetailActivityLaunchProvider(ActivityLaunchProvider provider){
		mDetailActivityLaunchProvider = provider;
		return this;
	}

	public ActivityLaunchProvider getDetailActivityLaunchProvider(){
		return mDetailActivityLaunchProvider == null ? new ClassActivityLaunchProvider(null) : mDetailActivityLaunchProvider;
	}

	public FunctionConfiguration setDraftClass(Class<?> c){
		mDraftClass = c;
		return this;
	}

	public Class<?> getDraftClass(){
		return mDraftClass;
	}

	public boolean hasDraft(){
		return mDraftClass != null;
	}

	public FunctionConfiguration setFillText(String text){
		mFillText = text;
		return this;
	}

	/**
	 * The text of the add action; without one set, a function with a fill screen gets "Add" when
	 * withDefault is true, and null otherwise (no add action).
	 */
	public CharSequence getFillText(boolean withDefault){
		if(mFillText == null && withDefault && mFillActivityLaunchProvider != null){
			return com.garbenor.core.XApplication.getApplication().getString(com.garbenor.core.R.string.add);
		}
		return mFillText;
	}

	public FunctionConfiguration setUseCustomFields(boolean use){
		mUseCustomFields = use;
		return this;
	}

	public boolean isUseCustomFields(){
		return mUseCustomFields;
	}

	public FunctionConfiguration setSaveDbByFunId(boolean save){
		mSaveDbByFunId = save;
		return this;
	}

	public boolean isSaveDbByFunId(){
		return mSaveDbByFunId;
	}

	public FunctionConfiguration setFindStyle(FindStyle findStyle){
		mFindStyle = findStyle;
		return this;
	}

	/** Never null: the base style unless one was set. */
	public FindStyle getFindStyle(){
		if(mFindStyle == null){
			mFindStyle = new FindStyle();
		}
		return mFindStyle;
	}

	public FunctionConfiguration setFilterItemsCreator(FilterItemsCreator creator){
		mFilterItemsCreator = creator;
		return this;
	}

	public List<FilterItem> createFilterItems(BaseActivity activity){
		return mFilterItemsCreator == null ? new ArrayList<FilterItem>() : mFilterItemsCreator.createFilterItems(activity);
	}

	/** Makes filter items from a function's custom fields. */
	public static interface CustomFieldsFilterItemsCreator{
		public List<FilterItem> createFilterItems(BaseActivity activity,CustomFieldsGroup group);
	}

	private CustomFieldsFilterItemsCreator mCustomFieldsFilterItemsCreator;

	public FunctionConfiguration setCustomFieldsFilterItemsCreator(CustomFieldsFilterItemsCreator creator){
		mCustomFieldsFilterItemsCreator = creator;
		return this;
	}

	/** Filter items for the custom fields; none unless a creator is set. */
	public List<FilterItem> createFilterItemByCustomFields(BaseActivity activity,CustomFieldsGroup group){
		return group == null || mCustomFieldsFilterItemsCreator == null ? new ArrayList<FilterItem>()
				: mCustomFieldsFilterItemsCreator.createFilterItems(activity, group);
	}

	private com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler.ChoosePictureProvider mChoosePictureProvider;

	public FunctionConfiguration setChoosePictureProvider(com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler.ChoosePictureProvider provider){
		mChoosePictureProvider = provider;
		return this;
	}

	/** How the function's photo fields take pictures; null for the camera. */
	public com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler.ChoosePictureProvider getChoosePictureProvider(){
		return mChoosePictureProvider;
	}

	/** A hook for configurations that add field creators to a form's builder. */
	public void onInitCustomFieldsHandler(FieldsBuildHandler handler){
	}
}
