/*
 * A staff filter that keeps SimpleFilterItem's rows and chooser. Chosen users and departments are
 * split into two comma-joined HTTP parameters. The current look range, read from the filter whose
 * id is the look_range string, decides whether the staff row is shown and which chooser it opens.
 * When nothing is chosen, it can also supply a default user value.
 */
package com.garbenor.waiqing.ui.a.filteritem;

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
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 选择员工(包括用户和部门), 支持多选, 选择好员工以后, 改变FilterData
 */
public class StaffFilterItem extends SimpleFilterItem{
	
	/**
	 * Passed to WUtils.buildChooseBundle in every launch bundle; defaults to true.
	 */
	private boolean mMultiChoose = true;
	/**
	 * Sent to the chooser as "departselect".
	 */
	private boolean mChooseDept;
	
	private String mUserHttpKey = "uid";
	private String mDeptHttpKey = "dept";

    /**
     * Latest look type seen. Both the default HTTP value and setCurLookType read it.
     */
    private LookType mLookType;
	/**
	 * When false, onLookTypeChanged only records the look type and leaves visibility, chooser and
	 * data alone.
	 */
	private boolean mIsFindChangeByLookType = true;
    /**
     * Turns on the default user parameter and the list-screen observer that records the look type.
     */
    private boolean mUseDefaultValueByLookType;
	
	public StaffFilterItem() {
		this("staff");
	}
	public StaffFilterItem(String id) {
		super(id, WUtils.getString(R.string.employee));
	}
	
    public StaffFilterItem setUseDefaultValueByLookType(){
        mUseDefaultValueByLookType = true;
        return this;
    }

    public StaffFilterItem setIsFindChangeByLookType(boolean isFindChangeByLookType){
        mIsFindChangeByLookType = isFindChangeByLookType;
        return this;
    }
    
	public StaffFilterItem setChooseDept(boolean chooseDept) {
		mChooseDept = chooseDept;
		return this;
	}
	
	public StaffFilterItem setMultiChoose(boolean multiChoose){
		mMultiChoose = multiChoose;
		return this;
	}
	
	public StaffFilterItem setUserHttpKey(String key){
		mUserHttpKey = key;
		return this;
	}
	
