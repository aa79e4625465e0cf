/*
 * Lists tutorial entries (SafetyDetail title and desc) passed in through the intent, numbers them
 * from 1, and opens TutorialWebViewTabActivity at the tapped entry. createIntent wraps the list in
 * a HashMap under MAP_LIST so that it travels as one Serializable extra, and receiveIntent unwraps
 * it. receiveIntent runs before super.onCreate, so mDetailList and mTitle are filled before the
 * base setup runs. The title bar is hidden when the screen is hosted inside TutorialTabActivity.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialListActivity extends PullToRefreshTabButtonActivity {
	
	public final static String EXTRA_LIST = "extra_list";
	public final static String EXTRA_TITLE = "extra_title";
	public final static String MAP_LIST = "map_list";
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, because onInitAttribute reads mTitle and
		// onCreateAdapter reads mDetailList.
		receiveIntent();
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		disableRefresh();
		setNoResultTextId(R.string.tutorial_no_result);
		// An empty list, whether from a missing extra or a null list, shows the tutorial_no_result
		// view instead of rows.
		if(mDetailList.size() == 0){
			showNoResultView();
		}else{
			hideNoResultView();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// 嵌在 TutorialTabActivity 中时不显示标题栏
		if(getParent() instanceof TutorialTabActivity){
			ba.mHasTitle = false;
		}else{
			ba.mHasTitle = true;
			ba.mTitleText = mTitle;
		}
		ba.mActivityLayoutId = R.layout.setting_activity_tutorial_list;
	}
	
	public static Intent createIntent(Activity activity,List<SafetyDetail> mList,String title){
		Intent intent = new Intent(activity, TutorialListActivity.class);
		HashMap<String,List<SafetyDetail>> map = new HashMap<String, List<SafetyDetail>>();
		map.put(MAP_LIST, mList);
		intent.putExtra(EXTRA_LIST, map);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	
	@SuppressWarnings("unchecked")
	private void receiveIntent() {
		// A missing map leaves mDetailList empty; a map without a list also adds nothing.
		HashMap<String,List<SafetyDetail>> map = (HashMap<String, List<SafetyDetail>>) getIntent().getSerializableExtra(EXTRA_LIST);
		if(map != null){
			List<SafetyDetail> mList = map.get(MAP_LIST);
			if(mList == null){
				mList = new ArrayList<SafetyDetail>();
				mDetailList.addAll(mList);
			}else{
				mDetailList.addAll(mList);
			}
		}
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
	}

	SectionAdapter mSectionAdapter;
	@ViewInject(idString="btn",click="onClick")
	TextView mTextViewBtn;
	
	/**
	 * Initialised at its declaration so that receiveIntent can add to it before super.onCreate
	 * runs.
	 */
	private List<SafetyDetail> mDetailList = new ArrayList<SafetyDetail>();

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter();
		infoItemAdapter.setDefaultViewProvider(new MobileTutorialViewProvider());
		for(SafetyDetail detail:mDetailList){
			InfoItemAdapter.InfoItem item = new InfoItemAdapter.InfoItem(detail.title, detail.title);
			item.mInfo = detail.desc;
			infoItemAdapter.addItem(item);
		}
		mSectionAdapter.addSection(infoItemAdapter);
		return mSectionAdapter;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		if (obj instanceof InfoItemAdapter.InfoItem) {
			InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) obj;
			int position = 0;
			for(int i=0;i<mDetailList.size();i++){
				if(item.mName.equals(mDetailList.get(i).title) && item.mInfo.equals(mDetailList.get(i).desc)){
					position = i;
					break;
				}
			}
			// An empty or missing title falls back to the tutorial_mobile_tab_title string for the
			// next screen.
			if(TextUtils.isEmpty(mTitle)){
				startActivity(TutorialWebViewTabActivity.createIntent(this, mDetailList, position,getString(R.string.tutorial_mobile_tab_title)));
			}else{
				startActivity(TutorialWebViewTabActivity.createIntent(this, mDetailList, position,mTitle));
			}
		}
	}
	
	/**
	 * Inflates a row only when none is recycled and keeps its views in a ViewHolder stored as the
	 * view's tag, so reused rows skip the view lookups.
	 */
	private static class MobileTutorialViewProvider implements InfoItemAdapter.FillItemViewProvider {

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.setting_tutorial_mobile_item);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			updateUI(holder, infoItem, position);
			adapter.setBackground(holder.mLinearLayoutContainer, position, true);
			return convertView;
		}

		private void updateUI(ViewHolder holder, InfoItemAdapter.InfoItem infoItem, int position) {
			holder.mTextViewTitle.setText(infoItem.mName);
			holder.mTextViewSub.setText(infoItem.mInfo);
			// Shows a 1-based number: position 0 is displayed as "1".
			holder.mTextViewNum.setText(String.valueOf(position + 1));
		}

		private static class ViewHolder {

			@ViewInject(idString = "ll_container")
			LinearLayout mLinearLayoutContainer;

			@ViewInject(idString = "iv_arrow")
			ImageView mImageViewArrow;

			@ViewInject(idString = "tv_title")
			TextView mTextViewTitle;

			@ViewInject(idString = "tv_sub")
			TextView mTextViewSub;

			@ViewInject(idString = "tv_num")
			TextView mTextViewNum;

			public ViewHolder(View view) {
				FinalActivity.initInjectedView(this, view);
			}
		}
	}
}
