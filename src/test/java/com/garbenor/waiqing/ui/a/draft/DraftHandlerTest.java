package com.garbenor.waiqing.ui.a.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A form saved as a draft comes back on the list as a draft record with every value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraftHandlerTest {

	public static class Visit extends BaseItem {
		private static final long serialVersionUID = 1L;
		public String customer;

		public Visit(String id) {
			super(id);
		}
	}

	@Before
	public void setUp() {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void savedDraftIsReadBackAsDraftItem() throws Exception {
		DraftHandler handler = new DraftHandler("12");
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("customer", "Acme");
		values.put("pics", "/sdcard/a.jpg,/sdcard/b.jpg");
		String id = handler.saveDraft(null, values);

		List<Visit> drafts = (List<Visit>) handler.readDrafts(Visit.class);
		assertEquals(1, drafts.size());
		Visit v = drafts.get(0);
		assertEquals(id, v.getId());
		assertEquals("Acme", v.customer);
		assertTrue(v.isDraft());
		assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), v.mPropertys.getListValue("pics", String.class));

		assertTrue(handler.deleteDraft(id));
		assertEquals(0, handler.readDrafts(Visit.class).size());
	}

	@Test
	public void propertysKeepJsonArraysAndNumbersAsText() throws Exception {
		Propertys p = new Propertys(new JSONObject("{\"n\":\"42\",\"ids\":[\"a\",\"b\"],\"x\":null}"));
		assertEquals(42, p.getIntValue("n"));
		assertEquals(Arrays.asList("a", "b"), p.getListValue("ids", String.class));
		assertEquals("", p.getStringValue("x"));
		assertEquals(0, p.getLongValue("missing"));
	}
}
