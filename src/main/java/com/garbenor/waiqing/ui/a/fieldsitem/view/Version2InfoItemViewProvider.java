/*
 * Binds an InfoItem into the fields_version2 row: a bold name, an info line shown either as text
 * or as an editable field, an optional refresh indicator, an arrow, and a right-side icon or
 * drawable. mLastInfoEmpty records, per item id, whether the info was empty at the last bind.
 * getView compares that record with the current state to choose between a 200 ms animation and
 * setting the final sizes directly. The animation grows or shrinks the info line while the name's
 * text size moves between 16sp and 14sp. Outside fill mode it also hides items that have nothing
 * to show.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class Version2InfoItemViewProvider extends DefaultInfoItemViewProvider implements Version2SperatorProvider{
	
	public Version2InfoItemViewProvider(){
		super();
	}
	
	/**
	 * A missing entry means the item has never been bound, which suppresses the add animation; an
	 * entry is written at the end of every getView.
	 */
	private HashMap<String, Boolean> mLastInfoEmpty = new HashMap<String, Boolean>();
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder vh;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2);
			vh = new ViewHolder(convertView);
			WUtils.setTextViewBold(vh.mTextViewName);
		}else{
			// Recycled rows carry their ViewHolder as the tag, which the ViewHolder constructor
			// sets.
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Clickable items get a pressed-state selector; all other items get a plain white
		// background, which also clears any selector left on a recycled row.
		if(item.canClick()){
			vh.mViewBg.setBackgroundResource(R.drawable.selector_list_item_no_separator);
		}else{
			vh.mViewBg.setBackgroundColor(Color.WHITE);
		}
		
		vh.mTextViewName.setText(item.mName);
		final boolean bInfoEmpty;
		// While refreshing, only the refresh indicator and its text are visible, and emptiness
		// comes from item.mInfo because the info text view is not filled in this branch.
		if(item.mIsRefresh){
			vh.mViewRefresh.setVisibility(View.VISIBLE);
			vh.mTextViewRefresh.setVisibility(View.VISIBLE);
			vh.mTextViewRefresh.setText(item.mRefreshInfo);
			vh.mViewArrow.setVisibility(View.GONE);
			vh.mViewIcon.setVisibility(View.GONE);
			vh.mTextViewInfo.setVisibility(View.GONE);
			vh.mEditTextInfo.setVisibility(View.GONE);
			bInfoEmpty = TextUtils.isEmpty(item.mInfo);
		}else{
			vh.mViewRefresh.setVisibility(View.GONE);
			vh.mTextViewRefresh.setVisibility(View.GONE);
			// With no icon resource and no info drawable, only the arrow may appear, controlled by
			// mShowArrow.
			if(item.mArrowResId == 0 && item.mInfoDrawable == null){
				vh.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
				vh.mViewIcon.setVisibility(View.GONE);
			}else{
				vh.mViewArrow.setVisibility(View.GONE);
				// An icon resource with the arrow turned off and no drawable hides the cell and
				// removes its click handling, so a recycled row keeps no listener from an earlier
				// bind.
				if(item.mShowArrow == false && item.mInfoDrawable == null){
					vh.mViewIcon.setVisibility(View.GONE);
					vh.getIconClickView().setOnClickListener(null);
					vh.getIconClickView().setClickable(false);
				}else{
					vh.mViewIcon.setVisibility(View.VISIBLE);
					// A resource icon uses a 50dp cell with a divider line and an image from
					// mArrowResId. A drawable instead sets the cell width to the drawable's
					// intrinsic width and uses the drawable as the cell's background, with no
					// image.
					if(item.mInfoDrawable == null){
						vh.mViewIcon.setBackgroundResource(0);
						WUtils.setViewLayoutParamsWidth(vh.mViewIcon, WUtils.dipToPixel(50));
						vh.mViewIconLine.setVisibility(View.VISIBLE);
						vh.mImageViewIcon.setImageResource(item.mArrowResId);
					}else{
						vh.mViewIconLine.setVisibility(View.GONE);
						WUtils.setViewLayoutParamsWidth(vh.mViewIcon, item.mInfoDrawable.getIntrinsicWidth());
						WUtils.setViewBackground(vh.mViewIcon,item.mInfoDrawable);
						vh.mImageViewIcon.setImageResource(0);
					}
					
					// The adapter itself receives the click, and the item is stored as the tag on
					// every bind.
					vh.getIconClickView().setOnClickListener(adapter);
					vh.getIconClickView().setTag(item);
				}
			}
			// The item currently being edited, compared below to decide whether an empty-to-filled
			// change should be animated.
			final InfoItem mEditingItem = getEditingInfoItem();
			//处理输入和显示
			if(item.mShowArrow && item.mUseEdit){
				vh.mViewArrow.setVisibility(View.GONE);
				setUseEditUI(vh.mEditTextInfo, vh.mTextViewInfo, item);
				vh.mTextViewInfo.setHint(null);
			}else{
				vh.mEditTextInfo.setVisibility(View.GONE);
				InfoItemAdapter.setInfoItemInfo(item, vh.mTextViewInfo);
			}
			// Emptiness is read from the text view after it has been filled, so it reflects the
			// displayed text rather than the raw mInfo.
			bInfoEmpty = TextUtils.isEmpty(vh.mTextViewInfo.getText());
			//动画
			if(item.mIsEditing){
				if(bInfoEmpty){
					new AddAnimation().start(vh,true);
				}else{
					vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					WUtils.setViewLayoutParamsHeight(vh.mEditTextInfo,LayoutParams.WRAP_CONTENT);
				}
			}else{
				if(bInfoEmpty){
					Boolean empty = mLastInfoEmpty.get(item.getId());
					// When the row is empty and was empty or unbound before, and it is not the
					// editing item, the info line is hidden at once with the name at 16sp;
					// otherwise the remove animation shrinks it away.
					if(!item.equals(mEditingItem) && (empty == null || empty == true)){
						vh.mTextViewInfo.setVisibility(View.GONE);
						vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}else{
						new RemoveAnimation().start(vh);
					}
				}else{
					vh.mTextViewInfo.setVisibility(View.VISIBLE);
					Boolean empty = mLastInfoEmpty.get(item.getId());
					// Only when a previous entry exists: for the editing item with an edit field,
					// previous emptiness is taken from the edit field's current text instead of
					// the map.
					if(empty != null && item.mUseEdit && item.equals(mEditingItem)){
						empty = TextUtils.isEmpty(vh.mEditTextInfo.getText());
					}
					// Animates only when the info was empty before and has text now. The first
					// bind (null entry) sets final sizes directly. For example, a first bind with
					// text gives null and no animation; after the text is cleared (true stored)
					// and refilled, the add animation runs.
					if(empty != null && empty){
						new AddAnimation().start(vh,false);
					}else{
						WUtils.setViewLayoutParamsHeight(vh.mTextViewInfo,LayoutParams.WRAP_CONTENT);
						vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}

				}
			}
		}
		if(item.mInfoItemTipUpdater != null){
			item.mInfoItemTipUpdater.updateTipView(vh.mTvEditTip, item.mInfo, item);
		}else{
			vh.mTvEditTip.setVisibility(View.GONE);
		}
		// Stored after every branch so the next bind compares against this one.
		mLastInfoEmpty.put(item.getId(), bInfoEmpty);
		vh.mTextViewName.setTextColor(adapter.getNameColorProvider().getNameColor(item.isMustFit()));
		// Outside fill mode an item is hidden when it has no info and no arrow; for example, empty
		// info with mShowArrow false calls hideItem.
		if(!adapter.isFill()){
			if(bInfoEmpty && !item.mShowArrow){
				adapter.hideItem(item);
			}else{
				adapter.showItem(item);
			}
		}
		// A disabled adapter removes icon clicks even if they were wired up above.
		if(!adapter.isEnable()){
			vh.getIconClickView().setOnClickListener(null);
			vh.getIconClickView().setClickable(false);
		}
		// Reset on every bind because a recycled view may still carry the long-click highlight.
		if(item.mIsOnLongClick){
			vh.mTextViewInfo.setBackgroundResource(R.color.info_item_longclick_comment);
		}else{
			vh.mTextViewInfo.setBackgroundResource(0);
		}
		return convertView;
	}
	
	private static class RemoveAnimation{
		/**
		 * Measures the info line at its natural height using unspecified specs and pins it to that
		 * height. Over 200 ms it then shrinks that height while the name grows from 14sp to 16sp.
		 * At the end the height returns to wrap_content and the view is hidden, so later binds
		 * start from its natural size.
		 */
		public void start(final ViewHolder vh){
			final TextView tvInfo = vh.mTextViewInfo;
			final TextView tvName = vh.mTextViewName;
			tvInfo.setVisibility(View.VISIBLE);
			WUtils.setViewLayoutParamsHeight(tvInfo,LayoutParams.WRAP_CONTENT);
			tvInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int startHeight = tvInfo.getMeasuredHeight(); 
			final float name_start_size = 14;
			final float name_end_size = 16;
			ValueAnimator va = ValueAnimator.ofFloat(name_start_size,name_end_size).setDuration(200);
			WUtils.setViewLayoutParamsHeight(tvInfo,startHeight);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, name_start_size);
			va.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float)animation.getAnimatedValue();
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
					// For example, a startHeight of 60 with a fraction of 0.5 from
					// WUtils.getValueAnimatorStartPercetage gives a height of 30.
					WUtils.setViewLayoutParamsHeight(tvInfo, startHeight  - 
							(int)(startHeight * WUtils.getValueAnimatorStartPercetage(animation)));
				}
			});
			va.addListener(new AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					WUtils.setViewLayoutParamsHeight(tvInfo, LayoutParams.WRAP_CONTENT);
					tvInfo.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
			});
			va.start();
		}
	}
	
	private static class AddAnimation{
		/**
		 * is_edit chooses between the edit field and the text view. The view's existing measured
		 * height is used as the target, and the view is measured only when that height is 0. The
		 * view starts at height 0 with the name at 16sp, grows to the target while the name
		 * shrinks to 14sp, and ends at wrap_content.
		 */
		public void start(final ViewHolder vh,boolean is_edit){
			final TextView etInfo;
			if(is_edit){
				etInfo = vh.mEditTextInfo;
			}else{
				etInfo = vh.mTextViewInfo;
			}
			final TextView tvName = vh.mTextViewName;
			int target_height = etInfo.getMeasuredHeight();
			if(target_height == 0){
				etInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				target_height = etInfo.getMeasuredHeight();
			}
			final int end_height = target_height; 
			final float name_start_size = 16;
			final float name_end_size = 14;
			ValueAnimator va = ValueAnimator.ofFloat(name_start_size,name_end_size).setDuration(200);
			WUtils.setViewLayoutParamsHeight(etInfo,0);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, name_start_size);
			va.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float)animation.getAnimatedValue();
					tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
					// For example, an end_height of 48 with a fraction of 0.25 gives a height of
					// 12.
					WUtils.setViewLayoutParamsHeight(etInfo, (int)(end_height * WUtils.getValueAnimatorStartPercetage(animation)));
				}
			});
			va.addListener(new AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					WUtils.setViewLayoutParamsHeight(etInfo, LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
			});
			va.start();
		}
	}
	
	/**
	 * Looks up the row's child views once by id; the constructor tags the row with the holder, and
	 * getView relies on that tag for recycled rows.
	 */
	public static class ViewHolder extends SimpleViewHolder{
		
		public View mViewBg;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		public TextView mTextViewRefresh;
		public View mViewRefresh;
		public ImageView mViewArrow;
		public View mViewIcon;
		public ImageView mImageViewIcon;
		public View mViewIconLine;
		public TextView mTvEditTip;
		
		public ViewHolder(View view) {
			super(view);
			view.setTag(this);
			
			mViewBg = findView(R.id.viewBg);
			mTextViewName = (TextView) findView(R.id.tvName);
			mTextViewInfo = (TextView) findView(R.id.tvInfo);
			mEditTextInfo = (EditText) findView(R.id.etInfo);
			mTextViewRefresh = (TextView) findView(R.id.tvRefresh);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView) findView(R.id.ivArrow);
			mViewIcon = findView(R.id.viewIcon);
			mImageViewIcon = (ImageView) findView(R.id.ivIcon);
			mViewIconLine = findView(R.id.viewIconLine);
			mTvEditTip = (TextView) findView(R.id.tvEditTip);
		}
		
		/**
		 * The icon cell is also the click target; all icon click wiring in getView goes through
		 * this accessor.
		 */
		public View getIconClickView(){
			return mViewIcon;
		}
	}

	/**
	 * Separator flags: no top gray separator, a bottom line, not all separators, and an UnKnow
	 * bottom gray type.
	 */
	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		return BottomGraySeperatorType.UnKnow;
	}
}
