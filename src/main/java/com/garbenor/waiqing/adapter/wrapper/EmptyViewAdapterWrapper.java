/*
 * Appends an empty-state view as an extra last row after the wrapped adapter's rows. In auto mode,
 * getCount shows or hides the view depending on whether the wrapped adapter is empty. It adds one
 * row only while the view exists and is VISIBLE, and getView and getItemViewType treat position ==
 * wrapped count as that row. The view is created lazily through an EmptyViewCreator, and an
 * EmptyViewLayoutProvider sizes it on every bind; the default list provider stretches it to fill
 * the enclosing AdapterView.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public class EmptyViewAdapterWrapper extends AdapterWrapper{

	public static class SimpleEmptyViewCreator implements EmptyViewCreator{

		@Override
		public View onCreateEmptyView(Context context) {
			return SystemUtils.inflate(context, R.layout.xlibrary_view_no_search_result);
		}

		@Override
		public void setEmptyText(View emptyView, CharSequence text) {
			TextView tv = emptyView.findViewById(R.id.tv);
			tv.setText(text);
		}
		
	}
	
	/**
	 * Reads the empty view's top offset once, after its first draw, then sets its minimum height
	 * to the list height minus twice that offset. For example, a list of 800px with a top of 100px
	 * gives a minimum height of 600px.
	 */
	public static class ListEmptyViewLayoutProvider implements EmptyViewLayoutProvider, ViewTreeObserver.OnPreDrawListener{

		private View mEmptyView;
		private EmptyViewAdapterWrapper mAdapterWrapper;
		private int mEmptyViewTop;
		private boolean mTopGetted;
		private boolean mMeasured;
		
		/**
		 * Keeps the pre-draw listener registered only once per provider, on the first parent it
		 * sees.
		 */
		private boolean mAddOnPreDrawed;
		
		@Override
		public void onGetView(EmptyViewAdapterWrapper adapterWrapper,View emptyView, ViewGroup parent) {
			mEmptyView = emptyView;
			mAdapterWrapper = adapterWrapper;
			if(!mAddOnPreDrawed){
				mAddOnPreDrawed = true;
				parent.getViewTreeObserver().addOnPreDrawListener(this);
			}
			int listHeight = getListViewHeight(parent);
			// Until the top is known and the list has been measured, this only resets mMeasured;
			// the next pre-draw then reads the top and refreshes the adapter, which binds again
			// with a known top.
			if(mTopGetted && listHeight != 0){
				mEmptyView.setMinimumHeight(listHeight - mEmptyViewTop*2);
				mEmptyView.requestLayout();
			}else{
				mMeasured = false;
			}
		}
		
		private int getListViewHeight(ViewGroup parent){
			ViewGroup temp = parent;
			// Walks up the parent chain to the nearest AdapterView and returns 0 if there is none.
			while(!(temp == null || temp instanceof AdapterView)){
				ViewParent next = temp.getParent();
				temp = next instanceof ViewGroup ? (ViewGroup) next : null;
			}
			return temp == null ? 0 : temp.getMeasuredHeight();
		}

		@Override
		public boolean onPreDraw() {
			if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE){
				if(!mMeasured){
					mMeasured = true;
					mEmptyViewTop = mEmptyView.getTop();
					mTopGetted = true;
					mAdapterWrapper.notifyDataSetChanged();
				}
			}
			// Returning true lets this frame draw; the resized view appears on a later frame.
			return true;
		}
		
	}
	
	public static class SimpleEmptyViewLayoutProvider implements EmptyViewLayoutProvider{

		@Override
		public void onGetView(EmptyViewAdapterWrapper adapterWrapper,View emptyView,
				ViewGroup parent) {
			
		}
		
	}
	
	public static interface EmptyViewCreator{
		public View onCreateEmptyView(Context context);
		public void setEmptyText(View emptyView,CharSequence text);
	}
	
	public static interface EmptyViewLayoutProvider{
		public void onGetView(EmptyViewAdapterWrapper adapterWrapper,View emptyView,ViewGroup parent);
	}
	
	private View mEmptyView;
	private CharSequence mEmptyText;
	private Context mContext;
	private EmptyViewCreator mEmptyViewCreator;
	private EmptyViewLayoutProvider mEmptyViewLayoutProvider;
	private boolean mAutoShowEmpty = true;//根据adapter的isEmpty方法,自动处理空与非空
	
	public EmptyViewAdapterWrapper(Context context, ListAdapter adapter) {
		super(adapter);
		mContext = context;
	}
	
	public EmptyViewAdapterWrapper setEmptyViewCreator(EmptyViewCreator creator){
		mEmptyViewCreator = creator;
		return this;
	}
	public EmptyViewAdapterWrapper setEmptyViewLayoutProvider(EmptyViewLayoutProvider provider){
		mEmptyViewLayoutProvider = provider;
		return this;
	}
	public EmptyViewAdapterWrapper setAutoShowEmpty(boolean b){
		mAutoShowEmpty = b;
		return this;
	}
	
	/**
	 * The text is stored even before the view exists, so showEmptyView can apply it when it
	 * creates the view.
	 */
	public EmptyViewAdapterWrapper setEmptyText(CharSequence emptyText){
		mEmptyText = emptyText;
		if(mEmptyView != null){
			internalSetEmptyText();
		}
		return this;
	}
	
	/**
	 * The first call creates the view, using SimpleEmptyViewCreator if none is set; later calls
	 * only make it VISIBLE again. It notifies only on a state change, so the repeated calls from
	 * getCount do not trigger another refresh each time.
	 */
	public EmptyViewAdapterWrapper showEmptyView(){
		if(mEmptyView == null){
			if(mEmptyViewCreator == null){
				mEmptyViewCreator = new SimpleEmptyViewCreator();
			}
			mEmptyView = mEmptyViewCreator.onCreateEmptyView(mContext);
			internalSetEmptyText();
			notifyDataSetChanged();
		}else{
			if(mEmptyView.getVisibility() != View.VISIBLE){
				mEmptyView.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
		}
		return this;
	}
	
	/**
	 * Hides with GONE and keeps the view object for later reuse.
	 */
	public EmptyViewAdapterWrapper hideEmptyView(){
		if(mEmptyView != null){
			if(mEmptyView.getVisibility() == View.VISIBLE){
				mEmptyView.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		}
		return this;
	}
	
	public boolean isAutoShowEmpty(){
		return mAutoShowEmpty;
	}
	
	/**
	 * Called only after showEmptyView has set both the creator and the view.
	 */
	private void internalSetEmptyText(){
		mEmptyViewCreator.setEmptyText(mEmptyView, mEmptyText);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position equal to the wrapped count is the empty row; getCount exposes it only while it
		// is visible.
		if(position == super.getCount()){
			if(mEmptyViewLayoutProvider == null){
				mEmptyViewLayoutProvider = new ListEmptyViewLayoutProvider();
			}
			// The provider is created lazily, with ListEmptyViewLayoutProvider as the default, and
			// runs on every bind.
			mEmptyViewLayoutProvider.onGetView(this,mEmptyView,parent);
			return mEmptyView;
		}else{
			return super.getView(position, convertView, parent);
		}
	}
	
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	public int getItemViewType(int position) {
		if(position == super.getCount()){
			return super.getViewTypeCount();
		}
		return super.getItemViewType(position);
	}
	/**
	 * Reports the wrapped adapter's emptiness, so the extra empty row never makes this wrapper
	 * count as non-empty.
	 */
	@Override
	public boolean isEmpty() {
		return getWrappedAdapter().isEmpty();
	}
	
	@Override
	public int getCount() {
		// In auto mode, a wrapped adapter with 0 rows shows the empty view and returns 1; with 3
		// rows it hides the view and returns 3.
		int count = super.getCount();
		if(mAutoShowEmpty){
			if(isEmpty()){
				showEmptyView();
			}else{
				hideEmptyView();
			}
		}
		if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE){
			return count + 1;
		}
		return count;
	}

}
