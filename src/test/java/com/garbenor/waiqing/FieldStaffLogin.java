package com.garbenor.waiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.activity.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the stand-in servers and a sign-in through the field-staff login screen. */
public final class FieldStaffLogin {

	private FieldStaffLogin() {
	}

	/** A colleague signed in to IM on his own stream to the XMPP stand-in, with the IM token it keeps for him. */
	public static org.jivesoftware.smack.XMPPConnection imLogin(FieldServers servers, String uid) throws Exception {
		servers.state.users.get(uid).imToken = "token-" + uid;
		org.jivesoftware.smack.ConnectionConfiguration config =
				new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(), FieldServers.DOMAIN);
		config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		org.jivesoftware.smack.XMPPConnection im = new org.jivesoftware.smack.XMPPConnection(config);
		im.connect();
		im.login(uid, "token-" + uid, "android");
		return im;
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
	 * Opens the main screen's Work tab and waits for its function grid. Robolectric's TabHost keeps
	 * the tabs without starting their screens: the tab's screen is started from its intent.
	 */
	public static FunctionActivity workTab(Intent main) throws InterruptedException {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		FunctionActivity work = Robolectric.buildActivity(FunctionActivity.class,
				shadowOf(shadowOf(host).getSpecByTag(FunctionActivity.class.getName())).getContentAsIntent()).setup().get();
		ListView grid = work.findViewById(R.id.lv);
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return work;
	}

	/** Signs in, taps the function of that name on the Work tab and gives the screen it starts. */
	public static Intent openFunction(FieldServers servers, String account, String name) throws Exception {
		FunctionActivity work = workTab(login(servers, account, "123456"));
		ListView grid = work.findViewById(R.id.lv);
		for (int r = 0; r < grid.getAdapter().getCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getAdapter().getView(r, null, grid);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tv = row.getChildAt(c).findViewById(R.id.tvName);
				if (tv != null && name.equals(tv.getText().toString())) {
					row.getChildAt(c).performClick();
					return shadowOf(work).getNextStartedActivity();
				}
			}
		}
		throw new AssertionError("no function " + name);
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

	/**
	 * The user taps what he sees: a control on screen, not clipped away, that shows these words
	 * itself or in a view it holds.
	 */
	public static void tap(View control, String words) {
		shadowOf(Looper.getMainLooper()).idle();
		TextView label = shown(control, words, false);
		assertTrue(words + " shown", control.isShown() && control.getGlobalVisibleRect(new Rect())
				&& label != null && label.getGlobalVisibleRect(new Rect()));
		control.performClick();
	}

	/** Taps the row of a list that the list lays out on screen with a text starting with these words. */
	public static void tapRow(ListView lv, String words) {
		// the screen settles first: drawn frame by frame, as the device does, a pager's page scrolls in
		View root = lv.getRootView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			root.draw(canvas);
		}
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView label = shown(row, words, true);
			if (label != null) {
				assertTrue(words + " shown", label.getGlobalVisibleRect(new Rect()));
				int position = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row " + words + " on screen");
	}

	private static TextView shown(View v, String words, boolean prefix) {
		if (v instanceof TextView && v.isShown() && (prefix ? ((TextView) v).getText().toString().startsWith(words)
				: words.contentEquals(((TextView) v).getText()))) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = shown(((ViewGroup) v).getChildAt(i), words, prefix);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The text of a view of each row of a list. */
	public static String rowTexts(ListView lv, int textViewId) {
		ListAdapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TextView tv = a.getView(i, null, lv).findViewById(textViewId);
			if (tv != null) {
				sb.append(tv.getText()).append('\n');
			}
		}
		return sb.toString();
	}
}
