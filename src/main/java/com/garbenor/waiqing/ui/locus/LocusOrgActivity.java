/*
 * Organization tree used to pick whose track to view. Tapping a department drills down through the
 * inherited multi-level logic, while tapping a person opens LocusActivity for that user. Level
 * loading and search are both HTTP runners against the LocusOrg URL that parse rows into LocusOrg.
 * Each request gets is_need_status=1, and the department-id key comes from LocusManager. The
 * adapter replaces each person's check icon with a status tag, taken from a built-in map or a
 * registered LocusStatusResIdPlugin.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Iterator;

public class LocusOrgActivity extends OrgActivity{
	
	/**
	 * Launches the class set through setLocusOrgActivityClass, so a subclass replaces this screen
	 * for every caller, including LocusManager's history_track route.
	 */
	public static void launch(Activity activity,Bundle bundle){
		SystemUtils.launchActivity(activity, sLocusOrgActivityClass, bundle);
	}
	
	private static Class<? extends LocusOrgActivity> sLocusOrgActivityClass = LocusOrgActivity.class;
	public static void setLocusOrgActivityClass(Class<? extends LocusOrgActivity> cls){
		sLocusOrgActivityClass = cls;
	}
	public static Class<? extends LocusOrgActivity> getLocusOrgActivityClass(){
		return sLocusOrgActivityClass;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText.setHint(R.string.locus_org_search_hint);
		// The runners are registered under the same codes that onGetExcuteEventCode and
		// getSearchEventCode return; the search code is the URL plus "search".
		mEventManager.registerEventRunner(URLUtils.LocusOrg, 
				new BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner(URLUtils.LocusOrg, LocusOrg.class).
				setDepartIdHttpKey(LocusManager.getInstance().getOrgDeptIdKey()));
		mEventManager.registerEventRunner(getSearchEventCode(), new BaseUserMultiLevelActivity.SimpleSearchHttpRunner(URLUtils.LocusOrg, LocusOrg.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// An explicit input title wins; when it is empty, the function name is used.
		String title = WUtils.getInputTitle(this);
		if(TextUtils.isEmpty(title)){
			ba.mTitleText = FunUtils.getFunName(this);
		}else{
			ba.mTitleText = title;
		}
	}

	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.LocusOrg;
	}
	
	@Override
	public String getSearchEventCode() {
		return URLUtils.LocusOrg+"search";
	}

	@Override
	public Class<?> getItemClass() {
		return LocusOrg.class;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new LocusOrgAdapter(this);
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> map) {
		super.onBuildHttpValues(map);
		map.put("is_need_status", "1");
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		// Departments keep the inherited drill-down; any other item opens that user's track.
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			LocusActivity.launch(this, user.getId(), user.getName());
		}
	}
	
	private static class LocusOrg extends OrgActivity.OrgItem{
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * A nonzero loc_status takes precedence over status when the adapter picks the icon.
		 */
		int status;
		int loc_status;

		public LocusOrg(String id) {
			super(id);
		}
	}
	
	private static class LocusOrgAdapter extends MultiChooseUserAdapter{
		
		/**
		 * Maps status 1, 2, 4 and 5 to tags; any other status, such as 3, gets 0 from
		 * SparseIntArray.get.
		 */
		private SparseIntArray mMapLocusStatusToResId = new SparseIntArray();
		private LocusStatusResIdPlugin mResIdPlugin;
		
		public LocusOrgAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
			mMapLocusStatusToResId.put(1, R.drawable.track_tag_normal);
			mMapLocusStatusToResId.put(2, R.drawable.track_tag_other);
			mMapLocusStatusToResId.put(4, R.drawable.track_tag_none);
			mMapLocusStatusToResId.put(5, R.drawable.track_tag_lack);
			// the first registered plugin, if any, overrides the default status icons
			Iterator iterator = XApplication.getManagers(LocusStatusResIdPlugin.class).iterator();
			if(iterator.hasNext()){
				mResIdPlugin = (LocusStatusResIdPlugin) iterator.next();
			}
		}
		
		@Override
		protected void onUpdateView(View view, BaseUserAdapter.ViewHolder viewHolder, BaseUser baseUser) {
			super.onUpdateView(view, viewHolder, baseUser);
			if(baseUser.isDept() == false){
				LocusOrg org = (LocusOrg) baseUser;
				// With loc_status 0 and status 2, the icon is track_tag_other; with loc_status 5,
				// it is track_tag_lack whatever status holds.
				int status;
				if(org.loc_status == 0){
					status = org.status;
				}else{
					status = org.loc_status;
				}
				if(mResIdPlugin == null){
					viewHolder.mImageViewCheck.setImageResource(mMapLocusStatusToResId.get(status));
				}else{
					viewHolder.mImageViewCheck.setImageResource(mResIdPlugin.getLocusStatusResId(status));
				}
			}
		}
		
	}

}
