/*
 * The field-staff login: company, account and password. The company's server is looked up anew,
 * then the HTTP login runs (LoginRunner), which also logs in to IM; on success the main screen
 * opens.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.app.ApplicationPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.module.LoginActivityInstance;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.MainActivity;

public class LoginActivity extends BaseActivity implements LoginActivityInstance {

	private EditText mEditTextCompany;
	private EditText mEditTextAccount;
	private EditText mEditTextPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		// the screens of the signed-out user close (the main screen among them)
		mEventManager.runEvent(WQEventCode.LoginActivityLaunched);
		mEditTextCompany = findViewById(R.id.etCompany);
		mEditTextAccount = findViewById(R.id.etAccount);
		mEditTextPwd = findViewById(R.id.etPwd);
		mEditTextCompany.setText(WQSharedPreferenceDefine.getCompany());
		mEditTextAccount.setText(WQSharedPreferenceDefine.getStringValue("httpuser", ""));
		findViewById(R.id.btnLogin).setOnClickListener(this);
		addAndManageEventListener(WQEventCode.HTTP_Login);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.wq_activity_login;
		ba.mTitleTextStringId = R.string.login;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			String company = mEditTextCompany.getText().toString().trim();
			String account = mEditTextAccount.getText().toString().trim();
			String pwd = mEditTextPwd.getText().toString();
			if (TextUtils.isEmpty(company) || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
				mToastManager.show(R.string.login_input_empty);
				return;
			}
			if (!company.equals(WQSharedPreferenceDefine.getCompany())) {
				ApplicationPlugin.setServerInfo(null);
			}
			WQSharedPreferenceDefine.setCompany(company);
			WQApplication.setLoginRunning(true);
			pushEvent(WQEventCode.HTTP_Login, account, pwd, Boolean.FALSE);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == WQEventCode.HTTP_Login) {
			WQApplication.setLoginRunning(false);
			if (event.isSuccess()) {
				MainActivity.launch(this);
				finish();
			} else {
				String msg = event.getFailMessage();
				if (TextUtils.isEmpty(msg) && event.getFailException() != null) {
					msg = event.getFailException().getMessage();
				}
				mToastManager.show(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
			}
		}
	}
}