	public StaffFilterItem setDeptHttpKey(String key){
		mDeptHttpKey = key;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
	    DataContext dataContext = getCurrentFilterData();
	    boolean noValue = true;
        if(dataContext != null){
        	// Ids are joined with trailing commas, and the last comma is cut. For example, users 3
        	// and 7 plus department 9 give uid=3,7 and dept=9.
        	StringBuffer sbUser = new StringBuffer();
        	StringBuffer sbDept = new StringBuffer();
        	List<BaseUser> list = dataContext.getItems(BaseUser.class);
        	if(list.size() > 0){
		        for(BaseUser user : list){
		        	if(user.isDept()){
		        		sbDept.append(user.getId()).append(",");
		        	}else{
		        		sbUser.append(user.getId()).append(",");
		        	}
		        }
		        if(sbUser.length() > 0){
		            map.put(mUserHttpKey, sbUser.substring(0, sbUser.length()-1));
		            noValue = false;
		        }
		        if(sbDept.length() > 0){
		        	map.put(mDeptHttpKey, sbDept.substring(0, sbDept.length()-1));
		        	noValue = false;
		        } 
        	}else if(!TextUtils.isEmpty(dataContext.getId())){
        		map.put(mUserHttpKey, dataContext.getId());
        		noValue = false;
        	}
        }
        
        // 没有选择任何员工或部门时，按查看范围取默认值
        if(noValue && mUseDefaultValueByLookType) {
            LookType lookType = mLookType;
            if(lookType != null){
                if(lookType instanceof LookTypeFSHStaffDefaultValueProtocol){
                	LookTypeFSHStaffDefaultValueProtocol defaultValue = (LookTypeFSHStaffDefaultValueProtocol)lookType;
                    map.put(mUserHttpKey, defaultValue.getDefaultValue());
                }
            }
        }
	}
	
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		// A false return means FindStyle built no staff row, so the SimpleFilterItem layout is
		// used.
		if(!findStyle.onBuildStaffItem(this, adapter)){
			super.onBuildFilterAdapter(findStyle, adapter);
		}
	}
	
	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> dataMap) {
		String userids = dataMap.get(mUserHttpKey);
		if(TextUtils.isEmpty(userids)){
			return null;
		}
		String filtername = dataMap.get("uname");
		if(TextUtils.isEmpty(filtername)){
			String[] ids = userids.split(",");
			if(ids != null){
				StringBuilder sb = new StringBuilder();
				for(String id : ids){
					sb.append(VCardProvider.getInstance().getCacheName(id)).append(",");
				}
				if(sb.length() > 0){
					filtername = sb.substring(0, sb.length()-1);
				}
			}
		}
		return new DataContext(userids, filtername);
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		// This observer only records the look type; it never changes visibility or data on the
		// list screen.
		if (mUseDefaultValueByLookType) {
			activity.registerPlugin(new FilterItem.FilterDataObserver() {
				
				@Override
				public void onFilterDataChanged(FilterItem filterItem) {
					if(WUtils.getString(R.string.look_range).equals(filterItem.getId())){
						DataContext dataContext = filterItem.getCurrentFilterData();
				        if(dataContext != null){
				            LookType lookType = dataContext.getItem(LookType.class);
				            if(lookType != null){
				                mLookType = lookType;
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
		// Registered on every find screen, and it forwards each new look type to
		// onLookTypeChanged.
		activity.registerPlugin(new FilterItem.FilterDataObserver() {
			
			@Override
			public void onFilterDataChanged(FilterItem filterItem) {
				if(WUtils.getString(R.string.look_range).equals(filterItem.getId())){
					DataContext dataContext = filterItem.getCurrentFilterData();
			        if(dataContext != null){
			            LookType lookType = dataContext.getItem(LookType.class);
			            if(lookType != null){
			                onLookTypeChanged(lookType);
			            }
			        }
				}
			}
		});
	}

	public LookType getCurLookType() {
		return mLookType;
	}

	/**
	 * The first look type is only stored; later ones reset the current data to
	 * buildDefaultDataContext. It returns whether a look type was already set.
	 */
	protected boolean setCurLookType(LookType lookType) {
		boolean hadLookType = mLookType != null;
		mLookType = lookType;
		if(hadLookType){
			setCurrentFilterData(buildDefaultDataContext());
		}
		return hadLookType;
	}

    protected void onLookTypeChanged(LookType lookType){
		if(mIsFindChangeByLookType){
			setCurLookType(lookType);
			// Checked in order: protocol first, then isAll, then isSubordinate; a protocol giving
			// a null activity hides the row.
			if(lookType instanceof LookTypeStaffActivityProtocol){
	        	LookTypeStaffActivityProtocol protocol = (LookTypeStaffActivityProtocol)lookType;
	        	Class<?> clz = protocol.getStaffActivity();
	        	if(clz == null){
					hide();
	        	}else{
	        		show();
	        		setLaunchClass(clz);
	        		// putBundle merges, so keys from earlier look types stay in the bundle.
	        		putBundle(protocol.getStaffActivityBundle());
	        	}
	        }else if(lookType.isAll()){
				show();
				setLaunchClass(OrgActivity.getOrgActivityClass());
	        }else if(lookType.isSubordinate()){
				show();
				setLaunchClass(SubordinateActivity.class);
	        }else{
				/**---其他查看范围，隐藏员工选择---*/
				hide();
	        }
		}else{
			mLookType = lookType;
		}
    }

	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		WUtils.buildChooseBundle(bundle, mMultiChoose);
		bundle.putBoolean("departselect", mChooseDept);
	}

}
