package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings: from the More tab to one's own details, then a new password the server keeps, or its refusal shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingChangePassActivityTest {

	/** The app takes the server address once per process (URLUtils), so every test reuses the first port. */
	private static int httpPort;

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Clicks the row of the list whose item is the given one (or an info row of that text). */
	private static <T extends Activity> T click(Activity from, ListView lv, Object item, Class<T> next) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (item.equals(o) || (o instanceof InfoItemAdapter.InfoItem && ((InfoItemAdapter.InfoItem) o).equalTextId((Integer) item))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				break;
			}
		}
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(next, it).setup().get();
	}

	/** From the More tab through one's own details to the change-password screen; types and sends. */
	private SettingChangePassActivity changePassword(String old) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "li", "123456")).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(MoreActivity.class.getName())).getContentAsIntent();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tab).setup().get();
		SettingUserInfoActivity info = click(more, more.getListView(), "head", SettingUserInfoActivity.class);
		SettingChangePassActivity pass = click(info, info.getListView(), R.string.user_info_change_pass,
				SettingChangePassActivity.class);

		((EditText) pass.findViewById(R.id.etPwd)).setText(old);
		((EditText) pass.findViewById(R.id.etPwdNew)).setText("654321");
		((EditText) pass.findViewById(R.id.etPwdRe)).setText("654321");
		pass.getViewTitleRight().performClick();
		FieldStaffLogin.settle(URLUtils.SettingModifyPsk);
		return pass;
	}

	@Test
	public void newPasswordReachesTheServer() throws Exception {
		changePassword("123456");
		assertEquals(FieldState.md5("654321"), servers.state.users.get("102").pwdMd5);
	}

	@Test
	public void wrongOldPasswordIsShown() throws Exception {
		SettingChangePassActivity pass = changePassword("111111");
		assertEquals("old password is wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(pass.isFinishing());
		assertEquals(FieldState.md5("123456"), servers.state.users.get("102").pwdMd5);
	}
}
