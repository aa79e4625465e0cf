/*
 * Sets up a right-side sliding filter panel and fills it with filter rows. onInitSlidingMenu links
 * a dimming MaskView to an AboveCanvasTransformer, so the page behind darkens as the panel slides
 * in from the right. Each onBuild*Item method turns a FilterItem into rows on a shared
 * InfoItemAdapter and registers observers that refresh those rows when the filter data changes.
 * createInfoItemAdapter sets the style keys that the header wrappers and the row view provider
 * read later. onFindActivityCreate wires the reset, confirm and optional settings buttons, and
 * settings results come back through FindSettingsResultPlugin.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;
import com.garbenor.waiqing.activity.fun.FindSettingsActivity;
import com.garbenor.waiqing.adapter.DefaultUIStyleProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.wrapper.AutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.Find3Activity;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.InputFilterItemViewProviderVersion2;
import com.garbenor.waiqing.ui.a.filteritem.InputRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.InputRangeFilterItemViewProviderVersion2;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterViewProviderVersion2;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.UpdateInfoItemFilterDataObserver;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.EmptyDrawable;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FindStyleVersion3 extends FindStyle{
	
	/**
	 * Style key for the top padding of group titles and of the spacer row below each group;
	 * createInfoItemAdapter sets it to 20dp.
	 */
	public static final String UIStyle_TitleTopSpace = "title_top_space";
	
	/**
	 * Style key of the creator that builds the title TextView which FilterHeaderAdapterWrapper
	 * uses.
	 */
	public static final String UIStyleCreator_Title  = "title";
	
	/**
	 * Fallback for whether the settings button is shown; the intent extra "find_use_settings"
	 * overrides it in onFindActivityCreate.
	 */
	protected boolean mIsUseSettings;
	
	/**
	 * Returns this so the call can be chained.
	 */
	public FindStyleVersion3 setIsUseSettings(boolean isUseSettings) {
		this.mIsUseSettings = isUseSettings;
		return this;
	}
	
	public boolean isUseSettings() {
		return mIsUseSettings;
	}
	
	@Override
	public void onInitSlidingMenu(final SlidingMenu sm) {
		// The same 80dp is used as the behind offset and is subtracted from the menu width in the
		// behind transformer, so the panel moves exactly across its visible width.
		final int offset = WUtils.dipToPixel(80);
		sm.setBehindOffset(offset);
		sm.setFadeDegree(0);
		// Swiping cannot open the menu, and the page above is kept from scrolling; the mask dims
		// it instead of moving it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.getAboveView().setIsScroll(false);
		final AboveCanvasTransformer ct = new AboveCanvasTransformer(sm, offset);
		// The MaskView constructor stores itself in ct.mMaskView, and the above transformer
		// depends on that reference.
		final MaskView view = new MaskView(sm.getContext(), ct);
		view.setId(R.id.viewMask);
		sm.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The mask is added over the page above, then the behind panel is raised over the mask, so
		// the panel itself is not dimmed.
		sm.getBehindView().bringToFront();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setAboveCanvasTransformer(ct);
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Example: width 1080 and offset 240 give 840; at percentOpen 0 the panel is
				// shifted 840px right, and at 1 it is not shifted.
				final float scale = sm.getWidth() - offset;
				canvas.translate(scale * (1 - percentOpen), 0);
			}
		});
	}
	
	@Override
	protected FindActivityShower2 onBuildFindActivityShower(
			BaseActivity activity) {
		return new Find3Activity.Find3ActivityShower(activity);
	}
	
	@Override
	public void onInitBaseAttribute(BaseActivity.BaseAttribute baseAttribute) {
		baseAttribute.mActivityLayoutId = R.layout.find_activity2;
	}
	
	@Override
	public void onFindActivityCreate(final PullToRefreshActivity a, final SlidingMenu sm,Bitmap bitmapCurtemContent) {
		a.findViewById(android.R.id.content).setBackgroundColor(Color.WHITE);
		View view = new View(a);
		
		// Full-size overlay view that only draws a left edge line around an empty drawable.
		WUtils.setViewBackground(view, new LeftLineDrawableWrapper(new EmptyDrawable()));
		a.addContentView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		a.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetFilterDatas();
			}
		});
		a.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseSure();
			}
		});
		// The intent extra wins over mIsUseSettings, which is only the default.
		if(a.getIntent().getBooleanExtra("find_use_settings", mIsUseSettings)){
			a.findViewById(R.id.settings).setVisibility(View.VISIBLE);
			// The plugin is registered only when settings are enabled, so settings results are
			// handled only in that case.
			a.registerPlugin(new FindSettingsResultPlugin());
			a.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestLaunchSettings(a);
				}
			});
		}else{
			a.findViewById(R.id.settings).setVisibility(View.GONE);
		}
	}
	
	@Override
	public BaseAdapter onCreateHeadAdapter(InfoItemAdapter adapter,
			BaseActivity a, FilterItem fi) {
		// The inner wrapper adds the title row on top, and the outer wrapper appends a spacer row
		// at the bottom.
		return new FilterHeaderBottomLineAdapterWrapper(new FilterHeaderAdapterWrapper(adapter, fi),fi);
	}
	
	@Override
	public boolean onBuildInputRangeItem(FilterItem fi,
			InfoItemAdapter adapter) {
		InputRangeFilterItemViewProviderVersion2 ivp = new InputRangeFilterItemViewProviderVersion2((InputRangeFilterItem) fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId()).
				infoItemUpdater(ivp).viewProvider(ivp));
		return true;
	}
	
	@Override
	public boolean onBuildInputItem(FilterItem fi, final InfoItemAdapter adapter) {
		InputFilterItemViewProviderVersion2 ivp = new InputFilterItemViewProviderVersion2(fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId()).
				infoItemUpdater(ivp).viewProvider(ivp));
		return true;
	}
	
	@Override
	public boolean onBuildTimeItem(FilterItem fi, InfoItemAdapter adapter) {
		TimeFilterItemViewProviderVersion3 vp = new TimeFilterItemViewProviderVersion3((TimeFilterItem) fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId()).infoItemUpdater(vp).viewProvider(vp));
		fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(fi.getId()));
		return true;
	}
	
	@Override
	public boolean onBuildChooseItem(final FilterItem fi, InfoItemAdapter adapter, InfoItem parent,
			List<InfoItem> listInfo) {
		// When there are choices, they become sub-items of a single multi row: the default-all
		// item goes first if the filter provides one, and parent goes last, renamed "custom". For
		// example, [A, B] becomes [All, A, B, custom].
		if(listInfo.size() > 0){
			InfoItem defaultAll = fi.createDefaultAllItem();
			if(defaultAll != null){
				listInfo.add(0, defaultAll);
			}
			listInfo.add(parent);
			parent.name(WUtils.getString(R.string.custom));
			// onBuildMultiItem adds the only row in this branch, so parent is not added on its own
			// here.
			onBuildMultiItem(fi, adapter, listInfo);
		}else{
			// When there are no choices, the parent row itself is shown with the choose view
			// provider, and its header gets only the bottom spacer, with no title.
			fi.setFilterHeaderAdapterCreator(new FilterItem.FilterHeaderAdapterCreator() {
				
				@Override
				public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter) {
					return new FilterHeaderBottomLineAdapterWrapper(adapter, fi);
				}
			});
			parent.viewProvider(new ChooseItemViewProviderVersion3(fi));
			adapter.addItem(parent);
		}
		return true;
	}
	
	@Override
	public boolean onBuildMultiItem(FilterItem fi,
			InfoItemAdapter adapter, List<InfoItem> listInfo) {
		MultiItemViewProviderVersion3 vp = new MultiItemViewProviderVersion3(fi);
		InfoItem ii = new InfoItem(fi.getId());
		// Sub-items are passed to the view provider through the "subitems" extra.
		ii.setExtra("subitems", listInfo);
		ii.viewProvider(vp).infoItemUpdater(vp);
		// The observer is keyed by this row's id, so changes to the filter data refresh this row.
		fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(ii.getId()));
		adapter.addItem(ii);
		return true;
	}
	
	@Override
	public boolean onBuildStaffItem(final FilterItem fi,
			InfoItemAdapter adapter) {
		// The staff filter header gets only the bottom spacer, with no title row.
		fi.setFilterHeaderAdapterCreator(new FilterItem.FilterHeaderAdapterCreator() {
			
			@Override
			public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter) {
				return new FilterHeaderBottomLineAdapterWrapper(adapter, fi);
			}
		});
		StaffFilterViewProviderVersion2 vp = new StaffFilterViewProviderVersion2(fi);
		adapter.addItem(InfoItemAdapter.InfoItem.build(fi.getId()).viewProvider(vp).infoItemUpdater(vp));
		fi.addFilterDataObserver(new UpdateInfoItemFilterDataObserver(fi.getId()));
		return true;
	}
	
	@Override
	public InfoItemAdapter createInfoItemAdapter(final BaseActivity a,FilterItem fi){
		InfoItemAdapter adapter = super.createInfoItemAdapter(a, fi);
		
		DefaultUIStyleProvider style = new DefaultUIStyleProvider();
		// getView in FindVersion2ViewProvider reads "LeftRightSpace" as the left and right row
		// padding.
		style.setUIInfo("LeftRightSpace", WUtils.dipToPixel(20));
		style.setUIInfo("NameSize", 14);
		style.setUIInfo(UIStyle_TitleTopSpace, WUtils.dipToPixel(20));
		style.setUIInfo("name_color",WUtils.getColor(R.color.normal_black));
		// The title view takes its size and colour from the provider passed in, that is, the
		// NameSize and "name_color" set above.
		style.setUICreator(UIStyleCreator_Title, new Creator<View, InfoItemAdapter.UIStyleProvider>() {

			@Override
			public View createObject(InfoItemAdapter.UIStyleProvider style) {
				TextView tv = new TextView(a);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getNameTextSize());
				tv.setTextColor(style.getUIInfoInt("name_color"));
				return tv;
			}
		});
		adapter.setUIStyleProvider(style);
		return adapter;
	}
	
	@Override
	public InfoItemAdapter.FillItemViewProvider onCreateItemViewProvider(
			BaseActivity a, FilterItem fi) {
		return new FindVersion2ViewProvider(fi);
	}
	
	@Override
	public boolean needListActivityBg() {
		return false;
	}
	
	/**
	 * The fields are bound by FinalActivity.initInjectedView using the idString names in
	 * find_item_version2.
	 */
	private static class ViewHolder{
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		@ViewInject(idString = "tvInfo")
		TextView mTextViewInfo;
		@ViewInject(idString = "ivArrow")
		ImageView mViewArrow;
		@ViewInject(idString = "ivCheck")
		ImageView mImageViewCheck;
	}
	
	/**
	 * Binds name, info, arrow and check for each row; a click on a row reports that row's InfoItem
	 * to the filter item.
	 */
	private static class FindVersion2ViewProvider implements InfoItemAdapter.FillItemViewProvider,View.OnClickListener{

		private FilterItem mFilterItem;
		
		public FindVersion2ViewProvider(FilterItem fi){
			this.mFilterItem = fi;
		}
		
		@Override
		public View getView(int position, InfoItem ii, View convertView,
				ViewGroup parent,InfoItemAdapter adapter) {
			ViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.find_item_version2);
				holder = new ViewHolder();
				// Injection runs once per inflated view; after that the holder is reused through
				// the view tag.
				FinalActivity.initInjectedView(holder, convertView);
				int space = adapter.getUIStyleProvider().getUIInfoInt("LeftRightSpace");
				convertView.setPadding(space, 0, space, 0);
				convertView.setTag(holder);
				// One listener serves all rows; the InfoItem is read from the name view's tag,
				// which is reset on every bind, so a recycled row reports its current item.
				convertView.setOnClickListener(this);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTextViewName.setTag(ii);
			holder.mTextViewName.setText(ii.mName);
			holder.mTextViewInfo.setText(ii.mInfo);
			// The name colour is reset on every bind because a recycled view may still be blue
			// from an earlier row.
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
			SystemUtils.setTextColorResId(holder.mTextViewInfo, ii.mInfoColorResId);
			
			// There are three states. Selected shows the check and a blue name. Without a custom
			// arrow resource, the default arrow follows mShowArrow, and the name turns blue when
			// the info text is not empty. With a custom resource, that icon is shown in the check
			// view and clicks go to the adapter.
			if(adapter.isSelected(ii)){
				holder.mViewArrow.setVisibility(View.GONE);
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				holder.mImageViewCheck.setImageResource(R.drawable.gen2_icon_check);
				SystemUtils.setTextColorResId(holder.mTextViewName, R.color.blue);
				// The listener is cleared and clickable reset because a recycled view may still
				// hold the adapter listener from the third branch.
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}else if(ii.mArrowResId == 0){
				holder.mViewArrow.setVisibility(ii.mShowArrow ? View.VISIBLE : View.GONE);
				holder.mImageViewCheck.setVisibility(View.GONE);
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
				if(!TextUtils.isEmpty(holder.mTextViewInfo.getText().toString())){
					SystemUtils.setTextColorResId(holder.mTextViewName, R.color.blue);
				}
			}else{
				holder.mViewArrow.setVisibility(View.GONE);
				if(ii.mShowArrow){
					holder.mImageViewCheck.setVisibility(View.VISIBLE);
					holder.mImageViewCheck.setImageResource(ii.mArrowResId);
					holder.mImageViewCheck.setOnClickListener(adapter);
				}else{
					holder.mImageViewCheck.setVisibility(View.GONE);
					holder.mImageViewCheck.setOnClickListener(null);
					holder.mImageViewCheck.setClickable(false);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			mFilterItem.findItemChoosed(holder.mTextViewName.getTag());
		}
		
	}
	
	/**
	 * Inserts a top row that shows the filter's name as a title.
	 */
	public static class FilterHeaderAdapterWrapper extends AutoTopAdapterWrapper{
		
		protected FilterItem mFilterItem;
		
		public FilterHeaderAdapterWrapper(ListAdapter adapter,FilterItem fi) {
			super(adapter);
			mFilterItem = fi;
		}

		@Override
		public View getTopView(View convertView, ViewGroup parent) {
			// The title view is built once from the style provider; only its text is refreshed on
			// reuse.
			if(convertView == null){
				InfoItemAdapter adapter = mFilterItem.getInfoItemAdapter();
				TextView tv = (TextView) adapter.getUIStyleProvider().buildView(UIStyleCreator_Title);
				
				// Padding: left from the style, top from the title top space, no right padding,
				// and 10dp at the bottom.
				tv.setPadding(adapter.getUIStyleProvider().getLeftRightSpace(), 
						adapter.getUIStyleProvider().getUIInfoInt(UIStyle_TitleTopSpace),
						0, WUtils.dipToPixel(10));
				convertView = tv;
			}
			((TextView)convertView).setText(mFilterItem.getName());
			return convertView;
		}
		
	}
	
	/**
	 * Appends one spacer row after the wrapped rows and gives it a view type of its own.
	 */
	public static class FilterHeaderBottomLineAdapterWrapper extends AdapterWrapper{

		private FilterItem mFilterItem;
		
		public FilterHeaderBottomLineAdapterWrapper(ListAdapter adapter,FilterItem fi) {
			super(adapter);
			mFilterItem = fi;
		}
		
		@Override
		public int getViewTypeCount() {
			// The spacer's type index equals the wrapped type count: with wrapped types 0 and 1,
			// the spacer is type 2 and the total count is 3.
			return super.getViewTypeCount() + 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			// A position equal to the wrapped count is the appended last row.
			if(position == super.getCount()){
				return super.getViewTypeCount();
			}else{
				return super.getItemViewType(position);
			}
		}
		
		@Override
		public int getCount() {
			int count = super.getCount();
			// An empty wrapped adapter gets no spacer either, so empty groups take no space.
			if(count == 0){
				return 0;
			}else{
				return count + 1;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == super.getCount()){
				// The FrameLayout has no children, so its height comes only from its padding,
				// whose top is the title top space.
				if(convertView == null){
					InfoItemAdapter.UIStyleProvider style = mFilterItem.getInfoItemAdapter().getUIStyleProvider();
					FrameLayout fl = new FrameLayout(parent.getContext());
					fl.setPadding(style.getLeftRightSpace(), style.getUIInfoInt(FindStyleVersion3.UIStyle_TitleTopSpace), 
							style.getLeftRightSpace(), 0);
					convertView = fl;
				}
			}else{
				convertView = super.getView(position, convertView, parent);
			}
			return convertView;
		}
	}
	
	public static class FindSettingsResultPlugin extends
			ActivityPlugin<Find2Activity> {

		/**
		 * requestLaunchSettings uses the same request code, which ties its result to this plugin.
		 */
		public static final int RequestCode = 20000;

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Settings are refreshed only when the result is OK and the request code matches.
			if (resultCode == Activity.RESULT_OK && requestCode == RequestCode) {
				mActivity.refreshSettings();
			}
		}

	}
	
	/**
	 * Full-screen black overlay whose alpha rises to 60% as the menu opens; for example,
	 * percentOpen 0.5 gives alpha (int)(0.5*0.6*255) = 76.
	 */
	private static class MaskView extends View{
		
		private float mPercentOpen;
		
		public MaskView(Context context,AboveCanvasTransformer ct) {
			super(context);
			ct.mMaskView = this;
		}
		
		public void setPercentOpen(float percentOpen){
			mPercentOpen = percentOpen;
			invalidate();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
            canvas.drawColor(Color.argb((int)(mPercentOpen * 0.6f * 255), 0, 0, 0));
		}
	}
	
	/**
	 * Leaves the canvas untouched and only passes percentOpen on to the mask view, which redraws
	 * with the new alpha.
	 */
	private static class AboveCanvasTransformer implements SlidingMenu.CanvasTransformer{

		MaskView mMaskView;
		
		public AboveCanvasTransformer(SlidingMenu sm,int offset) {
		}

		@Override
		public void transformCanvas(Canvas canvas, float percentOpen) {
			mMaskView.setPercentOpen(percentOpen);
		}
	}
	
	/**
	 * Sends the function id, template id and all filter item infos to FindSettingsActivity; the
	 * result is handled by FindSettingsResultPlugin.
	 */
	public void requestLaunchSettings(PullToRefreshActivity a){
		Intent intent = new Intent(a, FindSettingsActivity.class);
		intent.putExtra("fun_id", WUtils.getFunId(a));
		intent.putExtra("templateId", WUtils.getTemplateId(a));
		intent.putExtra("findfilters", getFindSourceInterface().getAllFilterItemInfos());
		a.startActivityForResult(intent, FindSettingsResultPlugin.RequestCode);
	}
	
}
