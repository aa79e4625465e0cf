/*
 * A staff filter item that turns chosen users and departments into HTTP parameters, rebuilds
 * filter data from parameters, and follows changes to the look-range filter. onAddHttpParam splits
 * the selected BaseUser items into user ids and department ids. When nothing is chosen it can fall
 * back to a default taken from the current LookType. Observers added on attach watch the
 * look-range item. In a list activity they only record mLookType, while in a find activity they
 * also show or hide this item and switch its picker activity. onInitLaunchBundle passes the
 * multi-choose and department-choose flags to that picker.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeFSHStaffDefaultValueProtocol;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeStaffActivityProtocol;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class StaffFilterItem3 extends SimpleFilterItem{
	
	private boolean mMultiChoose = true;
	private boolean mChooseDept;
	private LookType mLookType;
	private boolean mUseDefaultValueByLookType;
	private boolean mIsFindChangeByLookType = true;
	/**
	 * The same user key is read back by onBuildFilterData when filter data is rebuilt from
	 * parameters.
	 */
	private String mUserHttpKey = "uid";
	private String mDeptHttpKey = "dept";
	
	public StaffFilterItem3(String itemId) {
		super(itemId,WUtils.getString(R.string.employee));
	}
	
	public StaffFilterItem3() {
		this("staff");
	}
	
	public StaffFilterItem3 setUseDefaultValueByLookType(){
		mUseDefaultValueByLookType = true;
		return this;
	}
	
	public StaffFilterItem3 setIsFindChangeByLookType(boolean changeByLookType) {
		mIsFindChangeByLookType = changeByLookType;
		return this;
	}

	/**
	 * 是否选择部门
	 */
	public StaffFilterItem3 setChooseDept(boolean d) {
		mChooseDept = d;
		return this;
	}

	/**
	 * 是否可多选
	 */
	public StaffFilterItem3 setMultiChoose(boolean m) {
		mMultiChoose = m;
		return this;
	}
	
	public StaffFilterItem3 setUserHttpKey(String key) {
		mUserHttpKey = key;
		return this;
	}
	
	public StaffFilterItem3 setDeptHttpKey(String key) {
		mDeptHttpKey = key;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> httpParams) {
		// Starts true, so having no filter data leads straight to the default-value check.
		boolean needUseDefaultValue = true;
		DataContext currentFilterData = getCurrentFilterData();
		if(currentFilterData != null){
			StringBuffer uids = new StringBuffer();
			StringBuffer depts = new StringBuffer();
			List<BaseUser> items = currentFilterData.getItems(BaseUser.class);
			// Ids are comma-joined and the trailing comma is cut off. For example, users 1 and 2
			// with department 9 give uid "1,2" and dept "9".
			if(items.size() > 0){
				for(BaseUser bu : items){
					if(bu.isDept()){
						depts.append(bu.getId()).append(",");
					}else{
						uids.append(bu.getId()).append(",");
					}
				}
				if(uids.length() > 0){
					needUseDefaultValue = false;
					uids.setLength(uids.length() - 1);
					httpParams.put(mUserHttpKey, uids.toString());
				}else{
					// If only departments are chosen, this stays true until the department branch
					// below clears it.
					needUseDefaultValue = true;
				}
				
				if(depts.length() > 0){
					needUseDefaultValue = false;
					depts.setLength(depts.length() - 1);
					httpParams.put(mDeptHttpKey, depts.toString());
				}
			}else{
				// With no BaseUser items, the DataContext id is sent as the user id.
				if(!TextUtils.isEmpty(currentFilterData.getId())){
					needUseDefaultValue = false;
					httpParams.put(mUserHttpKey, currentFilterData.getId());
				}
			}
		}
		
		// The default applies only when it is enabled and the current LookType implements
		// LookTypeFSHStaffDefaultValueProtocol; otherwise no user key is added.
		if(needUseDefaultValue && mUseDefaultValueByLookType){
			if(mLookType != null && mLookType instanceof LookTypeFSHStaffDefaultValueProtocol){
				LookTypeFSHStaffDefaultValueProtocol lt = (LookTypeFSHStaffDefaultValueProtocol) mLookType;
				httpParams.put(mUserHttpKey, lt.getDefaultValue());
			}
		}
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle style,InfoItemAdapter adapter) {
		// The FindStyle may build the staff row itself. The standard build runs only when it
		// returns false.
		if(!style.onBuildStaffItem(this, adapter)){
			super.onBuildFilterAdapter(style,adapter);
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> params){
		// Returns null when there are no user ids. Without "uname", the names come from the
		// VCardProvider cache in id order; for example, "1,2" becomes "nameOf1,nameOf2".
		String ids = params.get(mUserHttpKey);
		if(TextUtils.isEmpty(ids)){
			return null;
		}
		String name = params.get("uname");
		//name为空时，根据id从缓存中查找名称
		if(TextUtils.isEmpty(name)){
			String[] split = ids.split(",");
			if(split != null){
				StringBuilder sb = new StringBuilder();
				for(String id : split){
					sb.append(VCardProvider.getInstance().getCacheName(id)).append(",");
				}
				if(sb.length() > 0){
					sb.setLength(sb.length() - 1);
					name = sb.toString();
				}
			}
		}
		return new DataContext(ids, name);
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		// Registered only when the default comes from the LookType. It just keeps mLookType
		// current for onAddHttpParam and never changes visibility.
		if(mUseDefaultValueByLookType){
			activity.registerPlugin(new FilterItem.FilterDataObserver() {
				
				@Override
				public void onFilterDataChanged(FilterItem filterItem) {
					// The look-range item is recognised by comparing its id with the look_range
					// string resource.
					if(WUtils.getString(R.string.look_range).equals(filterItem.getId())){
						DataContext dc = filterItem.getCurrentFilterData();
						if(dc != null){
							LookType lt = dc.getItem(LookType.class);
							if(lt != null){
								mLookType = lt;
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onAttachFindActivity(BaseActivity activity) {
		super.onAttachFindActivity(activity);
		activity.registerPlugin(new FilterItem.FilterDataObserver() {
			
			@Override
			public void onFilterDataChanged(FilterItem filterItem) {
				if(WUtils.getString(R.string.look_range).equals(filterItem.getId())){
					DataContext dc = filterItem.getCurrentFilterData();
					if(dc != null){
						LookType lt = dc.getItem(LookType.class);
						if(lt != null){
							onLookTypeChanged(lt);
						}
					}
				}
			}
		});
	}
	
	public LookType getCurLookType(){
		return mLookType;
	}
	
	protected boolean setCurLookType(LookType lookType){
		// Returns whether a LookType was already set. The filter data is reset to its default only
		// in that case, so the first assignment keeps any existing selection.
		boolean ret = mLookType != null;
		mLookType = lookType;
		if(ret){
			setCurrentFilterData(buildDefaultDataContext());
		}
		return ret;
	}
	
	protected void onLookTypeChanged(LookType lookType){
		// When switching is off, the LookType is only recorded, with no reset, visibility change
		// or new launch class.
		if(mIsFindChangeByLookType){
			setCurLookType(lookType);
			// Protocol look types choose the picker activity and its bundle; a null activity hides
			// the item.
			if(lookType instanceof LookTypeStaffActivityProtocol){
				LookTypeStaffActivityProtocol lt = (LookTypeStaffActivityProtocol)lookType;
				Class<?> staffActivity = lt.getStaffActivity();
				if(staffActivity == null){
					hide();
				}else{
					show();
					setLaunchClass(staffActivity);
					putBundle(lt.getStaffActivityBundle());
				}
			}else{
				// Look type "all" opens the org picker, "subordinate" opens SubordinateActivity,
				// and any other type hides the item.
				if(lookType.isAll()){
					show();
					setLaunchClass(OrgActivity.getOrgActivityClass());
				}else if(lookType.isSubordinate()){
					show();
					setLaunchClass(SubordinateActivity.class);
				}else{
					hide();
				}
			}
		}else{
			mLookType = lookType;
		}
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		// Tells the picker whether several entries may be chosen and whether departments can be
		// selected.
		WUtils.buildChooseBundle(bundle, mMultiChoose);
		bundle.putBoolean("departselect", mChooseDept);
	}

}
