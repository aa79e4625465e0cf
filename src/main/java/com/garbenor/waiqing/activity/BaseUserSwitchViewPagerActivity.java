package com.garbenor.waiqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.NameObject;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class BaseUserSwitchViewPagerActivity extends XViewPagerActivityGroup {

	protected TabButtonAdapter mTabButtonAdapter;
	
	private View mViewScrollTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		initTab();
		if(isGetAuth()){
			requestGetAuth();
		}else{
			initViewPager();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager;
	}
	
	@Override
	public boolean isGetAuth() {
		return false;
	}
	
	@Override
	protected void onGetAuthSuccess(int requestCode) {
		super.onGetAuthSuccess(requestCode);
	}
	
	protected void initTab(){
		String funId = WUtils.getFunId(this);
		Class<?> cls = getSubActivityClass(funId);
		if(isSinglePage()){
			Intent i = new Intent(this,cls);
			String text = FunUtils.getFunName(this);
			addTab(text, i);
		}else{
			@SuppressWarnings("unchecked")
			List<NameObject> list = (List<NameObject>) getIntent().getSerializableExtra("users");
			if(list != null && list.size() > 0){
				
				if(list.size() > 1 && TipItem.read(getTipItemId()) == null){
					mViewScrollTip = SystemUtils.inflate(this, R.layout.common_switch_user_tip);
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
							FrameLayout.LayoutParams.MATCH_PARENT);
					flp.gravity = Gravity.CENTER_HORIZONTAL;
					flp.topMargin = getResources().getDimensionPixelSize(R.dimen.title_height);
					addContentView(mViewScrollTip, flp);
				}
				
				for(NameObject bu : list){
					Intent i = new Intent(this,cls);
					i.putExtra("id", bu.getId());
					i.putExtra("name", bu.getName());
					i.putExtra("uid", bu.getId());
					i.putExtra("uname", bu.getName());
					String text = FunUtils.getFunName(this);
					addTab(text, i);
				}
			}
		}
	}
	
	public String getTipItemId(){
		return "userswitchtip-" + WUtils.getFunId(this);
	}
	
	public String getUserName(Intent i){
		return i.getStringExtra("name");
	}
	
	public Class<?> getSubActivityClass(String funId){
		final FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		return fc.getListActivityClass();
	}
	
	protected boolean isSinglePage(){
		return !getIntent().hasExtra("users");
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		setCanScroll(true);
	}
	
	@Override
	protected String getActivityId(int index) {
		return String.valueOf(index);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(mViewScrollTip != null && mViewScrollTip.getVisibility() == View.VISIBLE){
				mViewScrollTip.setVisibility(View.GONE);
				TipItem.save(getTipItemId());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
