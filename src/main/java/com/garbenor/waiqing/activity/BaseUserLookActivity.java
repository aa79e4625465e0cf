package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUserLookActivity extends BaseUserMultiLevelActivity{
	
	protected HideableAdapter mCountAdapter;
	protected SetupAdapter mSetUpAdapter;
	protected View mViewSetupTip;
	
	protected AdapterViewValueLoader<BaseViewHolder, BaseUserLook, UserReadInfo> mMaxIdLoader;
	
	private int RequestCode_SetUp = 2500;
	
	public static class BaseUserLook extends BaseUser{
		private static final long serialVersionUID = 1L;
		
		public BaseUserLook(String id) {
			super(id);
		}

		public boolean isdept;
		public int num;
		public String dept_id;
		public long max_id;
		@JsonAnnotation(listItem=String.class)
		public List<String> parents = new ArrayList<String>();
		
		@Override
		public boolean isDept() {
			return isdept;
		}
		@Override
		public int getNum() {
			return num;
		}
		
		@Override
		public String getInfo() {
			return duty_name;
		}
	}
	
	public static interface onHandleSetupInfoPlugin extends ActivityBasePlugin{
		public void onHandleSetupInfo(BaseUserSetupActivity.SetupInfo setupInfo);
	}
	
	public static class UserReadInfo extends ReadInfo{

		private static final long serialVersionUID = 1L;

		public UserReadInfo(String id, long readedId) {
			super(id, readedId);
		}
	}
	
	public static class DepartReadInfo extends UserReadInfo{

		private static final long serialVersionUID = 1L;

		public DepartReadInfo(String id, long readedId) {
			super(id, readedId);
		}
	}
	
	protected static abstract class BaseViewHolder{
		public abstract void setHasNew(BaseUserLook data,UserReadInfo userReadInfo);
		public abstract void setHasNewEmpty();
	}
	
	protected static class SetupAdapter extends HideableAdapter {
		
		View mConvertView;
		
		public SetupAdapter(final BaseUserLookActivity activity, int msgId) {
			TextView tv = new TextView(activity);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setGravity(Gravity.CENTER);
			SpannableStringBuilder ssb = new SpannableStringBuilder("#");
			
			OffsetImageSpan ois = new OffsetImageSpan(activity, R.drawable.report_icon_setting, 1);
			ois.setYOffset(SystemUtils.dipToPixel(activity, 2));
			ssb.setSpan(ois, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" ").append(activity.getString(msgId));
			
			tv.setText(ssb);
			tv.setMinimumHeight(SystemUtils.dipToPixel(activity, 50));
			tv.setOnClickListener(activity);
			mConvertView = tv;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onHideTabButtonView();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = false;
	}
	
	public void onHideTabButtonView(){
		WUtils.hideView(this, R.id.hlv);
	}
	
	@Override
	protected BaseAdapter onCreateListAdapter(String parentId,
			BaseAdapter adapter) {
		if(isRootLevel(parentId)){
			mCountAdapter = onCreateCountAdapter();
			if(mCountAdapter != null){
				SectionAdapter sa = new SectionAdapter();
				sa.addSection(mCountAdapter);
				sa.addSection(adapter);
				mSetUpAdapter = onCreateSetupAdapter();
				sa.addSection(mSetUpAdapter);
				return sa;
			}
		}
		return super.onCreateListAdapter(parentId, adapter);
	}
	
	protected HideableAdapter onCreateCountAdapter(){
		return null;
	}
	
	protected SetupAdapter onCreateSetupAdapter(){
		return null;
	}
	
	@Override
	protected void onInitBaseUserAdapter(String parentId,
			BaseUserAdapter baseUserAdapter) {
		super.onInitBaseUserAdapter(parentId, baseUserAdapter);
		if(mMaxIdLoader == null){
			mMaxIdLoader = new AdapterViewValueLoader<BaseUserLookActivity.BaseViewHolder, BaseUserLook, UserReadInfo>(){

				@Override
				public void onUpdateEmpty(BaseViewHolder item, BaseUserLook data) {
					super.onUpdateEmpty(item, data);
					item.setHasNewEmpty();
				}
				
				@Override
				protected UserReadInfo doInBackground(BaseUserLook data) {
					String dbid = getReadInfoDataBaseId(data);
					if(data.isDept()){
						DepartReadInfo user = (DepartReadInfo) XDB.getInstance().readById(getDepartReadInfoDataBaseTableName(), 
								dbid, true);
						if(user == null){
							user = new DepartReadInfo(data.getId(), 0);
						}
						return user;
					}else{
						UserReadInfo user = (UserReadInfo) XDB.getInstance().readById(getUserReadInfoDataBaseTableName(), 
								dbid, true);
						if(user == null){
							user = new UserReadInfo(data.getId(), 0);
						}
						return user;
					}
				}
				
				@Override
				public void onUpdateView(BaseViewHolder item, BaseUserLook data,
						UserReadInfo result) {
					if(!ReadInfo.hasRead(data.max_id, result.getReadedId())){
						item.setHasNew(data, result);
					}else{
						onUpdateEmpty(item, data);
					}
				}
			};
		}
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser item) {
		if(item.hasChild()){
			super.onItemClicked(adapter, item);
		}else{
			List<BaseUser> users = adapter.getAllItem();
			ArrayList<BaseUser> list = new ArrayList<BaseUser>();
			for(BaseUser u : users){
				if(!u.isDept()){
					list.add(u);
				}
			}
			
			Bundle b = new Bundle();
			b.putSerializable("users", list);
			b.putInt("page", list.indexOf(item));
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
			Class<? extends Activity> clazz = fc.getDetailTabActivityClass();
			if(clazz != null){
				SystemUtils.launchActivity(this, clazz, b);
			}
		}
	}
	
	public BaseUser findUser(String uid){
		for (LevelInfo li : mLevelInfos) {
			BaseUser user = li.mAdapter.findUser(uid);
			if (user != null) {
				return user;
			}
		}
		return null;
	}
	
	@Override
	public boolean isRootLevel(String parentId) {
		return super.isRootLevel(parentId) || "0".equals(parentId);
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	@Override
	public boolean isMultiChoose() {
		return false;
	}
	
	@Override
	protected void onDepartSelected(BaseUser bu) {
		super.onDepartSelected(bu);
		UserReadInfo readInfo;
		if(bu instanceof BaseUserLook){
			BaseUserLook item = (BaseUserLook) bu;
			readInfo = updateDepartMaxId(bu, item.max_id, false);
			mMaxIdLoader.addCache(item, readInfo);
			invalidateListViews();
		}
	}
	
	public UserReadInfo updateDepartMaxId(BaseUser bu,long maxId){
		return updateDepartMaxId(bu, maxId, true);
	}
	
	public UserReadInfo updateDepartMaxId(BaseUser bu,long maxId,boolean needQuery){
		String dbid = getReadInfoDataBaseId(bu);
		if(needQuery){
			DepartReadInfo readInfo = (DepartReadInfo) XDB.getInstance().readById(getDepartReadInfoDataBaseTableName(), dbid, true);
			if(readInfo == null){
				readInfo = new DepartReadInfo(dbid, maxId);
			}else{
				if(readInfo.getReadedId() < maxId){
					readInfo.mReadedId = maxId;
				}
			}
			return updateReadInfo(bu, readInfo,getDepartReadInfoDataBaseTableName());
		}else{
			DepartReadInfo readInfo = new DepartReadInfo(dbid, maxId);
			return updateReadInfo(bu, readInfo,getDepartReadInfoDataBaseTableName());
		}
	}
	
	public UserReadInfo updateReadInfo(BaseUser user,UserReadInfo readInfo,String dbTableName){
		XDB.getInstance().updateOrInsert(dbTableName, readInfo,true);
		return readInfo;
	}
	
	public String getReadInfoDataBaseId(BaseUser bu) {
		return bu.getId();
	}

	public String getUserReadInfoDataBaseTableName(){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if(fc.isSaveDbByFunId()){
			return this.getClass().getSimpleName() + "_" + fc.getFunId();
		}else{
			return this.getClass().getSimpleName();
		}
	}

	public String getDepartReadInfoDataBaseTableName(){
		return "departreadinfo" + getUserReadInfoDataBaseTableName();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSetup){
			SystemUtils.launchActivityForResult(this, getSetupActivity(), RequestCode_SetUp);
		}else if(mSetUpAdapter != null && mSetUpAdapter.mConvertView == v){
			SystemUtils.launchActivityForResult(this, getSetupActivity(), RequestCode_SetUp);
		}else{
			super.onClick(v);
		}
	}
	
	public abstract Class<? extends Activity> getSetupActivity();
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(getExcuteEventCode())) {
			if(event.isSuccess() && isRootLevel((String)event.getParamAtIndex(0))){
				WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
				onHandleSetUpInfo(event.findReturnParam(BaseUserSetupActivity.SetupInfo.class));
			}
		}
	}
	
	protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo setupInfo){
		if(setupInfo != null){
			if(setupInfo.getSetupUsers().size() <= 0){
				if(mViewSetupTip == null){
					mViewSetupTip = SystemUtils.inflate(this, R.layout.activity_setup_user_tip);
					mViewSetupTip.findViewById(R.id.btnSetup).setOnClickListener(this);
					mViewSetupTip.setClickable(true);
					onInitSetupTipView(mViewSetupTip);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT);
					addContentView(mViewSetupTip, params);
				}else{
					mViewSetupTip.setVisibility(View.VISIBLE);
				}
			}
			
			for(onHandleSetupInfoPlugin phsip : getPlugins(onHandleSetupInfoPlugin.class)){
				phsip.onHandleSetupInfo(setupInfo);
			}
		}
	}
	
	protected void onInitSetupTipView(View tipView){
		
	}
	
	public void handleListEvent(Event event){
		if(event.isSuccess()){
			HashMap<String, String> params = event.findParam(HashMap.class);
			String uid = params.get("uid");
			if(!TextUtils.isEmpty(uid)){
				BaseUserLook user = (BaseUserLook)findUser(uid);
				if(user != null){
					UserReadInfo readInfo = new UserReadInfo(getReadInfoDataBaseId(user), user.max_id);
					updateReadInfo(user, readInfo, getUserReadInfoDataBaseTableName());
					mMaxIdLoader.addCache(user, readInfo);
					
					BaseUserLook parent = (BaseUserLook) user.mParent;
					UserReadInfo readInfo2;
					while(parent != null){
						readInfo2 = updateDepartMaxId(parent, parent.max_id);
						mMaxIdLoader.addCache(parent, readInfo2);
						parent = (BaseUserLook) parent.mParent;
					}
					
					invalidateListViews();
				}
			}
		}
	}
	
	@Override
	protected void onLevelCountChanged() {
		super.onLevelCountChanged();
		if(mCountAdapter != null){
			if(mLevelInfos.size() == 1){
				mSetUpAdapter.setIsShow(true);
				mCountAdapter.setIsShow(true);
			}else{
				mSetUpAdapter.setIsShow(false);
				mCountAdapter.setIsShow(false);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_SetUp && resultCode == RESULT_OK){
			if(mViewSetupTip != null){
				mViewSetupTip.setVisibility(View.GONE);
			}
			pushExcuteCodeEvent(null);
		}
	}
	
}
