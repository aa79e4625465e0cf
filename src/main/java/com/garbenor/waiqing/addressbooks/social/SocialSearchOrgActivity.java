/*
 * Search screen built on SocialOrgActivity, so it keeps the company-scoped tree and the choose
 * handling. It hides the title's right view, uses its own layout and title, and registers a search
 * runner on plain URLUtils.OrgSearch. That runner sends the query under "search_user_name" and
 * parses results as SocialOrgActivity.OrgItem.
 */
package com.garbenor.waiqing.addressbooks.social;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import it.sephiroth.android.library.widget.AdapterView;

public class SocialSearchOrgActivity extends SocialOrgActivity implements AdapterView.OnItemClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewTitleRight = mBaseScreen.getViewTitleRight();
		if (viewTitleRight != null) {
			viewTitleRight.setVisibility(View.GONE);
		}
		// The parent's onCreate registers only the load runner, so the search code is bound here;
		// setSearchHttpKey returns the runner, which allows the chained call.
		mEventManager.registerEventRunner(getSearchEventCode(), new SearchRunner().setSearchHttpKey("search_user_name"));
	}
	
	@Override
	public String getSearchEventCode() {
		return URLUtils.OrgSearch;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_search_org;
		// Set after super, so it replaces the org title id the parent assigns.
		baseAttribute.mTitleTextStringId = R.string.search;
	}
	
	public static class SearchRunner extends BaseUserMultiLevelActivity.SimpleSearchHttpRunner{

		public SearchRunner() {
			super(URLUtils.OrgSearch, SocialOrgActivity.OrgItem.class);
		}
		
	}
}
