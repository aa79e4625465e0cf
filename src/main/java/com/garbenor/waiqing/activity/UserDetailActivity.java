/*
 * Shows one user's profile as a sectioned list: a header with avatar, name and company, mobile and
 * phone rows, an optional contact toggle, and a chat button. When no id is passed in the intent,
 * the local user's profile is shown. The profile loads through the user-detail event, and
 * pull-to-refresh sends it again with an auth flag. Refresh results whose id matches mId feed
 * updateUI, which fills the rows and sets the toggle. The add and delete address-book events flip
 * the cached is_mycontact flag and the switch icon.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.addressbooks.AddInternalAdbRunner;
import com.garbenor.waiqing.addressbooks.DeleteInternalAdbRunner;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserDetailActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener{

	
	/**
	 * These fields are not in the activity layout; the header and button adapters inject them from
	 * their own inflated views.
	 */
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvCompany")
	TextView mTextViewCompany;
	@ViewInject(idString="ivAvatar")
	ImageView mImageViewAvatar;
	@ViewInject(idString="btn")
	View mViewBtn;
	
	private String mId;
	private UserDetail mDetail;
	private SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resolved before super.onCreate so it is ready for onCreateAdapter, which uses it to
		// decide whether to add the contact-toggle section.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		
		setIsHideViewFirstLoad(true);//先隐藏
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(URLUtils.AddAddressBooks, new AddInternalAdbRunner());
		mEventManager.registerEventRunner(URLUtils.DeleteAddressBooks, new DeleteInternalAdbRunner());
		
		// Users cannot chat with themselves, so the button is hidden for the local user.
		if(IMKernel.isLocalUser(mId)){
			mViewBtn.setVisibility(View.GONE);
		}
		mViewBtn.setOnClickListener(this);
		
		pushEventNoProgress(WQEventCode.HTTP_GetUserDetail, mId);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baBase) {
		super.onInitAttribute(baBase);
		baBase.mTitleTextStringId = R.string.user_detail;
	}

	@Override
	public void onPullDownToRefresh() {
		// Same event as the first load, plus the is_use_auth flag; its result reaches
		// onRefreshEventEnd.
		pushEventRefresh(WQEventCode.HTTP_GetUserDetail, mId,
				new HttpMapValueBuilder().put("is_use_auth", "1").build());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		
		mSectionAdapter.addSection(new HeadAdapter(this));
		
		InfoItemAdapter ia = new InfoItemAdapter();
		// The arrow icons set here are placeholders that updateUI replaces once the details
		// arrive.
		ia.addItem(InfoItem.build(R.string.mobile).arrowResId(R.drawable.tab_btn_more));
		ia.addItem(InfoItem.build(R.string.phone).arrowResId(R.drawable.tab_btn_call));
		ia.setOnChildViewClickListener(this);
		mSectionAdapter.addSection(ia);
		
		if(!IMKernel.isLocalUser(mId)){
			ia = new InfoItemAdapter();
			ia.setOnChildViewClickListener(this);
			ia.addItem(InfoItem.build(R.string.user_detail_add_adb).arrowResId(R.drawable.gen_switch_off));
			mSectionAdapter.addSection(ia);
		}
		
		mSectionAdapter.addSection(new BtnAdapter(this));
		
		return mSectionAdapter;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn){
			ActivityType.launchChatActivity(this, 1, mId, mDetail.getName());
		}
	}

	@Override
	protected void onInfoItemChildViewClicked(InfoItem item,int position,View view) {
		// Items are told apart by their text resource id; the toggle sends delete or add depending
		// on the cached is_mycontact flag.
		if(item.equalTextId(R.string.mobile)){
			WUtils.showClickMobileDialog(this, item.mInfo + "");
		}else if(item.equalTextId(R.string.phone)){
			WUtils.showClickPhoneDialog(this, item.mInfo + "");
		}else if(item.equalTextId(R.string.user_detail_add_adb)){
			if(mDetail.is_mycontact){
				pushEvent(URLUtils.DeleteAddressBooks, mDetail.getId());
			}else{
				pushEvent(URLUtils.AddAddressBooks, mDetail.getId());
			}
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			String id = event.findParam(String.class);
			// Results for a different id are ignored.
			if(mId.equals(id)){
				updateUI(event.findReturnParam(UserDetail.class));
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success, the cached flag and the switch icon change together so the next tap sends
		// the opposite event.
		if(event.isEventCode(URLUtils.DeleteAddressBooks)){
			if(event.isSuccess()){
				mDetail.is_mycontact = false;
				InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
				if(item != null){
					item.mArrowResId = R.drawable.gen_switch_off;
					invalidateViews();
				}
				mToastManager.show(R.string.toast_delete_adb_success);
			}
		}else if(event.isEventCode(URLUtils.AddAddressBooks)){
			if(event.isSuccess()){
				mDetail.is_mycontact = true;
				InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
				if(item != null){
					item.mArrowResId = R.drawable.gen_switch_on;
					invalidateViews();
				}
				mToastManager.show(R.string.toast_add_adb_success);
			}
		}
	}

	protected void updateUI(UserDetail ud){
		if(ud != null){
			mDetail = ud;
			WQApplication.setThumbBitmap(mImageViewAvatar, ud.avatar, R.drawable.avatar_user);
			mTextViewName.setText(ud.getName());
			// Any gender other than the male value shows the female icon.
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					Sex.MALE.getStringValue().equals(ud.gender) ? R.drawable.gen_icon_man : R.drawable.gen_icon_woman, 0);
			mTextViewCompany.setText(ud.getInfo());
			
			// Absent for the local user, since onCreateAdapter skips that section.
			InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.user_detail_add_adb);
			if(item != null){
				item.mArrowResId = ud.is_mycontact ? R.drawable.gen_switch_on : R.drawable.gen_switch_off;
			}
			
			item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.mobile);
			// An empty number or "0" counts as no number: the row is blanked and its arrow hidden,
			// so it offers no call action.
			if(TextUtils.isEmpty(ud.phone) || "0".equals(ud.phone)){
				item.mInfo = "";
				item.mArrowResId = 0;
				item.mShowArrow = false;
			}else{
				item.mInfo = ud.phone;
				item.mArrowResId = R.drawable.tab_btn_more;
				item.mShowArrow = true;
			}
			
			item = InfoItemAdapter.findInfoItemById(mSectionAdapter, R.string.phone);
			if(TextUtils.isEmpty(ud.telephone) || "0".equals(ud.telephone)){
				item.mInfo = "";
				item.mArrowResId = 0;
				item.mShowArrow = false;
			}else{
				item.mInfo = ud.telephone;
				item.mArrowResId = R.drawable.tab_btn_call;
				item.mShowArrow = true;
			}
			
			invalidateViews();
		}
	}
	
	/**
	 * Fixed single-view section: the header is inflated once and the same view is returned every
	 * time. Injection fills the activity's annotated fields from it.
	 */
	private static class HeadAdapter extends HideableAdapter{

		View mConvertView;
		
		public HeadAdapter(Context ctx) {
			mConvertView = SystemUtils.inflate(ctx, R.layout.adapter_user_detail_head);
			FinalActivity.initInjectedView(ctx, UserDetailActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Same single-view pattern as HeadAdapter, for the chat button layout; mViewBtn comes from
	 * here.
	 */
	private static class BtnAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public BtnAdapter(Context ctx) {
			mConvertView = SystemUtils.inflate(ctx, R.layout.adapter_user_detail_btn);
			FinalActivity.initInjectedView(ctx, UserDetailActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
	
}
