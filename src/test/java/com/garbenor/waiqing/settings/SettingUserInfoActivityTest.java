package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.garbenor.core.R;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A new avatar: from the settings tab's header, the profile's avatar row offers camera or album;
 * the picture picked goes up as a file, and the server keeps it as the user's avatar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingUserInfoActivityTest {

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("li");
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void avatarRowTappedTakesAPictureFromTheAlbumToTheServer() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView lv = settings.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ("head".equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
			}
		}
		Intent it = shadowOf(settings).getNextStartedActivity();
		SettingUserInfoActivity info = Robolectric.buildActivity(SettingUserInfoActivity.class, it).setup().get();

		FieldStaffLogin.tap(info.findViewById(R.id.viewBgAvatar), info.getString(R.string.user_info_avatar));
		// the menu's second entry: the album
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		File pic = new File(info.getCacheDir(), "avatar.jpg");
		byte[] bytes = { 1, 2, 3, 4 };
		Files.write(pic.toPath(), bytes);
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		WQSession.settle(WQEventCode.HTTP_PostFile);
		WQSession.settle(URLUtils.SettingModifyAvatar);
		String avatar = session.servers.state.users.get("102").avatar;
		assertArrayEquals(bytes, session.servers.state.files.get(avatar.substring(avatar.lastIndexOf('/') + 1)));
	}
}
