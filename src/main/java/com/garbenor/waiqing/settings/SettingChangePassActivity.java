/*
 * Lets the user change the account password. When the title's OK button is pressed, three fields
 * are checked locally. An event carrying the encrypted old password and the raw new one then goes
 * to ModifyPskRunner, registered in onCreate, which encrypts the new one and posts both. A stored
 * is_strong_pwd flag sets how strict the checks are, and a launch-login intent extra decides what
 * happens to the saved password afterwards.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingChangePassActivity extends BaseActivity {
	
	/**
	 * Boolean intent extra. When true, a successful change sends the user to a fresh login and
	 * clears the saved password instead of replacing it.
	 */
	public static final String Extra_LaunchLogin = "extra_launch_login";

	@ViewInject(idString="viewBg")
	View mViewBg;
	@ViewInject(idString="viewBgNew")
	View mViewBgNew;
	@ViewInject(idString="viewBgRe")
	View mViewBgRe;
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvNameNew")
	TextView mTextViewNameNew;
	@ViewInject(idString="tvNameRe")
	TextView mTextViewNameRe;
	@ViewInject(idString="etPwd")
	EditText mEditTextPass;
	@ViewInject(idString="etPwdNew")
	EditText mEditTextPassNew;
	@ViewInject(idString="etPwdRe")
	EditText mEditTextPassRe;
	
	SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this, SettingChangePassActivity.class, getWindow().getDecorView());
		addTextButtonInTitleRight(R.string.ok);
		this.registerEditTextForClickOutSideHideIMM(mEditTextPass);
		this.registerEditTextForClickOutSideHideIMM(mEditTextPassNew);
		this.registerEditTextForClickOutSideHideIMM(mEditTextPassRe);
		WUtils.initBottomTabUI(this);
		mEventManager.registerEventRunner(URLUtils.SettingModifyPsk, new ModifyPskRunner());
		
		
		// The strong-password hint is shown only when the stored flag asks for strong checks,
		// matching the rules applied on submit.
		if(isNeedCheckPwd()){
			findViewById(R.id.tvPwdTip).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tvPwdTip).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);

		String old = mEditTextPass.getText().toString();
		String neww = mEditTextPassNew.getText().toString();
		String renewe = mEditTextPassRe.getText().toString();
		if (TextUtils.isEmpty(old)) {
			mToastManager.show(R.string.change_pass_old_hint);
			return;
		} 
		if (TextUtils.isEmpty(neww)) {
			mToastManager.show(R.string.change_pass_new_hint);
			return;
		} 
		if (TextUtils.isEmpty(renewe)) {
			mToastManager.show(R.string.change_pass_re_hint);
			return;
		} 
		if (!neww.equals(renewe)) {
			mToastManager.show(R.string.change_pass_twice_conflict);
			return;
		}
		
		// The checks run in order so that each input gets a single message. Under 8 characters and
		// rejected by checkPwd2 gives the combined tip. Short but accepted by checkPwd2 gives the
		// length rule. Long enough but rejected gives the character rule.
		if (isNeedCheckPwd()) {
			// 需要强校验密码
			if (neww.length() < 8 && isPwdSimple(neww)) {
				mToastManager.show(R.string.change_pass_tip);
				return;
			}
			if (neww.length() < 8 || renewe.length() < 8) {
				mToastManager.show(R.string.change_pass_limit);
				return;
			}
			if (isPwdSimple(neww)) {
				mToastManager.show(R.string.change_pass_limit_char);
				return;
			}
		}else{
			//不需要强校验密码
			int len = 6;
			if(neww.length() < len){
				mToastManager.show(R.string.change_pass_limit_6);
				return;
			}
		}
		
		// Only the old password is encrypted here. The new one travels raw as parameter 1, so the
		// runner can encrypt it and onEventRunEnd can derive the saved value from it.
		pushEvent(URLUtils.SettingModifyPsk, 
				LoginRunner.getEncrptPwd(old),neww);
	}
	
	/**
	 * 判断密码是否太简单
	 * @param pass
	 * @return true 太简单, 用于 判断上传密码是否符合规范,
	 */
	public boolean isPwdSimple(String pass){
		return !WUtils.checkPwd2(pass);
	}
	
	/**
	 * 需要强校验密码
	 * @return false 不需要强校验密码，true 需要强校验密码
	 */
	public final boolean isNeedCheckPwd(){
		// Defaults to false when the preference has never been written.
		return WQSharedPreferenceDefine.getBooleanValue("is_strong_pwd", false);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_info_change_pass;
		ba.mActivityLayoutId = R.layout.setting_activity_change_pass;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(URLUtils.SettingModifyPsk.equals(event.getStringCode())){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_modify_success);
				// The saved pwd entry is either dropped before the new login or overwritten with
				// getEncrptPwd of the new password. That value is computed from the raw text, not
				// from the form the runner posted.
				if(isNeedLaunchLogin()){
					WQApplication.launchLoginNewTask();
					
					SharedPreferenceDefine.remove("pwd");
				}else{
					SharedPreferenceDefine.setStringValue("pwd", 
							LoginRunner.getEncrptPwd((String)event.getParamAtIndex(1)));
				}
				finish();
			}else{
				// the server's answer, e.g. a wrong old password
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	public boolean isNeedLaunchLogin(){
		return getIntent().getBooleanExtra(Extra_LaunchLogin, false);
	}
	
	static class ModifyPskRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams param = new RequestParams();
			param.add("oldpwd", (String)event.getParamAtIndex(0));
			// If no PwdEncrypter is registered, the new password is posted unchanged.
			String pwd = (String)event.getParamAtIndex(1);
			// only the first registered encrypter is applied
			for(LoginRunner.PwdEncrypter pe : XApplication.getManagers(LoginRunner.PwdEncrypter.class)){
				pwd = pe.onEncryptPwd(pwd);
				break;
			}
			param.add("pwd", pwd);
			doPost(event, URLUtils.SettingModifyPsk, param);
			// Reached only if doPost returns without throwing, so success is marked only after the
			// request completes.
			event.setSuccess(true);
		}
		
	}

}
