package com.garbenor.waiqing.ui.a.multilevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.duijiang.group.GroupCreatorChooseActivity;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The walkie-talkie's member picker: the org tree from the stand-in, a member chosen, a group made of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMemberPickerTest {

	public static class Host extends BaseActivity {
	}

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("zhang");
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private static List<ListView> lists(View v, List<ListView> out) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static int indexOf(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof BaseUser && name.equals(((BaseUser) o).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void choosesAMemberFromTheOrgTreeAndCreatesTheGroup() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		GroupCreatorChooseActivity.launch(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		GroupCreatorChooseActivity picker = Robolectric.buildActivity(GroupCreatorChooseActivity.class, intent).setup().get();
		WQSession.settle(URLUtils.Org);

		ListView root = lists(picker.findViewById(R.id.viewContent), new ArrayList<ListView>()).get(0);
		int team = indexOf(root, "Patrol team");
		root.performItemClick(root.getChildAt(team), team, team);
		WQSession.settle(URLUtils.Org);
		List<ListView> levels = lists(picker.findViewById(R.id.viewContent), new ArrayList<ListView>());
		ListView members = levels.get(levels.size() - 1);
		int li = indexOf(members, "Li Na");
		members.performItemClick(null, li, li);
		assertEquals(1, picker.getChooseItemCount());

		int groups = session.servers.state.groups.size();
		picker.findViewById(R.id.btnOK).performClick();
		WQSession.settle("/intercom/phone/edit2");
		assertEquals(groups + 1, session.servers.state.groups.size());
		FieldState.Group made = null;
		for (FieldState.Group g : session.servers.state.groups.values()) {
			made = g;
		}
		assertTrue(made.uids.contains("102"));
		assertEquals("Li Na", made.name);
		assertTrue(picker.isFinishing());
	}
}
