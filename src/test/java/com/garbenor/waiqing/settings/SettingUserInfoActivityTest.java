package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A new avatar: the picked picture goes up as a file, and the server keeps it as the user's avatar. */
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
	public void pickedAvatarReachesTheServer() throws Exception {
		SettingUserInfoActivity info = Robolectric.buildActivity(SettingUserInfoActivity.class).setup().get();
		File pic = File.createTempFile("avatar", ".jpg");
		byte[] bytes = { 1, 2, 3, 4 };
		Files.write(pic.toPath(), bytes);
		info.onPictureChoosed(pic.getPath(), null);
		WQSession.settle(WQEventCode.HTTP_PostFile);
		WQSession.settle(URLUtils.SettingModifyAvatar);
		String avatar = session.servers.state.users.get("102").avatar;
		assertArrayEquals(bytes, session.servers.state.files.get(avatar.substring(avatar.lastIndexOf('/') + 1)));
	}
}
