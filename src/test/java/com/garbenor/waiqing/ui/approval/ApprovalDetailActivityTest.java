package com.garbenor.waiqing.ui.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** An approval waiting for the signed-in leader: its detail offers pass, and passing it reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApprovalDetailActivityTest {

	/** The detail screen of a leave application, as a module of the app builds one on the approval screens. */
	public static class LeaveDetailActivity extends ApprovalDetailActivity
			implements ApprovalFieldsDetailActivityPlugin.ApprovalButtonProvider,
			ApprovalFieldsDetailActivityPlugin.SuggestionEditTextProvider {

		Button mPass;
		Button mReject;
		EditText mSuggestion;
		boolean mShown;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			AndroidEventManager.getInstance().registerEventRunner(getDetailEventCode(),
					new SimpleGetDetailRunner(getDetailEventCode(), ApplyItem.class));
			AndroidEventManager.getInstance().registerEventRunner(getApproveEventCode(),
					new ApprovalFieldsDetailActivityPlugin.AgreeRunner(getApproveEventCode()));
			mPass = new Button(this);
			mReject = new Button(this);
			mSuggestion = new EditText(this);
			super.onCreate(savedInstanceState);
			for (ApprovalFieldsDetailActivityPlugin p : getPlugins(ApprovalFieldsDetailActivityPlugin.class)) {
				p.setApprovalButtonprovider(this).setSuggestionEditTextProvider(this);
			}
		}

		@Override
		protected void onAddFieldsItem() {
			addCommonAdapter();
		}

		public String getDetailEventCode() {
			return "/leave/detail";
		}

		public String getApproveEventCode() {
			return "/leave/approve";
		}

		public String getModifyEventCode() {
			return null;
		}

		public String getDeleteEventCode() {
			return "/leave/del";
		}

		public void setPassButtonClickListener(View.OnClickListener l) {
			mPass.setOnClickListener(l);
		}

		public void setNoPassButtonClickListener(View.OnClickListener l) {
			mReject.setOnClickListener(l);
		}

		public void setButtonEnable(boolean enable) {
			mPass.setEnabled(enable);
		}

		public void setIsShow(boolean show) {
			mShown = show;
		}

		public boolean isShow() {
			return mShown;
		}

		public EditText getSuggestionEditText() {
			return mSuggestion;
		}
	}

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void approverPassesTheApplication() throws Exception {
		FieldState.Approval a = new FieldState.Approval();
		a.id = servers.state.nextId();
		a.module = "leave";
		a.uid = "102";
		a.approverUid = "101";
		a.fields.put("explain", "family visit");
		servers.state.approvals.put(a.id, a);
		FieldStaffLogin.login(servers, "zhang", "123456");

		Intent it = new Intent(RuntimeEnvironment.getApplication(), LeaveDetailActivity.class).putExtra("id", a.id);
		LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, it).setup().get();
		FieldStaffLogin.settle("/leave/detail");
		assertTrue(detail.isShow());

		detail.mPass.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FieldStaffLogin.settle("/leave/approve");
		assertEquals(1, a.status);
		assertEquals("1", detail.getApprovalItem().getProcessDetail().status);
	}
}
