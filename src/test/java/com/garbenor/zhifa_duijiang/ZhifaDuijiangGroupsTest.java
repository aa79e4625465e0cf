package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.duijiang.group.GroupCreatorActitity;
import com.garbenor.duijiang.group.Group;
import com.garbenor.duijiang.group.GroupDetailActivity;
import com.garbenor.duijiang.group.GroupListActivity;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang_core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.linearlistview.LinearListView;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fixed groups made and deleted from the intercom screen's own screens, the stand-in keeping them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangGroupsTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	static <T extends View> List<T> views(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			out.add(c.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), c, out);
			}
		}
		return out;
	}

	static ListView list(Activity a) {
		return views(a.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
	}

	static boolean has(ListView lv, Object item) {
		try {
			return row(lv, item) >= 0;
		} catch (AssertionError | IndexOutOfBoundsException e) {
			return false;
		}
	}

	static int row(ListView lv, Object item) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o == item || (item instanceof String && o instanceof BaseUser && item.equals(((BaseUser) o).getName()))
					|| (o instanceof Group && item.equals(((Group) o).name))) {
				return i;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	/** Clicks the form row of an item; returns the row. */
	static View click(LinearListView form, Object item) {
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getAdapter().getItem(i) == item) {
				form.performItemClick(form.getChildAt(i), i, i);
				return form.getChildAt(i);
			}
		}
		throw new AssertionError(item + " not in the form");
	}

	/** Taps the bottom tab button with the given text as the bar shows it: its icon and its name on screen. */
	public static void tab(Activity a, int textId) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ViewGroup bar = TabButtonAdapter.initBottomTabUI(a).getListView();
		for (int i = 0; i < bar.getChildCount(); i++) {
			View content = bar.getChildAt(i).findViewById(R.id.viewContent);
			android.widget.TextView name = (android.widget.TextView) content.findViewById(R.id.tvName);
			if (a.getString(textId).equals(name.getText().toString())) {
				android.widget.ImageView icon = (android.widget.ImageView) content.findViewById(R.id.ivIcon);
				assertTrue(name.getText() + " shown", content.isShown() && content.getWidth() > 0 && icon.getDrawable() != null
						&& name.getGlobalVisibleRect(new android.graphics.Rect()) && icon.getGlobalVisibleRect(new android.graphics.Rect()));
				content.performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + a.getString(textId));
	}

	@Test
	public void createsAGroupFromTheIntercomScreenThenDeletesIt() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> QavsdkApplication.isCanCreateGroup()));

		screen.findViewById(R.id.creategroup).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> has(list(groups), "Patrol")));

		tab(groups, R.string.new_add);
		GroupCreatorActitity creator = Robolectric.buildActivity(GroupCreatorActitity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		LinearListView form = views(creator.getWindow().getDecorView(), LinearListView.class,
				new ArrayList<LinearListView>()).get(0);
		views(click(form, creator.getInfoItemById("name")), EditText.class, new ArrayList<EditText>()).get(0)
				.setText("Night shift");
		click(form, creator.getInfoItemById("expire_time"));
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		click(form, creator.getInfoItemById("users"));
		Intent choose = shadowOf(creator).getNextStartedActivity();
		OrgActivity org = Robolectric.buildActivity(OrgActivity.class, choose).setup().get();
		View content = org.findViewById(com.garbenor.core.R.id.viewContent);
		ListView root = views(content, ListView.class, new ArrayList<ListView>()).get(0);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> has(root, "Patrol team")));
		int team = row(root, "Patrol team");
		root.performItemClick(root.getChildAt(team), team, team);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> views(content, ListView.class, new ArrayList<ListView>()).size() > 1));
		List<ListView> levels = views(content, ListView.class, new ArrayList<ListView>());
		ListView members = levels.get(levels.size() - 1);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> has(members, "Wang Fang")));
		int li = row(members, "Wang Fang");
		members.performItemClick(null, li, li);
		org.findViewById(R.id.btnOK).performClick();
		shadowOf(creator).receiveResult(choose, Activity.RESULT_OK, shadowOf(org).getResultIntent());

		int before = servers.state.groups.size();
		tab(creator, R.string.dj_group_create);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> creator.isFinishing()));
		assertEquals(before + 1, servers.state.groups.size());
		FieldState.Group made = null;
		for (FieldState.Group g : servers.state.groups.values()) {
			made = g;
		}
		assertEquals("Night shift", made.name);
		assertTrue(made.uids.contains("103"));
		// the new group reaches the talk service
		final String id = made.id;
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.getGroup(id) != null));

		// the list shows it; its detail deletes it
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> has(list(groups), "Night shift")));
		ListView gl = list(groups);
		int at = row(gl, "Night shift");
		gl.performItemClick(null, at, at);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		ZhifaDuijiangPttTest.waitFor(() -> false);
		tab(detail, R.string.delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> detail.isFinishing()));
		assertTrue(made.deleted);
		assertFalse(servers.state.groupsOf("101").contains(made));
	}
}
