/*
 * A screen showing one list request as a table (R.layout.activity_table2): an optional month bar
 * above, the table, a no-result text and a load-more footer. Subclasses build their set-up in
 * onInit (plugins are registered by then) and hand over the event code and adapter with
 * setSimpleInfo, which starts the first load. refresh pushes the code again with the values of
 * buildHttpValues; the answer's List replaces the rows (onGetEventSuccess). Choosing another
 * month refreshes.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.WUtils;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.HashMap;
import java.util.List;

public class TableBaseActivity extends BaseActivity implements ChooseYMDateBar.OnDateChangedListener {

	protected String mEventCode;
	@SuppressWarnings("rawtypes")
	protected TableSetAdapter mAdapter;
	protected ChooseYMDateBar mChooseDateBar;
	protected TableFixHeaders mTableView;
	private TextView mTextViewNoResult;
	private String mNoResultText;
	private Event mRefreshEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit();
		mTableView = findViewById(R.id.table);
		mTextViewNoResult = findViewById(R.id.tvNoResult);
		mChooseDateBar = onCreateChooseDateBar();
		if (mChooseDateBar != null) {
			mChooseDateBar.setOnDateChangedListener(this);
			ViewGroup vg = findViewById(R.id.viewDateBar);
			if (vg != null) {
				vg.addView(mChooseDateBar.getView());
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_table2;
	}

	/** Set-up before the table is filled; the screen's plugins are registered. */
	protected void onInit() {
	}

	/** The month bar above the table, or null for none. */
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return null;
	}

	/** The month chosen, or now when there is no bar. */
	public long getChooseTime() {
		return mChooseDateBar == null ? System.currentTimeMillis() : mChooseDateBar.getChooseTime();
	}

	public void setSimpleInfo(String eventCode, TableSetAdapter<?> adapter, String noResultText) {
		mEventCode = eventCode;
		mAdapter = adapter;
		mNoResultText = noResultText;
		if (mTableView != null) {
			mTableView.setAdapter(adapter);
		}
		refresh();
	}

	/** The values sent with the table's requests: those of the screen's HttpParamActivityPlugins. */
	protected HashMap<String, String> buildHttpValues() {
		return WUtils.buildHttpValuesByPlugin(this);
	}

	public void refresh() {
		if (!TextUtils.isEmpty(mEventCode)) {
			mRefreshEvent = pushEvent(mEventCode, buildHttpValues());
		}
	}

	public boolean isRefreshEvent(Event event) {
		return event != null && event == mRefreshEvent;
	}

	@Override
	public void onDateChanged(ChooseYMDateBar bar) {
		refresh();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (isRefreshEvent(event)) {
			mRefreshEvent = null;
			if (event.isSuccess()) {
				onGetEventSuccess(event);
			} else {
				mToastManager.show(R.string.bottom_load_fail);
			}
		}
	}

	/** A refresh answered: its List becomes the rows. */
	@SuppressWarnings("unchecked")
	protected void onGetEventSuccess(Event event) {
		List<?> list = event.findReturnParam(List.class);
		if (list != null) {
			mAdapter.replaceAll(list);
		}
		checkNoResult();
	}

	protected void checkNoResult() {
		if (mTextViewNoResult != null) {
			boolean empty = mAdapter == null || mAdapter.getRowCount() == 0;
			mTextViewNoResult.setText(mNoResultText);
			mTextViewNoResult.setVisibility(empty && !TextUtils.isEmpty(mNoResultText) ? View.VISIBLE : View.GONE);
		}
	}
}
