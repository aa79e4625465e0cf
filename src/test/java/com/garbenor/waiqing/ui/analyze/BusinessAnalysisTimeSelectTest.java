package com.garbenor.waiqing.ui.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * An analysis report's date-range chooser: the same day twice clears the choice, more than a year
 * is refused, and a saved range goes to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessAnalysisTimeSelectTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** The days of the shown month that can be tapped, in order. */
	private static List<View> days(View v, List<View> out) {
		if (v.getTag() instanceof Long && v.isEnabled()) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			days(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static List<View> days(Activity chooser) {
		return days(chooser.findViewById(R.id.mv), new ArrayList<View>());
	}

	@Test
	public void rangeChosenGoesToThePage() throws Exception {
		BusinessAnalysisActivity analysis = BusinessAnalysisManagerTest.openTab(servers, "zhang");
		WebView web = analysis.getWebView();
		// a report linked from the analysis page opens in its own screen
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				servers.http.baseUrl() + "/fun/report?title=sales"));
		BusinessAnalysisSubActivity report = Robolectric.buildActivity(BusinessAnalysisSubActivity.class,
				shadowOf(analysis).getNextStartedActivity()).setup().get();
		WebView page = report.getWebView();
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xbwq://interact.native.time_select"));
		ShadowActivity.IntentForResult choose = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(ChooseStartAndEndTime2Activity.class.getName(), choose.intent.getComponent().getClassName());
		ChooseStartAndEndTime2Activity chooser = Robolectric.buildActivity(ChooseStartAndEndTime2Activity.class,
				choose.intent).setup().get();

		// the same day twice clears the choice: save does nothing
		days(chooser).get(0).performClick();
		days(chooser).get(0).performClick();
		chooser.getViewTitleRight().performClick();
		assertFalse(chooser.isFinishing());

		// more than a year is refused
		Object first = days(chooser).get(0).getTag();
		days(chooser).get(0).performClick();
		for (int i = 0; i < 13; i++) {
			chooser.findViewById(R.id.right).performClick();
		}
		days(chooser).get(days(chooser).size() - 1).performClick();
		assertEquals(chooser.getString(R.string.choose_time_range_one_year), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 13; i++) {
			chooser.findViewById(R.id.left).performClick();
		}

		// the first tapped day and a later one: saved, the page gets the range
		Object last = days(chooser).get(2).getTag();
		days(chooser).get(2).performClick();
		chooser.getViewTitleRight().performClick();
		assertTrue(chooser.isFinishing());
		Intent result = shadowOf(chooser).getResultIntent();
		DataContext range = WUtils.getReturnDataContext(result);
		assertEquals(first, range.getStartTime());
		assertEquals(last, range.getEndTime());
		shadowOf(report).receiveResult(choose.intent, Activity.RESULT_OK, result);
		assertEquals("javascript:Page.setTime(" + range.getStartTime() + ", " + range.getEndTime() + ")",
				shadowOf(page).getLastLoadedUrl());
	}
}
