/*
 * Search over a screen's list: typing in the search box (R.id.etSearch, or a box of its own)
 * runs the screen's search event with the text and shows the results in a list laid over the
 * content; clearing the text, or searchBack, takes the list away. With fast search each change
 * of the text searches at once, otherwise the keyboard's search action does.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.SimpleContentStatusViewProvider;

import java.util.HashMap;
import java.util.List;

public class SearchPlugin<T> extends ActivityPlugin<BaseActivity> implements TextWatcher,EventManager.OnEventListener{

	/** The screen being searched: its search event, the values sent and the result adapter. */
	public static interface SearchInterface<T>{
		public String getSearchEventCode();
		public HashMap<String, String> buildSearchValues(String search);
		public SetBaseAdapter<T> createSearchAdapter();
	}

	private final SearchInterface<T> mSearchInterface;
	private EditText mEditText;
	private ListView mListView;
	private SetBaseAdapter<T> mSearchAdapter;
	private SimpleContentStatusViewProvider mContentStatusViewProvider;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private boolean mFastSearch;
	private boolean mOldSearchStyle;
	private Event mSearchEvent;

	public SearchPlugin(SearchInterface<T> searchInterface){
		mSearchInterface = searchInterface;
	}

	public SearchPlugin<T> setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mOnItemClickListener = listener;
		if(mListView != null){
			mListView.setOnItemClickListener(listener);
		}
		return this;
	}

	public SearchPlugin<T> setIsOldSearchStyle(boolean old){
		mOldSearchStyle = old;
		return this;
	}

	public boolean isOldSearchStyle(){
		return mOldSearchStyle;
	}

	public SearchPlugin<T> setFastSearch(){
		mFastSearch = true;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		ensureViews();
	}

	private void ensureViews(){
		if(mListView != null){
			return;
		}
		BaseActivity activity = mActivity;
		View et = activity.findViewById(R.id.etSearch);
		mEditText = et instanceof EditText ? (EditText) et : new EditText(activity);
		mEditText.addTextChangedListener(this);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
		mSearchAdapter = mSearchInterface.createSearchAdapter();
		mListView = new ListView(activity);
		mListView.setBackgroundColor(0xffffffff);
		mListView.setAdapter(mSearchAdapter);
		mListView.setVisibility(View.GONE);
		if(mOnItemClickListener != null){
			mListView.setOnItemClickListener(mOnItemClickListener);
		}
		View content = activity.findViewById(android.R.id.content);
		if(content instanceof FrameLayout){
			((FrameLayout) content).addView(mListView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mContentStatusViewProvider = new SimpleContentStatusViewProvider(activity);
	}

	public EditText getEditText(){
		ensureViews();
		return mEditText;
	}

	public ListView getListView(){
		return mListView;
	}

	public SetBaseAdapter<T> getSearchAdapter(){
		return mSearchAdapter;
	}

	public SimpleContentStatusViewProvider getContentStatusViewProvider(){
		ensureViews();
		return mContentStatusViewProvider;
	}

	public boolean isSearchShowing(){
		return mListView != null && mListView.getVisibility() == View.VISIBLE;
	}

	/** Leaves the search: clears the box and hides the results. */
	public void searchBack(){
		if(mEditText != null && mEditText.length() > 0){
			mEditText.setText(null);
		}
		if(mListView != null){
			mListView.setVisibility(View.GONE);
		}
	}

	public void invalidateViews(){
		if(mListView != null){
			mListView.invalidateViews();
		}
	}

	public void search(String text){
		ensureViews();
		if(TextUtils.isEmpty(text)){
			searchBack();
			return;
		}
		mListView.setVisibility(View.VISIBLE);
		// the keyword first (the search runners read it there), then the screen's values
		mSearchEvent = mActivity.pushEvent(mSearchInterface.getSearchEventCode(), text, mSearchInterface.buildSearchValues(text));
		if(mSearchEvent != null){
			mSearchEvent.addEventListener(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		if(event != mSearchEvent){
			return;
		}
		if(event.isSuccess()){
			List<T> items = event.findReturnParam(List.class);
			mSearchAdapter.replaceAll(items);
			if(items == null || items.isEmpty()){
				mContentStatusViewProvider.showNoResultView();
			}else{
				mContentStatusViewProvider.hideNoResultView();
			}
		}else{
			mContentStatusViewProvider.showFailView();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() == 0){
			searchBack();
		}else if(mFastSearch){
			search(s.toString());
		}
	}
}
