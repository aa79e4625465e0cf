package com.garbenor.waiqing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the stand-in servers and a sign-in through the field-staff login screen. */
public final class FieldStaffLogin {

	private FieldStaffLogin() {
	}

	/** Points the app at the servers, brings up its runtime and signs in; gives the main screen's intent. */
	public static Intent login(FieldServers servers, String account, String pwd) throws Exception {
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
		Application app = RuntimeEnvironment.getApplication();
		WQApplication.Init(app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etCompany)).setText("1");
		((EditText) login.findViewById(R.id.etAccount)).setText(account);
		((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
		Intent main = null;
		for (int i = 0; i < 100 && main == null; ++i) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			main = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/**
	 * Android 15 asks the SDK-sandbox service about every screen a screen group
	 * (LocalActivityManager) starts; Robolectric's package manager cannot answer, so the flag that
	 * asks is turned off.
	 */
	public static void allowScreenGroups() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Lets pushed events of these codes end and their answers reach the screens. */
	public static void settle(String... codes) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean running = false;
			for (String code : codes) {
				running |= AndroidEventManager.getInstance().hasEventRunning(code);
			}
			if (!running) {
				break;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a view of each row of a list. */
	public static String rowTexts(ListView lv, int textViewId) {
		ListAdapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TextView tv = (TextView) a.getView(i, null, lv).findViewById(textViewId);
			if (tv != null) {
				sb.append(tv.getText()).append('\n');
			}
		}
		return sb.toString();
	}
}
