package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.WQSession;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** A leave form opened from the main screen: reason typed, type from the chooser, submitted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FillActivityTest {

	static final String ADD = "/leave/add";

	public static class LeaveFill extends FillActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mEventManager.registerEventRunner(ADD, new SimpleRunner(ADD));
		}

		@Override
		protected void onAddFieldsItem() {
			new SimpleFieldsItem("reason", "Reason").setCanEmpty(false).addToBuild(this);
			FieldsItem type = new FieldsItem("type", "Type");
			type.getFillInfoBuilder().launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/leave/gettype"));
			type.addToBuild(this);
		}

		@Override
		protected void onSubmit(Propertys values) {
			HashMap<String, String> params = new HashMap<String, String>();
			for (String key : values.keySet()) {
				params.put(key, values.getStringValue(key));
			}
			pushEvent(ADD, params);
		}

		@Override
		public void onEventRunEnd(Event event) {
			super.onEventRunEnd(event);
			if (event.isEventCode(ADD) && event.isSuccess()) {
				onSubmitSuccess();
			}
		}
	}

	public static class Host extends com.garbenor.core.BaseActivity {
	}

	private WQSession session;

	@Before
	public void setUp() throws Exception {
		session = WQSession.login("li");
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void click(ListView list, Object item) {
		int row = 0;
		while (list.getItemAtPosition(row) != item) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void fillsChoosesAndSubmits() throws Exception {
		FunctionManager.registerFunctionConfiguration(new FunctionConfiguration("approval").setFillActivityClass(LeaveFill.class));
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FunUtils.launchFillActivity(host, "approval"); // the main screen's fill card
		LeaveFill fill = Robolectric.buildActivity(LeaveFill.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = find(fill.getWindow().getDecorView(), ListView.class);
		click(list, fill.findInfoItem("reason"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(list, EditText.class).setText("family visit");

		click(list, fill.findInfoItem("type"));
		Intent choose = shadowOf(fill).getNextStartedActivity();
		assertEquals(ChooseItemActivity.class.getName(), choose.getComponent().getClassName());
		Intent result = new Intent().putExtra(FillActivity.EXTRA_RESULT, new com.garbenor.waiqing.DataContext("2", "Urgent"));
		shadowOf(fill).receiveResult(choose, Activity.RESULT_OK, result);

		fill.requestSubmit();
		WQSession.settle(ADD);
		assertTrue(fill.isFinishing());
		FieldState.Approval leave = session.servers.state.approvals.values().iterator().next();
		assertEquals("family visit", leave.fields.get("reason"));
		assertEquals("2", leave.fields.get("type"));
		assertEquals("101", leave.approverUid);
	}
}
