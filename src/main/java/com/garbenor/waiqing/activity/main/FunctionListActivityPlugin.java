/*
 * Shows the main grid of function entries in a host ListView, three to a row, and opens a tapped
 * folder as an animated overlay on a blurred snapshot of the screen. onAttachActivity picks the
 * adapters: the first FunctionUIPlugin manager may supply them, and otherwise a local FunAdapter
 * is used, optionally filtered by page and wrapped in a three-column grid. It then starts an
 * asynchronous folder load whose result arrives in onFunFolderLoaded. Taps on plain functions
 * launch their activity, while taps on folders create or reuse a FolderShow anchored on the tapped
 * cell. Event callbacks refresh unread badges or reload the list, and the back key closes an open
 * folder first.
 */
package com.garbenor.waiqing.activity.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper.GridLayoutCreator;
import com.garbenor.adapter.GridAdapterWrapper.OnGridItemClickListener;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.model.LoginResult.FunItem;
import com.garbenor.waiqing.utils.FastBlurHelper;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FunctionListActivityPlugin extends ActivityPlugin<BaseActivity>implements OnGridItemClickListener
						,FunctionManager.FunFolderLoadListener
						,ActivityEventHandler
						,OnItemClickListener{
	
	/**
	 * Supplied by the constructor; the plugin removes its divider and sets its adapter on attach.
	 */
	private ListView mListView;
	/**
	 * Created only in onAttachActivity, and only when pages were registered before attach and no
	 * FunctionUIPlugin supplied a list adapter. While it is null, switchPage does nothing.
	 */
	private PageAdapterWrapper mPageAdapterWrapper;
	private SetBaseAdapter<LoginResult.FunItem> mAdapter;
	private FolderShow mFolderShow;
	
	/**
	 * Holds pages registered before attach; it is read once in onAttachActivity to build
	 * mPageAdapterWrapper.
	 */
	private HashMap<String, Collection<String>> mMapPageToFunIds;
	
	public FunctionListActivityPlugin(ListView listView){
		mListView = listView;
	}
	
	/**
	 * Before attach the page is stored for later; after attach it goes straight to the wrapper. If
	 * called after attach with no wrapper, the entry is stored but never read again. Returns this
	 * so calls can be chained.
	 */
	public FunctionListActivityPlugin addSwitchPage(String page,Collection<String> collection){
		if(mPageAdapterWrapper == null){
			if(mMapPageToFunIds == null){
				mMapPageToFunIds = new HashMap<String, Collection<String>>();
			}
			mMapPageToFunIds.put(page, collection);
		}else{
			mPageAdapterWrapper.addSwitchPage(page, collection);
		}
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity act) {
		super.onAttachActivity(act);
		act.registerActivityEventHandlerEx(WQEventCode.Notify_UpdateFunctionUI, this);
		act.registerActivityEventHandlerEx(WQEventCode.Notify_Function_Unread_Changed,this);
		
		BaseAdapter adapter = null;
		// Only the first manager is consulted because of the break. It may supply the item
		// adapter, the list adapter, or both.
		for(FunctionUIPlugin pluginUI : XApplication.getManagers(FunctionUIPlugin.class)){
			mAdapter = pluginUI.onCreateFunctionAdapter(act);
			adapter = pluginUI.onCreateListAdapter(act, mAdapter);
			break;
		}
		if(mAdapter == null){
			mAdapter = new FunAdapter();
		}
		// A list adapter from a FunctionUIPlugin is used as is, so the paging and grid setup below
		// are skipped entirely.
		if(adapter == null){
			if(mMapPageToFunIds != null){
				mPageAdapterWrapper = new PageAdapterWrapper(mAdapter);
				for(Map.Entry<String, Collection<String>> e : mMapPageToFunIds.entrySet()){
					mPageAdapterWrapper.addSwitchPage(e.getKey(), e.getValue());
				}
			}
		
			// The grid wraps the page filter, so filtering runs before items are laid out into
			// rows of three.
			GridAdapterWrapper gridwrapper = new GridAdapterWrapper(mPageAdapterWrapper == null ? mAdapter : mPageAdapterWrapper, 3);
			adapter = gridwrapper;
			Drawable bg = mActivity.getResources().getDrawable(R.drawable.main_floder_1);
			// Leftover width is split into four gaps: both outer edges and the two gaps between
			// three columns. For example, a 720px screen with 180px icons gives (720 - 540) / 4 =
			// 45px. A negative result is clamped to 0 below.
			final int horizontalSpace = (XApplication.getScreenWidth() - bg.getIntrinsicWidth() * 3) / 4;
			gridwrapper.setGridLayoutCreator(new GridLayoutCreator() {
				
				@Override
				public LinearLayout onCreateGridLayout(ViewGroup parent) {
					LinearLayout llChild = new LinearLayout(parent.getContext());
					llChild.setOrientation(LinearLayout.HORIZONTAL);
					// Vertical space is set to 0, so this 20dp bottom padding is the only spacing
					// between rows.
					llChild.setPadding(0, 0, 0, WUtils.dipToPixel(20));
					return llChild;
				}
			});
			gridwrapper.setHorizontalSpace(horizontalSpace < 0 ? 0 : horizontalSpace);
			gridwrapper.setVerticalSpace(0);
			gridwrapper.setOnGridItemClickListener(this);
		}
		mListView.setDivider(null);
		mListView.setAdapter(adapter);
		
		
		// The loaded list arrives through onFunFolderLoaded.
		FunctionManager.getInstance().asyncLoadFunFolders(this);
	}
	
	/**
	 * A null page clears the filter and shows every function.
	 */
	public void switchPage(String page){
		if(mPageAdapterWrapper != null){
			mPageAdapterWrapper.switchPage(page);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// An open folder consumes the back press and starts its hide animation.
		if(mFolderShow != null && mFolderShow.isShowing()){
			mFolderShow.animalHideView();
			return true;
		}
		return super.onBackPressed();
	}
	
	@Override
	public void onFunFolderLoaded(List<FunItem> funs) {
		// With paging on, the wrapper keeps the raw list so later page switches can filter it
		// again. It then writes the filtered result into mAdapter.
		if(mPageAdapterWrapper == null){
			mAdapter.replaceAll(funs);
		}else{
			mPageAdapterWrapper.replaceAll(funs);
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper adapterWrapper,
			View view, int position) {
		// mAdapter holds exactly the displayed items, since the page wrapper rewrites its
		// contents, so grid positions index it directly.
		this.onItemClick(mAdapter.getItem(position), view);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.onItemClick(parent.getItemAtPosition(position), view);
	}
	
	/**
	 * For a folder, the overlay pivots on the cell's horizontal center, one fifth of the way down.
	 * For example, a cell at screen (100,300) sized 200x250 gives the point (200,350).
	 */
	public void onItemClick(Object obj,View view){
		if(obj!=null && obj instanceof LoginResult.FunItem){
			LoginResult.FunItem item = (LoginResult.FunItem)obj;
			if(item.isFolder()){
				int[] parentLocation = new int[2];  
				view.getLocationOnScreen(parentLocation);
				// mFolderShow is nulled when the hide animation ends, so each open after a close
				// builds a fresh overlay.
				if(mFolderShow == null){
					mFolderShow = new FolderShow();
				}
				mFolderShow.show(item, parentLocation[0] + view.getWidth()/2,parentLocation[1] + view.getHeight()*1/5);
			}else{
				FunUtils.launchFunctionActivity(mActivity, item);
			}
		}
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		int nEventCode = event.getEventCode();
		// Rebinding the grid and the open folder's grid redraws the unread badges.
		if(nEventCode == WQEventCode.Notify_Function_Unread_Changed){
			mAdapter.notifyDataSetChanged();
			if(isFolderShowing()){
				mFolderShow.mAdapter.notifyDataSetChanged();
			}
		}else if(nEventCode == WQEventCode.Notify_UpdateFunctionUI){
			FunctionManager.getInstance().asyncLoadFunFolders(this);
		}
	}
	
	public boolean isFolderShowing(){
		return mFolderShow != null && mFolderShow.isShowing();
	}
	
	/**
	 * Binds a plain function cell. An unknown function id gets the default background and no icon.
	 * If resource lookup throws, the folder background is used instead.
	 */
	private void updateFunctionUI(View view,FunItem item){
		TextView tvName = view.findViewById(R.id.tvName);
		TextView tvUnread = view.findViewById(R.id.tvUnread);
		View ivUnread = view.findViewById(R.id.ivUnread);
		View viewItem = view.findViewById(R.id.viewFolder);
		ImageView ivFolder = viewItem.findViewById(R.id.ivFolder);
		
		String funId = item.fun_id;
		FunctionInfo info = WQApplication.getFunctionInfo(funId);
		if(info == null){
			viewItem.setBackgroundResource(R.drawable.main2_bg_1);
			ivFolder.setImageDrawable(null);
		}else{
			try{
				viewItem.setBackgroundResource(FunUtils.getFunctionBg(info.getFolderIcon()));
				ivFolder.setImageResource(FunUtils.getSolidFunIcon(info.getId()));
			}catch(Exception e){
				e.printStackTrace();
				viewItem.setBackgroundResource(R.drawable.main_floder_1);
				ivFolder.setImageDrawable(null);
			}
		}
		
		tvName.setText(item.name);
		WUtils.updateUnreadUI(tvUnread, ivUnread, funId);
	}
	
	/**
	 * Keeps the last full item list and replaces the wrapped adapter's contents with a filtered
	 * copy, so the adapter itself always matches what is shown.
	 */
	private static class PageAdapterWrapper extends AdapterWrapper{

		private HashMap<String, Collection<String>> mMapPageToFunIds;
		
		private Collection<FunItem> mRawItems;
		private String mCurrentPage;
		private SetBaseAdapter<FunItem> mWrapped;
		
		public PageAdapterWrapper(SetBaseAdapter<FunItem> wrapped) {
			super(wrapped);
			mWrapped = wrapped;
		}
		
		public void addSwitchPage(String page,Collection<String> collection){
			if(mMapPageToFunIds == null){
				mMapPageToFunIds = new HashMap<String, Collection<String>>();
			}
			mMapPageToFunIds.put(page, collection);
		}
		
		/**
		 * A null page re-filters only if a page was active. A page that was never registered is
		 * treated like null, but the list is still re-filtered whenever the requested name differs
		 * from the current one.
		 */
		public void switchPage(String page){
			if(page == null){
				if(mCurrentPage != null){
					mCurrentPage = null;
					if(mRawItems != null){
						this.replaceAll(mRawItems);
					}
				}
			}else{
				if(!TextUtils.equals(mCurrentPage, page)){
					if(mMapPageToFunIds.containsKey(page)){
						mCurrentPage = page;
					}else{
						mCurrentPage = null;
					}
					if(mRawItems != null){
						this.replaceAll(mRawItems);
					}
				}
			}
		}
		
		/**
		 * Each registered page makes its own pass over the output of the previous pass.
		 * For example, with page p = {a, c} and items [a, b, folder F(c, d)], no current page
		 * gives [b, F(d)], while current page p gives [a, F(c)].
		 */
		public void replaceAll(Collection<FunItem> items){
			mRawItems = items;
			
			Collection<FunItem> newall = items;
			for(Map.Entry<String, Collection<String>> e : mMapPageToFunIds.entrySet()){
				items = newall;
				newall = new ArrayList<FunItem>();
				Collection<String> collection = e.getValue();
				if(!e.getKey().equals(mCurrentPage)){
					// not the current page: leave out the functions that belong to it
					for(FunItem fi : items){
						if(fi.isFolder()){
							List<FunItem> listChilds = null;
							Collection<FunItem> folderChildren = fi.getChilds(); 
							for(FunItem child : folderChildren){
								if(collection.contains(child.fun_id)){
									if(listChilds == null){
										// Children are copied so the original folder's list is
										// left untouched; FunFolder pairs the folder with the
										// reduced list.
										listChilds = new ArrayList<>(folderChildren);
									}
									listChilds.remove(child);
								}
							}
							// A folder whose every child belongs to the page is still added, with
							// an empty child list.
							if(listChilds != null){
								newall.add(new LoginResult.FunFolder(fi,listChilds));
							}else{
								newall.add(fi);
							}
						}else if(!collection.contains(fi.fun_id)){
							newall.add(fi);
						}
					}
				}else{
					// current page: keep only the functions that belong to it
					for(FunItem fi : items){
						if(fi.isFolder()){
							List<FunItem> listChilds = null;
							Collection<FunItem> folderChildren = fi.getChilds(); 
							for(FunItem child : folderChildren){
								if(collection.contains(child.fun_id)){
									if(listChilds == null){
										listChilds = new ArrayList<>();
									}
									listChilds.add(child);
								}
							}
							// On the current page, a folder appears only if at least one child
							// matches, and only with the matching children.
							if(listChilds != null){
								newall.add(new LoginResult.FunFolder(fi,listChilds));
							}
						}else if(collection.contains(fi.fun_id)){
							newall.add(fi);
						}
					}
				}
			}

			// The filtered list replaces the wrapped adapter's contents, which is what the grid
			// reads from.
			mWrapped.replaceAll(newall);
		}
		
		
	}
	
	
	
	/**
	 * A full-screen overlay added to the parent activity's content. It shows one folder's children
	 * in a three-column grid and closes on a tap outside the grid, a click on the content view, or
	 * the back key.
	 */
	protected class FolderShow implements OnItemClickListener,OnGestureListener,OnGridItemClickListener,OnClickListener{
		
		@ViewInject(idString="title")
		TextView mTitle;
		@ViewInject(idString="lv")
		ListView mListView;
		private CommonAdapter mAdapter;
		GestureDetector mGestureDetector;
		
		View mView;
		
		private final int ANIMAL_DURATION = 260;
		private final float ANIMAL_SCAL_START = 0f;
		private final float ANIMAL_SCAL_END = 1;
		private final float ANIMAL_ALPHA_START = 0f;
		private final float ANIMAL_ALPHA_END = 1f;
		/**
		 * Set while the hide animation runs, so repeated close requests start only one animation.
		 */
		private boolean animaling;
		private float screenX;
		private float screenY;
		
		/**
		 * getParent() must return a BaseActivity, because the overlay is cast to one and attached
		 * to its content at full size. The view injection must run before mTitle and mListView are
		 * touched.
		 */
		public FolderShow(){
			mView = SystemUtils.inflate(mActivity, R.layout.main_function_folder);
			mView.setFocusable(true);  
			mView.setClickable(true);
			mView.findViewById(R.id.content).setOnClickListener(this);
			ViewHelper.setAlpha(mView, 1f);
			mActivity.getParent().addContentView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			FinalActivity.initInjectedView(this, mView);
			
			WUtils.setTextViewBold(mTitle);
			
			mAdapter = new CommonAdapter();
			GridAdapterWrapper gridWrapper = new GridAdapterWrapper(mAdapter, 3);
			// Subtracts 74dp of side margins and three 66dp cells, then splits the rest into four
			// gaps. At density 2 on a 720px screen, that is (720 - 148 - 396) / 4 = 44px.
			final int horizontalSpace = (XApplication.getScreenWidth() - SystemUtils.dipToPixel(mActivity, 24 * 2 + 26) - SystemUtils.dipToPixel(mActivity, 66) * 3) / 4;
			gridWrapper.setHorizontalSpace(horizontalSpace < 0 ? 0 : horizontalSpace);
			gridWrapper.setVerticalSpace(WUtils.dipToPixel(12));
			gridWrapper.setOnGridItemClickListener(this);
			
			
			mListView.setDivider(null);
			mListView.setAdapter(gridWrapper);
			// Screens 640px wide or narrower get 10dp side margins on the grid.
			if(XApplication.getScreenWidth() <= 640){
				MarginLayoutParams mlp = (MarginLayoutParams)mListView.getLayoutParams();
				mlp.leftMargin = mlp.rightMargin = WUtils.dipToPixel(10);
				mListView.setLayoutParams(mlp);
			}
			
			// Fed only through dispatchTouchEvent; its callbacks detect taps outside the grid.
			mGestureDetector = new GestureDetector(mActivity, this);
		}
		
		/**
		 * Resets animaling so a new show is never blocked by a stale hide flag. The tapped point
		 * becomes the scale pivot for both animations.
		 */
		public void show(LoginResult.FunItem folder,float x,float y){
			animaling = false;
			this.screenX = x;
			this.screenY = y;
			mAdapter.replaceAll(folder.getFilterChilds());
			mTitle.setText(folder.name);
			mView.setVisibility(View.VISIBLE);
			
			// The snapshot is taken on the UI thread, blurred on a background thread with radius
			// 32, and then set as the overlay background back on the UI thread. Until that
			// happens, the overlay keeps its previous background.
			final Bitmap bmp = FastBlurHelper.getViewBitmap(FastBlurHelper.getActivityView(mActivity.getParent()));
			WQApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap blurBmp = FastBlurHelper.doBlur(bmp, 32, true);
					WQApplication.runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							WUtils.setViewBackground(mView, new BitmapDrawable(XApplication.getApplication().getResources(),blurBmp));
						}
					});
				}
			});
			animalShowView();
		}
		
		/**
		 * Grows from zero to full size around the stored point while fading in, both linearly over
		 * 260 ms.
		 */
		private void animalShowView(){
			final int durationMillis = ANIMAL_DURATION;
			AnimationSet as = new AnimationSet(true);
			Interpolator interp = new LinearInterpolator();
			as.setInterpolator(interp);
			ScaleAnimation scaleAnim = new ScaleAnimation(ANIMAL_SCAL_START,ANIMAL_SCAL_END,ANIMAL_SCAL_START,ANIMAL_SCAL_END,
					screenX,screenY);
			scaleAnim.setDuration(durationMillis);
			AlphaAnimation alphaAnim = new AlphaAnimation(ANIMAL_ALPHA_START,ANIMAL_ALPHA_END);
			alphaAnim.setDuration(durationMillis);
				
			as.addAnimation(alphaAnim);
			as.addAnimation(scaleAnim);
			mView.startAnimation(as);
		}
		
		/**
		 * Runs only while visible. When the animation ends, the view is removed from its parent
		 * and the outer plugin's reference is cleared, so this instance is not reused.
		 */
		private void animalHideView(){
			if(mView.getVisibility() == View.VISIBLE){
				if(animaling){
					return;
				}
				animaling = true;
				final int durationMillis = ANIMAL_DURATION;
				AnimationSet as = new AnimationSet(true);
				Interpolator interp = new LinearInterpolator();
				as.setInterpolator(interp);
				as.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						animaling = false;
						mView.setVisibility(View.GONE);
						WUtils.removeViewFromParent(mView);
						mFolderShow = null;
					}
				});
				ScaleAnimation scaleAnim = new ScaleAnimation(ANIMAL_SCAL_END,ANIMAL_SCAL_START,ANIMAL_SCAL_END,ANIMAL_SCAL_START,
						screenX,screenY);
				scaleAnim.setDuration(durationMillis);
				AlphaAnimation alphaAnim = new AlphaAnimation(ANIMAL_ALPHA_END,ANIMAL_ALPHA_START);
				alphaAnim.setDuration(durationMillis);
					
				as.addAnimation(alphaAnim);
				as.addAnimation(scaleAnim);
				mView.startAnimation(as);
			}
		}
		
		public boolean isShowing(){
			return mView.getVisibility() == View.VISIBLE;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onItemClick(parent.getItemAtPosition(position));
		}
		
		
		@Override
		public void onGridItemClicked(GridAdapterWrapper adapterWrapper,
				View view, int position) {
			onItemClick(mAdapter.getItem(position));
		}
		
		/**
		 * Items in the folder are launched directly; nested folders get no overlay here.
		 */
		public void onItemClick(Object item){
			if(item!=null && item instanceof LoginResult.FunItem){
				LoginResult.FunItem funmenu = (LoginResult.FunItem)item;
				FunUtils.launchFunctionActivity(mActivity, funmenu);
			}
		}
		
		/**
		 * Always returns false, so the event still reaches the views after the detector has seen
		 * it.
		 */
		public boolean dispatchTouchEvent(MotionEvent ev){
			mGestureDetector.onTouchEvent(ev);
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		/**
		 * pointToPosition takes coordinates local to the list, so the list's screen position is
		 * subtracted first. For example, with the list at (40,300), a raw tap at (100,250) maps to
		 * (60,-50), which is an invalid position, so the folder hides.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int[] parentLocation = new int[2];  
			mListView.getLocationOnScreen(parentLocation);
			if(mListView.pointToPosition((int)e.getRawX()-parentLocation[0],  (int)e.getRawY()-parentLocation[1]) == AdapterView.INVALID_POSITION){
				animalHideView();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onClick(View v) {
			animalHideView();
		}
		
		/**
		 * The 32dp icon and 12sp label are applied only when a cell is inflated; recycled cells
		 * keep them.
		 */
		private class CommonAdapter extends SetBaseAdapter<LoginResult.FunItem>{

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				View view = convertView;
				if(view == null){
					view = SystemUtils.inflate(parent.getContext(), R.layout.main_functioninfo);
					ImageView ivFolder = view.findViewById(R.id.ivFolder);
					LayoutParams iconLp = ivFolder.getLayoutParams();
					iconLp.width = iconLp.height = WUtils.dipToPixel(32);
					ivFolder.setLayoutParams(iconLp);
					TextView tvName = view.findViewById(R.id.tvName);
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				LoginResult.FunItem item = (LoginResult.FunItem)getItem(position);
				updateFunctionUI(view, item);

				return view;
			}
		}
	}
	
	/**
	 * Folders are bound here, and plain functions go to updateFunctionUI. A folder's icon comes
	 * from its own function info, or failing that from its first filtered child. Its badge sums
	 * the unread counts of all its children.
	 */
	private class FunAdapter extends SetBaseAdapter<LoginResult.FunItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.main_functioninfo);
			}
			LoginResult.FunItem item = (LoginResult.FunItem)getItem(position);
			if(item.isFolder()){
				TextView tvName = view.findViewById(R.id.tvName);
				TextView tvUnread = view.findViewById(R.id.tvUnread);
				View ivUnread = view.findViewById(R.id.ivUnread);
				View viewFolder = view.findViewById(R.id.viewFolder);
				ImageView ivFolder = viewFolder.findViewById(R.id.ivFolder);
				
				FunctionInfo info = WQApplication.getFunctionInfo(item.fun_id);
				if(info == null){
					info = getChildFuntionInfo(item, 0);
				}
				if(info == null){
					viewFolder.setBackgroundResource(R.drawable.main_floder_1);
					ivFolder.setImageDrawable(null);
				}else{
					try{
						// Unlike updateFunctionUI, the folder icon value is used directly as a
						// background resource, without going through FunUtils.getFunctionBg.
						viewFolder.setBackgroundResource(info.getFolderIcon());
						ivFolder.setImageResource(FunUtils.getSolidFunIcon(info.getId()));
					}catch(Exception e){
						e.printStackTrace();
						viewFolder.setBackgroundResource(R.drawable.main_floder_1);
						ivFolder.setImageDrawable(null);
					}
				}
				tvName.setText(item.name);
				WUtils.updateUnreadUI(tvUnread, ivUnread, WQApplication.getAllUnread(item.getChilds()));
			}else{
				FunctionListActivityPlugin.this.updateFunctionUI(view,item);
			}
			return view;
		}
		
		/**
		 * Returns null when the filtered child list has no entry at nIndex; for example, an empty
		 * folder with index 0.
		 */
		private FunctionInfo getChildFuntionInfo(LoginResult.FunItem parent,int nIndex){
			List<LoginResult.FunItem> list = parent.getFilterChilds();
			if(list.size() > nIndex){
				return WQApplication.getFunctionInfo(list.get(nIndex).fun_id);
			}
			return null;
		}
		
	}
}
