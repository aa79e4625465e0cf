/*
 * A screen of tabs, each tab page a child activity started in this screen's
 * LocalActivityManager. Tabs are added with addTab, then initViewPager shows the first page (or
 * the one in the "page" extra).
 */
package com.garbenor.tab;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TabPageActivityGroup extends BaseActivity implements SimpleTabPlugin.OnTabClickListener {

	private LocalActivityManager mLocalActivityManager;
	private TabPlugin mTabPlugin;
	private final List<Class<? extends Activity>> mPageClasses = new ArrayList<Class<? extends Activity>>();
	private final List<View> mPageViews = new ArrayList<View>();
	private FrameLayout mPageContainer;
	private int mCurrentPage = -1;
	private boolean mLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLocalActivityManager = new LocalActivityManager(this, true);
		super.onCreate(savedInstanceState);
		mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle("pages") : null);
		mTabPlugin = onCreateTabPlugin();
	}

	public SimpleTabPlugin onCreateTabPlugin() {
		return new SimpleTabPlugin(this).setSimpleIndicator().setOnTabClickListener(this);
	}

	public TabPlugin getTabPlugin() {
		return mTabPlugin;
	}

	/** Lays the pages side by side without swiping between them. */
	public void setLinear(boolean linear) {
		mLinear = linear;
	}

	public boolean isLinear() {
		return mLinear;
	}

	public View addTab(int stringId, Class<? extends Activity> pageClass) {
		mPageClasses.add(pageClass);
		mPageViews.add(null);
		return mTabPlugin.addTab(getString(stringId));
	}

	public View getTabView(int position) {
		return mTabPlugin.getTabView(position);
	}

	/** Builds the tabs and shows the first page, or the "page" extra's. */
	public void initViewPager() {
		mTabPlugin.build();
		View c = findViewById(R.id.viewContent);
		if (c instanceof FrameLayout) {
			mPageContainer = (FrameLayout) c;
		} else {
			mPageContainer = new FrameLayout(this);
			addContentView(mPageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (!mPageClasses.isEmpty()) {
			int page = getIntent().getIntExtra("page", 0);
			showPage(page >= 0 && page < mPageClasses.size() ? page : 0);
		}
	}

	public void showPage(int position) {
		if (position == mCurrentPage) {
			return;
		}
		View v = mPageViews.get(position);
		if (v == null) {
			Intent i = new Intent(this, mPageClasses.get(position));
			if (getIntent().getExtras() != null) {
				i.putExtras(getIntent().getExtras());
			}
			ActivityLaunchManager.getInstance().onStartActivity(i, this);
			v = mLocalActivityManager.startActivity(String.valueOf(position), i).getDecorView();
			mPageViews.set(position, v);
			mPageContainer.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		for (View pv : mPageViews) {
			if (pv != null) {
				pv.setVisibility(pv == v ? View.VISIBLE : View.GONE);
			}
		}
		mCurrentPage = position;
		mTabPlugin.onTabSelected(position);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public Activity getActivity(int position) {
		return mLocalActivityManager.getActivity(String.valueOf(position));
	}

	public Activity getCurrentActivity() {
		return mCurrentPage < 0 ? null : getActivity(mCurrentPage);
	}

	@Override
	public void onClick(SimpleTabPlugin tabPlugin, View view, int position) {
		if (position >= 0) {
			for (TabMenuPlugin p : getPlugins(TabMenuPlugin.class)) {
				p.closeMenu();
			}
			showPage(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle b = mLocalActivityManager.saveInstanceState();
		if (b != null) {
			outState.putBundle("pages", b);
		}
	}
}
