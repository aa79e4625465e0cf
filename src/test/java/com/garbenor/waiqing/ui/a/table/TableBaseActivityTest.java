package com.garbenor.waiqing.ui.a.table;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A month table: rows from the list request, the month bar asks again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TableBaseActivityTest {

	static final String CODE = "/t/table";
	static int sRequests;

	public static class VisitTable extends TableBaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setSimpleInfo(CODE, new TableSetAdapter<String>() {
				@Override
				public int getColumnCount() {
					return 1;
				}

				@Override
				public View getView(int row, int column, View convertView, ViewGroup parent) {
					TextView tv = new TextView(parent.getContext());
					tv.setText(row == -1 ? "head" : (String) getItem(row));
					return tv;
				}
			}, "none");
		}

		@Override
		protected ChooseYMDateBar onCreateChooseDateBar() {
			return new ChooseYMDateBar(this);
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 300 && AndroidEventManager.getInstance().hasEventRunning(CODE); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheRowsAndAsksAgainForAnotherMonth() throws Exception {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		AndroidEventManager.getInstance().registerEventRunner(CODE, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) {
				sRequests++;
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < sRequests; i++) {
					rows.add("visit " + i);
				}
				event.addReturnParam(rows);
				event.setSuccess(true);
			}
		});
		VisitTable activity = Robolectric.buildActivity(VisitTable.class).setup().get();
		settle();
		TableFixHeaders table = activity.findViewById(R.id.table);
		LinearLayout rows = (LinearLayout) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(2, rows.getChildCount());

		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewDateBar)).getChildAt(0);
		bar.getChildAt(2).performClick();
		settle();
		assertEquals(3, rows.getChildCount());
		assertEquals("visit 1", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
	}
}
