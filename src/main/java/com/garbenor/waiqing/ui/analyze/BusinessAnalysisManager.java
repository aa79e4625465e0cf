/*
 * Singleton that decides whether the business analysis tab appears on the main screen. After each
 * HTTP login it reads "is_have_business", caches it and persists it as a TipItem marker. If the
 * value differs from what the tab currently shows, it asks the main activity to reload its tabs on
 * the main thread. onLoadTab records the reload handler and current visibility, and returns the
 * tab or null.
 */
package com.garbenor.waiqing.ui.analyze;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class BusinessAnalysisManager implements HttpLoginListener,MainActivityTabPlugin {
	
	private static BusinessAnalysisManager instance = new BusinessAnalysisManager();
	
	public static BusinessAnalysisManager getInstance(){
		return instance;
	}
	
	private BusinessAnalysisManager(){}
	
	/**
	 * Null means not yet known. It is filled by the next login result or lazily by isShowBusiness.
	 */
	Boolean mIsShowBusiness;
	String mTipId = "business_analysis";
	
	/**
	 * Visibility as of the last onLoadTab. It is written there and read in onHttpLogined, which
	 * hands its work to the main-thread handler.
	 */
	volatile boolean mIsBusinessShowing;
	MainActivity.ReloadTabHandler mReloadTabHandler;

	@Override
	public void onHttpLogined(Event event, JSONObject joData) {

		boolean isShow = WUtils.safeGetBoolean(joData, "is_have_business");
		mIsShowBusiness = isShow;
		if(isShow){
			TipItem.save(mTipId);
		}else{
			TipItem.delete(mTipId);
		}
		if(mIsBusinessShowing != isShow){
			XApplication.getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again on the main thread, because state may change before the posted
					// task runs. Nothing reloads if no MainActivity has loaded its tabs yet.
					if(mIsBusinessShowing != isShowBusiness()){
						if(mReloadTabHandler != null){
							mReloadTabHandler.requestReloadTab();
						}
					}
				}
			});
		}
	}

	@Override
	public MainTabInfo onLoadTab(MainActivity mainActivity) {
		mReloadTabHandler = mainActivity.createReloadTabHandler();
		mIsBusinessShowing = isShowBusiness();
		if(mIsBusinessShowing){
			return new MainTabInfo(BusinessAnalysisActivity.class,
					CustomTextManager.getInstance().formatCustomText(WUtils.getString(R.string.business_analysis)), 
                    R.drawable.selector_tab_stats, 
                    20);
		}
		return null;
	}
	
	/**
	 * Falls back to the persisted marker, so without a fresh login the last saved value decides.
	 */
	public boolean isShowBusiness(){
		if(mIsShowBusiness == null){
			mIsShowBusiness = TipItem.read(mTipId) != null;
		}
		return mIsShowBusiness; 
	}
	
}
