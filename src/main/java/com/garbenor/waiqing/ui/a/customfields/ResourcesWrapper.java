/*
 * Wraps an existing Resources object and forwards almost every lookup to it. There are two
 * exceptions. First, getText(int) and both getString overloads pass their result through
 * CustomTextManager's formatCustomText. Second, the drawable and color-state-list lookups may
 * first translate the id through ResourceConflictConfig for the current module. A single static
 * REAL_ID, shared by all instances, records the most recent translated id, and a request for
 * exactly that id skips translation. Any exception during translation is swallowed, and the lookup
 * then proceeds with the original id.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.garbenor.app.AppAplication;
import com.garbenor.app.resources.ResourceConflictConfig;
import com.garbenor.core.XApplication;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class ResourcesWrapper extends Resources {

	private Resources mResources;
	
	/**
	 * Returns null unless the application instance is an AppAplication. A null or empty module
	 * name turns off id translation in every lookup below.
	 */
	public static String getCurrentMoudleName(){
		String moudle = null;
		if(XApplication.getInstance() instanceof AppAplication){
			moudle = AppAplication.getAppContext().getModuleName();
		}
		return moudle;
	}

	/**
	 * The superclass is built from the wrapped object's assets, display metrics and configuration.
	 * This keeps the super.* fallbacks below resolving against the same assets.
	 */
	public ResourcesWrapper(Resources resources) {
		super(resources.getAssets(), resources.getDisplayMetrics(),
				resources.getConfiguration());
		mResources = resources;
	}

	/**
	 * Only this overload and the two getString overloads apply custom text formatting. getText(id,
	 * def), the quantity variants and the array variants return the wrapped values unchanged.
	 */
	@Override
	public CharSequence getText(int id) throws NotFoundException {
		CharSequence charText = mResources.getText(id);
		if(charText != null){
			charText = CustomTextManager.getInstance().formatCustomText(charText.toString()); 
		}
		return charText;
	}

	@Override
	public CharSequence getQuantityText(int id, int quantity)
			throws NotFoundException {
		return mResources.getQuantityText(id, quantity);
	}

	@Override
	public String getString(int id) throws NotFoundException {
		String text = mResources.getString(id);
		if(text != null){
			text = CustomTextManager.getInstance().formatCustomText(text);
		}
		return text;
	}

	@Override
	public String getString(int id, Object... formatArgs)
			throws NotFoundException {
		String text = mResources.getString(id, formatArgs);
		if(text != null){
			text = CustomTextManager.getInstance().formatCustomText(text);
		}
		return text;
	}

	@Override
	public String getQuantityString(int id, int quantity, Object... formatArgs)
			throws NotFoundException {
		return mResources.getQuantityString(id, quantity, formatArgs);
	}

	@Override
	public String getQuantityString(int id, int quantity)
			throws NotFoundException {
		return mResources.getQuantityString(id, quantity);
	}

	@Override
	public CharSequence getText(int id, CharSequence def) {
		return mResources.getText(id, def);
	}

	@Override
	public CharSequence[] getTextArray(int id) throws NotFoundException {
		return mResources.getTextArray(id);
	}

	@Override
	public String[] getStringArray(int id) throws NotFoundException {
		return mResources.getStringArray(id);
	}

	@Override
	public int[] getIntArray(int id) throws NotFoundException {
		return mResources.getIntArray(id);
	}

	@Override
	public TypedArray obtainTypedArray(int id) throws NotFoundException {
		return mResources.obtainTypedArray(id);
	}

	@Override
	public float getDimension(int id) throws NotFoundException {
		return mResources.getDimension(id);
	}

	@Override
	public int getDimensionPixelOffset(int id) throws NotFoundException {

		return mResources.getDimensionPixelOffset(id);
	}

	@Override
	public int getDimensionPixelSize(int id) throws NotFoundException {

		return mResources.getDimensionPixelSize(id);
	}

	@Override
	public float getFraction(int id, int base, int pbase) {

		return mResources.getFraction(id, base, pbase);
	}

	/**
	 * Example: when id A is requested and maps to B, REAL_ID becomes B and B is loaded. A later
	 * request for B then skips the mapping. If getRealId throws, the code falls through to loading
	 * A.
	 */
	@Override
	public Drawable getDrawable(int id, Resources.Theme theme)
			throws NotFoundException {
		try {
			Log.d("getDrawable", String.format("id:%s", Integer.toHexString(id)));
			if(!isRealId(id)){
				String moudleName = getCurrentMoudleName();
				if(!TextUtils.isEmpty(moudleName)){
					int realId = ResourceConflictConfig.getRealId(id, moudleName);
					setRealId(realId);
					Log.d("getDrawable", String.format("id:%s,realId:%s", Integer.toHexString(id),Integer.toHexString(realId)));
					return mResources.getDrawable(realId,theme);
				}
			}
		} catch (Exception e) {
		}
		// This fallback goes to the wrapped object. The density and color-state-list fallbacks
		// below go to super instead.
		return mResources.getDrawable(id,theme);
	}

	@Override
	public Drawable getDrawableForDensity(int id, int density)
			throws NotFoundException {

		return mResources.getDrawableForDensity(id, density);
	}
	
	@Override
	public Drawable getDrawableForDensity(int id, int density,Theme theme) {
		try {
			Log.d("getDrawableForDensity", String.format("id:%s", Integer.toHexString(id)));
			if(!isRealId(id)){
				String moudleName = getCurrentMoudleName();
				if(!TextUtils.isEmpty(moudleName)){
					int realId = ResourceConflictConfig.getRealId(id, moudleName);
					setRealId(realId);
					Log.d("getDrawableForDensity", String.format("id:%s,realId:%s", Integer.toHexString(id),Integer.toHexString(realId)));
					return mResources.getDrawableForDensity(realId, density, theme);
				}
			}
		} catch (Exception e) {
		}
		return super.getDrawableForDensity(id, density, theme);
	}
	

	@Override
	public Movie getMovie(int id) throws NotFoundException {

		return mResources.getMovie(id);
	}

	@Override
	public int getColor(int id) throws NotFoundException {

		return mResources.getColor(id);
	}
	
	/**
	 * Static and unsynchronised, so every wrapper instance and thread reads and overwrites the
	 * same value.
	 */
	private static int REAL_ID;
	/**
	 * Returns its argument, so the call can be used inline.
	 */
	public static int setRealId(int id){
		REAL_ID = id;
		return id;
	}
	public static boolean isRealId(int id){
		return REAL_ID == id;
	}
	
	@Override
	public ColorStateList getColorStateList(int id) throws NotFoundException {
		try {
			Log.d("getColorStateList", String.format("id:%s", Integer.toHexString(id)));
			if(!isRealId(id)){
				String moudleName = getCurrentMoudleName();
				if(!TextUtils.isEmpty(moudleName)){
					int realId = ResourceConflictConfig.getRealId(id, moudleName);
					setRealId(realId);
					Log.d("getColorStateList", String.format("id:%s,realId:%s", Integer.toHexString(id),Integer.toHexString(realId)));
					return mResources.getColorStateList(realId);
				}
			}
		} catch (Exception e) {
		}
		// Reached when the id equals REAL_ID, when there is no module name, or when translation
		// threw.
		return super.getColorStateList(id);
	}
	
	@Override
	public ColorStateList getColorStateList(int id,Theme  theme) throws NotFoundException {
		try {
			Log.d("getColorStateList", String.format("id:%s", Integer.toHexString(id)));
			if(!isRealId(id)){
				String moudleName = getCurrentMoudleName();
				if(!TextUtils.isEmpty(moudleName)){
					int realId = ResourceConflictConfig.getRealId(id, moudleName);
					setRealId(realId);
					Log.d("getColorStateList", String.format("id:%s,realId:%s", Integer.toHexString(id),Integer.toHexString(realId)));
					// The themed overload of getColorStateList exists only from API 23 (M) onward.
					// Older devices load the mapped id without a theme.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
						return mResources.getColorStateList(realId,theme);
						}else{
							return mResources.getColorStateList(realId);
						}
				}
			}
		} catch (Exception e) {
		}
		// Reached on the same three paths as the unthemed overload, and always keeps the original
		// id.
		return super.getColorStateList(id,theme);
	}

	@Override
	public boolean getBoolean(int id) throws NotFoundException {

		return mResources.getBoolean(id);
	}

	@Override
	public int getInteger(int id) throws NotFoundException {

		return mResources.getInteger(id);
	}

	@Override
	public XmlResourceParser getLayout(int id) throws NotFoundException {

		return mResources.getLayout(id);
	}

	@Override
	public XmlResourceParser getAnimation(int id) throws NotFoundException {

		return mResources.getAnimation(id);
	}

	@Override
	public XmlResourceParser getXml(int id) throws NotFoundException {

		return mResources.getXml(id);
	}

	@Override
	public InputStream openRawResource(int id) throws NotFoundException {

		return mResources.openRawResource(id);
	}

	@Override
	public InputStream openRawResource(int id, TypedValue value)
			throws NotFoundException {

		return mResources.openRawResource(id, value);
	}

	@Override
	public AssetFileDescriptor openRawResourceFd(int id)
			throws NotFoundException {
		return mResources.openRawResourceFd(id);
	}

	@Override
	public void getValue(int id, TypedValue outValue, boolean resolveRefs)
			throws NotFoundException {
		mResources.getValue(id, outValue, resolveRefs);
	}

	@Override
	public void getValueForDensity(int id, int density, TypedValue outValue,
			boolean resolveRefs) throws NotFoundException {
		mResources.getValueForDensity(id, density, outValue, resolveRefs);
	}

	@Override
	public void getValue(String name, TypedValue outValue, boolean resolveRefs)
			throws NotFoundException {
		mResources.getValue(name, outValue, resolveRefs);
	}
	
	@Override
	public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {

		return mResources.obtainAttributes(set, attrs);
	}

	@Override
	public DisplayMetrics getDisplayMetrics() {

		return mResources.getDisplayMetrics();
	}

	@Override
	public Configuration getConfiguration() {

		return mResources.getConfiguration();
	}

	@Override
	public int getIdentifier(String name, String defType, String defPackage) {

		return mResources.getIdentifier(name, defType, defPackage);
	}

	@Override
	public String getResourceName(int resid) throws NotFoundException {
		return mResources.getResourceName(resid);
	}

	@Override
	public String getResourcePackageName(int resid) throws NotFoundException {
		return mResources.getResourcePackageName(resid);
	}

	@Override
	public String getResourceTypeName(int resid) throws NotFoundException {

		return mResources.getResourceTypeName(resid);
	}

	@Override
	public String getResourceEntryName(int resid) throws NotFoundException {

		return mResources.getResourceEntryName(resid);
	}

	@Override
	public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle)
			throws XmlPullParserException, IOException {

		mResources.parseBundleExtras(parser, outBundle);
	}

	@Override
	public void parseBundleExtra(String tagName, AttributeSet attrs,
			Bundle outBundle) throws XmlPullParserException {

		mResources.parseBundleExtra(tagName, attrs, outBundle);
	}
}
