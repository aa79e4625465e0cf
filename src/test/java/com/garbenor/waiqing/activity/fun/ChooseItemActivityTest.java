package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The single-choice screen lists what the stand-in answers and hands back the tapped entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseItemActivityTest {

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
	public void listsTheServerEntriesAndReturnsTheOneTapped() throws Exception {
		Intent intent = new Intent().putExtra("url", "/leave/gettype");
		ChooseItemActivity choose = Robolectric.buildActivity(ChooseItemActivity.class, intent).setup().get();
		WQSession.settle("/leave/gettype");
		ListView list = choose.getListView();
		int row = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof InfoItem && "Urgent".equals(String.valueOf(((InfoItem) list.getItemAtPosition(i)).mName))) {
				row = i;
			}
		}
		list.performItemClick(list.getChildAt(row), row, row);

		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		DataContext picked = (DataContext) shadowOf(choose).getResultIntent().getSerializableExtra("result");
		assertEquals("2", picked.getId());
		assertEquals("Urgent", picked.showString);
	}
}
