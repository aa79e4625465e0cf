/*
 * Builds and drives a floating-window widget that stacks up to three group icons in one frame
 * layout, over a "more" view and an arrow view. `updateUI(List)` first tags each icon slot with a
 * group and chooses which slot sits on top in z-order. It then sets visibility for the folded or
 * unfolded state, stacks top margins, and picks left or right alignment from the window's x.
 * Finally it reports the height to the owning `Duijiang_FloatGlobe` and shifts the window up if it
 * would pass `floatmaxy`. Clicks toggle fold or forward a group, and long presses start and stop
 * talk. `FloatAnimator` animates the top margins between the two states.
 */
package com.garbenor.duijiang.uis.floatview;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.duijiang.http.Group;
import com.garbenor.duijiang_core.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatView implements View.OnClickListener, View.OnLongClickListener,CanTouchImageView.TouchImageViewListener {

	/**
	 * Duration in milliseconds shared by the show and fold animations.
	 */
	public static final int animatetime = 200;// ms
	private FloatAnimator animation;

	private ExFrameLayout mView = null;
	private List<CanTouchImageView> ivs;
	private View ivmore = null;
	private View ivarrow = null;
	private List<Group> floatgroups;// 对讲组信息
	/**
	 * Starts true, so a new view shows only the top icon until a click unfolds it.
	 */
	private boolean isFold = true;// false未折叠
	/**
	 * Set when either animation starts and cleared when the animator reaches its end value; `show`
	 * and `fold` ignore requests while it is set.
	 */
	private boolean isAnimate;
	private FloatViewStatuListener listener;
	private Duijiang_FloatGlobe floatview;
	private int bottommargin_fold = 0;// 折叠时ExFrameLayout的bottommargin
	private int bottommargin = 0;// 展开时ExFrameLayout的bottommargin
	
	/**
	 * Filled from measured heights and used as vertical step sizes when stacking views.
	 */
	protected int mGroupViewWidth,mMoreViewWidth,mArrowViewWidth;
	/**
	 * The arrow fix is negative, so the arrow is placed 9dp higher than a plain stacking step
	 * would put it.
	 */
	private int mDivider, mFixMoreDivider, mFixArrorwDivider;
	private int mTopMargin;
	private int mViewWidth;
	
	public FloatView(Context context,Duijiang_FloatGlobe float_globe ,FloatViewStatuListener listener) {
		super();
		this.floatview = float_globe;
		// `setLayout` reads `getLayoutParams().y`, so this view must already carry
		// `WindowManager.LayoutParams` (be added to a window) before `updateUI` runs.
		this.mView = (ExFrameLayout) LayoutInflater.from(context).inflate(R.layout.duijiang_floatview_globe, null);
		this.ivs = new ArrayList<>();
		// List order gives the slot index that holds `groups.get(i)`; it is separate from the
		// z-order used by `getTopview`.
		ivs.add((CanTouchImageView) mView.findViewById(R.id.iv1));
		ivs.add((CanTouchImageView) mView.findViewById(R.id.iv2));
		ivs.add((CanTouchImageView) mView.findViewById(R.id.iv3));
		ivmore = mView.findViewById(R.id.ivmore);
		ivarrow = mView.findViewById(R.id.ivarrow);
		for(View iv:ivs){
			iv.setOnClickListener(this);
			iv.setOnLongClickListener(this);
			((CanTouchImageView)iv).setListener(this);
		}
		ivarrow.setOnClickListener(this);
		// Measured unconstrained so natural sizes are known before the view is attached anywhere.
		mView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		mViewWidth = mView.getMeasuredWidth();
		mGroupViewWidth = ivs.get(0).getMeasuredHeight();
		mMoreViewWidth = ivmore.getMeasuredHeight();
		mArrowViewWidth = ivarrow.getMeasuredHeight();
		mDivider = SystemUtils.dipToPixel(context, 4);
		mFixArrorwDivider = -SystemUtils.dipToPixel(context, 9);
		mFixMoreDivider = SystemUtils.dipToPixel(context, 10);
		mTopMargin = SystemUtils.dipToPixel(context, 10);
		this.listener = listener;
	}

	/**
	 * The last child is drawn on top; `setIndexViewFront` always leaves an icon last, which makes
	 * this cast hold.
	 */
	protected CanTouchImageView getTopview() {
		return (CanTouchImageView) mView.getChildAt(mView.getChildCount() - 1);
	}

	protected CanTouchImageView getSecondview() {
		return (CanTouchImageView) mView.getChildAt(mView.getChildCount() - 2);
	}

	protected CanTouchImageView getThreedview() {
		return (CanTouchImageView) mView.getChildAt(mView.getChildCount() - 3);
	}

	public View getView() {
		return mView;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return (WindowManager.LayoutParams) mView.getLayoutParams();
	}

	/**
	 * Left-aligned returns the measured width; right-aligned adds the top icon's negated x offset.
	 */
	public int getViewWidth(){
		return mViewWidth + (getCurrentGrivaty() == Gravity.LEFT ? 0 : -getTopview().getOffsetx());
	}

	/**
	 * Accepts one to three groups: an empty list throws, and a fourth group would index past
	 * `ivs`. A duplicate group resolves to its first index through `indexOf`, leaving the later
	 * slot untagged.
	 */
	public void updateUI(List<Group> groups) {
		floatgroups = groups;

		if (floatgroups.size() <= 0) {
			throw new RuntimeException("this.floatgroups.size()<=0");
		}

		// Clears every slot so that slots beyond the new group count end up untagged.
		for (CanTouchImageView iv : ivs) {
			iv.setTag(null);
			iv.reset();
		}

		for (Group g : floatgroups) {
			ivs.get(floatgroups.indexOf(g)).setTag(g);
		}

		// Must run before layout, because visibility and gravity are applied through `getTopview`.
		ensureFrontView();
		updateUI();
	}
	
	private void updateUI() {
		updateUIRightNow();
		setLayout();
	}

	/**
	 * Visible icons are stacked in slot order, each one `mGroupViewWidth + mDivider` below the
	 * last. The arrow sits at the bottom of the computed height, and "more" sits 10dp below the
	 * top margin.
	 */
	private void setLayout() {
		int topmargin = mTopMargin;
		for(View view : ivs){
			if(view.getVisibility() == View.VISIBLE){
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.topMargin = topmargin;
				view.setLayoutParams(lp);
				topmargin += mGroupViewWidth + mDivider;
			}
		}
		if(ivarrow.getVisibility() == View.VISIBLE){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivarrow.getLayoutParams();
			lp.topMargin = getFloatViewHight() - mArrowViewWidth;
			ivarrow.setLayoutParams(lp);
		}
		if(ivmore.getVisibility() == View.VISIBLE){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivmore.getLayoutParams();
			lp.topMargin = mTopMargin + SystemUtils.dipToPixel(ivmore.getContext(), 10); 
			ivmore.setLayoutParams(lp);
		}
			
		setGrivaty();
		
		// Moves the window up only, never down. For example, y=900, height=300 and
		// `floatmaxy`=1100 give realy 1200 and trans -100.
		int realy = getLayoutParams().y + getFloatViewHight();
		int trans = Math.min(Duijiang_FloatGlobe.floatmaxy - realy, 0);
		floatview.translateY(trans);
		
		// Rebuilt while unfolded so a later `fold` animates from the current layout.
		if (!isFold) {
			animation = createA();
		}
	}
	
	private int getCurrentGrivaty(){
		WindowManager.LayoutParams lp = getLayoutParams();
	    // Left when twice x is at most the screen width. On a 1080-pixel screen, x=540 gives LEFT
	    // and x=541 gives RIGHT; null params give RIGHT.
	    return (lp!=null&&lp.x<<1<=floatview.getScreenWidth())?Gravity.LEFT:Gravity.RIGHT;
	}
	
	public void setGrivaty(){
		setGravity(getCurrentGrivaty(), getTopview().getOffsetx());
	}

	/**
	 * Only the top icon takes the chosen gravity; the other icons and both extra views are always
	 * LEFT, shifted by the offset. The reported width is the top icon's real width minus its
	 * offset.
	 */
	private void setGravity(int grivaty,int offset) {
		floatview.setFloatViewHight(getFloatViewHight(),getTopview().getRealWidth()-getTopview().getOffsetx());
		
		FrameLayout.LayoutParams topflp = (FrameLayout.LayoutParams) getTopview().getLayoutParams();
		topflp.gravity = grivaty;
		if(topflp.gravity==Gravity.LEFT){
			topflp.leftMargin = 0;
		}else{
			topflp.leftMargin = -offset;
		}
		getTopview().setLayoutParams(topflp);

		for (CanTouchImageView iv : ivs) {
			if (iv == getTopview())
				continue;
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
			lp.gravity = Gravity.LEFT;
			if(topflp.gravity==Gravity.LEFT){
				lp.leftMargin = 0;
			}else{
				lp.leftMargin = -offset;
			}
			
			iv.setLayoutParams(lp);
		}

		View view = ivmore;
		FrameLayout.LayoutParams lfp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lfp.gravity = Gravity.LEFT;
		if(topflp.gravity==Gravity.LEFT){
			lfp.leftMargin = 0;
		}else{
			lfp.leftMargin = -offset;
		}
		view.setLayoutParams(lfp);

		view = ivarrow;
		lfp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lfp.gravity = Gravity.LEFT;
		if(topflp.gravity==Gravity.LEFT){
			// Unlike the icons, the arrow moves right by the offset when left-aligned.
			lfp.leftMargin = offset;
		}else{
			lfp.leftMargin = -offset;
		}
		view.setLayoutParams(lfp);
	}

	/**
	 * A negative index, such as the -1 from `getImageViewIndex`, is ignored.
	 */
	public void switchIndexViewFront(int index) {
		if (index < 0)
			return;

		setIndexViewFront(index);

		updateUI();
	}

	/**
	 * Lights only the first icon whose group id matches; `id` must be non-null.
	 */
	public void startOtherSpeack(String id) {
		for (CanTouchImageView iv : ivs) {
			Group g = (Group) iv.getTag();
			if (g != null && id.equals(
					g.getId())) {
				iv.startWaverBg();
				break;
			}
		}
	}

	public void stopOtherSpeack() {
		for (CanTouchImageView iv : ivs) {
			iv.stopWaverBg();
		}
	}

	/**
	 * Only the top icon can have RIGHT gravity after `setGravity`. When that icon is the speaker
	 * its margin is zeroed; otherwise the `-offsetx` shift is restored.
	 */
	public void startSpeack(String id) {
		for (CanTouchImageView iv : ivs) {
			Group g = (Group) iv.getTag();
			if (g != null
					&& id.equals(g.getId())) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
				if(lp.gravity == Gravity.RIGHT){
					lp.leftMargin = 0;
					iv.setLayoutParams(lp);
				}
				iv.startSpeack();
			} else {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
				if(lp.gravity == Gravity.RIGHT){
					lp.leftMargin = -getTopview().getOffsetx();
					iv.setLayoutParams(lp);
				}
				iv.stopSpeack();
			}
		}
	}

	public void startTimedownSpeack() {
		for (CanTouchImageView iv : ivs) {
			iv.startTimeDownSpeack();
		}
	}

	public void stopSpeack() {
		for (CanTouchImageView iv : ivs) {
			iv.stopSpeack();
		}
	}

	/**
	 * An empty id puts every icon into the error state; otherwise the matching icon is set and all
	 * others are cleared.
	 */
	public void setErrorStatu(String id) {
		for (CanTouchImageView iv : ivs) {
			if (TextUtils.isEmpty(id)) {
				iv.setErrorStatu();
			} else {
				Group g = (Group) iv.getTag();

				if (g != null
						&& id.equals(g.getId())) {
					iv.setErrorStatu();
				} else {
					iv.stopErrorStatu();
				}
			}
		}
	}

	public void stopErrorStatu() {
		for (CanTouchImageView iv : ivs) {
			iv.stopErrorStatu();
		}
	}

	public void startRoateBg(String id) {
		for (CanTouchImageView iv : ivs) {
			if (TextUtils.isEmpty(id)) {
				iv.startRotateBg();
			} else {
				Group g = (Group) iv.getTag();

				if (g != null
						&& id.equals(g.getId())) {
					iv.startRotateBg();
				} else {
					iv.stopRotateBg();
				}
			}
		}
	}

	public void stopRotateBg() {
		for (CanTouchImageView iv : ivs) {
			iv.stopRotateBg();
		}
	}

	/**
	 * Returns the slot index, not the z-order position, which is what `switchIndexViewFront`
	 * expects.
	 */
	public int getImageViewIndex(String groupid) {
		for (CanTouchImageView iv : ivs) {
			Group tag = (Group) iv.getTag();
			if (tag != null 
					&& groupid.equals(tag.getId())) {
				return ivs.indexOf(iv);
			}
		}
		return -1;
	}

	/**
	 * An empty id sets every icon and returns -1; otherwise only the first match is set and its
	 * slot is returned.
	 */
	public int setImageBackground(int resId, String groupid) {
		// 都设置背景
		for (CanTouchImageView iv : ivs) {
			if (TextUtils.isEmpty(groupid)) {
				iv.setBackgroundResource(resId);
			} else {
				Group g = (Group) iv.getTag();

				if (g != null
						&& groupid.equals(g
								.getId())) {
					iv.setBackgroundResource(resId);
					return ivs.indexOf(iv);
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike `setErrorStatu`, icons that do not match are left as they are.
	 */
	public void setDrawTextColor_Gray(String id) {
		for (CanTouchImageView iv : ivs) {
			if (TextUtils.isEmpty(id)) {
				iv.setDrawTextColor_Gray();
			} else {
				Group g = (Group) iv.getTag();

				if (g != null
						&& id.equals(g.getId())) {
					iv.setDrawTextColor_Gray();
					break;
				}
			}
		}
	}

	public void setDrawTextColor_LightGray(String id) {
		for (CanTouchImageView iv : ivs) {
			if (TextUtils.isEmpty(id)) {
				iv.setDrawTextColor_LightGray();
			} else {
				Group g = (Group) iv.getTag();
				if (g != null
						&& id.equals(g.getId())) {
					iv.setDrawTextColor_LightGray();
					break;
				}
			}
		}
	}

	/**
	 * Falls back to slot 0 when the globe reports no current group or the top child is not an
	 * icon. If the top slot lost its group, it steps back one slot, or two. For example, top slot
	 * 2 with one group left finds slot 1 untagged and picks 0. Slot 0 is always tagged, so
	 * `indexOf - 1` never runs for it.
	 */
	private void ensureFrontView() {
		CanTouchImageView view = getTopview();

		if (!floatview. floatContainCurrentDuijing()
				|| !ivs.contains(view)) {
			setIndexViewFront(0);
		} else {
			if (view.getTag() == null) {
				if (ivs.get(
						ivs.indexOf(view) - 1)
						.getTag() == null) {
					setIndexViewFront(ivs
							.indexOf(view) - 2);
				} else {
					setIndexViewFront(ivs
							.indexOf(view) - 1);
				}
			}
		}
	}

	/**
	 * For index 1 the final child order ends arrow, `ivs[2]`, `ivs[0]`, `ivs[1]`: top is 1, second
	 * is 0, third is 2. For index 0 it ends `ivs[2]`, `ivs[1]`, `ivs[0]`. The "more" view is never
	 * moved.
	 */
	private void setIndexViewFront(int index) {
		mView.bringChildToFront(ivarrow);
		for (int i = ivs.size() - 1; i > index; i--) {
			mView.bringChildToFront(ivs.get(i));
		}

		for (int j = 0; j <= index; j++) {
			mView.bringChildToFront(ivs.get(j));
		}
	}

	/**
	 * Visible icons are always tagged under `updateUIRightNow`'s rules, so `g` is non-null here.
	 */
	public void updateUnreadWithContent(){
		for(CanTouchImageView iv : ivs){
			if(iv.getVisibility() == View.VISIBLE){
				Group g = (Group) iv.getTag();
				iv.setContent(com.tencent.qcloud.suixinbo.utils.SystemUtils.getShortName(g));
				iv.setUnread(g.getUnreadnumber());
			}
		}
	}
	
	/**
	 * The group-count switch hides by z-order position. With two groups, slot 2 ends up third in
	 * either front choice, so untagged slots stay hidden.
	 */
	private void updateUIRightNow() {
		if (isFold) {
			getTopview().setVisibility(View.VISIBLE);
			getSecondview().setVisibility(View.GONE);
			getThreedview().setVisibility(View.GONE);
			ivmore.setVisibility(View.GONE);
			ivarrow.setVisibility(View.GONE);

			if (floatgroups.size() > 1) {
				ivmore.setVisibility(View.VISIBLE);
			}
		} else {
			for (View iv : ivs) {
				iv.setVisibility(View.VISIBLE);
			}
			
			ivmore.setVisibility(View.GONE);

			if (floatgroups.size() > 1) {
				ivarrow.setVisibility(View.VISIBLE);
			}else{
				ivarrow.setVisibility(View.GONE);
			}
			
			switch (floatgroups.size()) {
			case 1:
				getSecondview().setVisibility(View.GONE);
				getThreedview().setVisibility(View.GONE);
				break;
			case 2:
				getThreedview().setVisibility(View.GONE);
				break;
			}
			
			
		}
		
		// Each bottom-margin setter records the height only for its own fold state.
		updateUnreadWithContent();
		setTopViewBottomMargin_unfold();
		setTopViewBottomMargin_fold();
	}

	/**
	 * Ignored when the globe refuses drags. With several groups, any click while folded unfolds;
	 * while unfolded, the arrow folds and an icon forwards its group. The "more" view has no
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		if(!floatview.canHandleDrag()){
			return;
		}
		if (floatgroups.size() > 1) {
			if (isFold) {
				switchFoldStatus();
			} else {
				if (ivarrow == v) {
					switchFoldStatus();
				} else {
					clickGroup((Group) v.getTag());
				}
			}
		} else {
			clickGroup((Group) v.getTag());
		}
	}
	
	public boolean isFold(){
		return isFold;
	}
	
	/**
	 * Interception is switched on before asking the globe to start talk; a refused start cancels
	 * the press. The event is always consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		mView.setintercept(true);
		if(!floatview.startTalk(v)){
			((CanTouchImageView)v).cancelLongPress();
		}
		return true;
	}
	
	@Override
	public void onLongPressUp(View v) {
		floatview.stopTalk();
	}

	protected void switchFoldStatus() {
		if (isFold)
			show();
		else
			fold();
	}

	protected void clickGroup(Group group) {
		floatview.click(group);
	}

	private FloatAnimator createA() {
		View startview = ivs.get(0);
		FloatAnimator animation = new FloatAnimator();
		animation.setStartValue(startview);
		int topmargin = mTopMargin;
		for (View iv : ivs) {
			if (iv.getVisibility() == View.VISIBLE) {
				animation.addView(iv, topmargin);
				topmargin += mGroupViewWidth  + mDivider;
			}
		}

		if (ivarrow.getVisibility() == View.VISIBLE) {
			animation.addView(ivarrow, topmargin + mFixArrorwDivider);
		}
		
		return animation;
	}

	/**
	 * `isFold` must flip before `updateUIRightNow` so the unfolded visibility is used. The
	 * animator then moves the margins, which `setLayout` has not set yet.
	 */
	private void show() {
		if (isAnimate) {
			return;
		}

		isFold = false;

		updateUIRightNow();
		animation = createA();

		animation.start_show();
	}

	/**
	 * Reuses the animator built by `show` or by `setLayout` while unfolded.
	 */
	private void fold() {
		if (isAnimate) {
			return;
		}
		isFold = true;

		animation.start_fold();
	}

	private void onunfoldend() {
		listener.onUnFoldAnimateComplete();
	}

	/**
	 * Runs `updateUI` with `isFold` true, hiding the extra icons and restoring folded margins once
	 * the motion ends.
	 */
	private void onfoldend() {
		animation = null;

		updateUI();
		listener.onFoldAnimateComplete();
	}

	public void setOnTouchListener(ExFrameLayout.TouchEventListener listener) {
		mView.setListener(listener);
	}

	public int topViewTopMargin_fold() {
		return mTopMargin;
	}

	private void setTopViewBottomMargin_fold() {
		if (!isFold)
			return;
		bottommargin_fold = getFloatViewHight();
	}

	public int topViewBottomMargin_fold() {
		return bottommargin_fold;
	}

	public int topViewTopMargin_unfold() {
		return mTopMargin;
	}

	private void setTopViewBottomMargin_unfold() {
		if (isFold)
			return;
		bottommargin = getFloatViewHight();
	}

	public int topViewBottomMargin_unfold() {
		return bottommargin;
	}

	/**
	 * With 10px top margin, 4px divider and 40px icons, three groups unfolded give 10+3·44=142,
	 * plus arrow height minus 9. Folded with several groups gives 10+44+10=64, and a single group
	 * gives 10+44+6=60.
	 */
	private int getFloatViewHight() {
		int MarginCount = 0;
		for(int i = 0,j=ivs.size();i<j;++i){
			MarginCount += (ivs.get(i).getVisibility() == View.VISIBLE ? 1 : 0);
		}
		
		MarginCount = mTopMargin + (mDivider + mGroupViewWidth) * MarginCount;
		
		if (!isFold) {
			if(floatgroups.size() > 1){
				MarginCount += (mFixArrorwDivider + mArrowViewWidth);
			}else if(floatgroups.size() == 1){
				MarginCount += (mDivider * 1.5);
			}
		}else{
			if(floatgroups.size() > 1){
				MarginCount += mFixMoreDivider;
			}else if(floatgroups.size() == 1){
				MarginCount += (mDivider * 1.5);
			}
		}
		return MarginCount;
	}

	/**
	 * Combines the locally visible rect with the view's screen position.
	 */
	private Rect getViewScreenRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Rect floatViewRegionRect = new Rect();
		view.getLocalVisibleRect(floatViewRegionRect);
		// left: floatViewRegionRect.left + location[0]
		// right: floatViewRegionRect.right + location[0]
		// top: floatViewRegionRect.top + location[1]
		// down: floatViewRegionRect.bottom + location[1]
		floatViewRegionRect.offset(location[0], location[1]);

		return floatViewRegionRect;
	}

	public interface FloatViewStatuListener {
		public void onUnFoldAnimateComplete();

		public void onFoldAnimateComplete();
	}
	
	/**
	 * Maps each view to its target top-margin offset from `mTopMargin`. Every frame sets margin =
	 * `mTopMargin + offset·value/maxValue`; the start view is skipped, so it stays at
	 * `mTopMargin`.
	 */
	private class FloatAnimator implements ValueAnimator.AnimatorUpdateListener {
		private HashMap<View, Integer> views;
		private View startview;
		private boolean show;
		private int maxdiv = 0;
		private int maxValue = 0;
		private ValueAnimator animator;

		public FloatAnimator() {
			views = new HashMap<View, Integer>();
		}

		/**
		 * Shifts the window up by however far the unfolded height would pass the screen bottom,
		 * then reports that height with width -1.
		 */
		public void start_show() {
			show = true;
			isAnimate = true;

			int height = getFloatViewHight();
			
			int h = floatview.getScreenHeight();
			Rect r = getViewScreenRect(mView);
			
			int trans = Math.min(h - r.top - height, 0);
			
			floatview.translateY(trans);
			floatview.setFloatViewHight(height,-1);
			
			animator = ValueAnimator.ofInt(0, maxValue);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(this);
			animator.setDuration(animatetime);
			animator.start();
		}

		public void start_fold() {
			show = false;
			isAnimate = true;

			animator = ValueAnimator.ofInt(maxValue, 0);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(this);
			animator.setDuration(animatetime);
			animator.start();
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int value = (int) animation.getAnimatedValue();
			float percent = (float) value / maxValue;
			for (Map.Entry<View, Integer> entity : views.entrySet()) {
				int maxtopmargin = entity.getValue();
				View view = entity.getKey();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.topMargin = mTopMargin + (int) (maxtopmargin * percent);
				view.setLayoutParams(lp);
			}
			// Completion fires on the frame that reaches the end value for the current direction.
			if (value == 0d && !show) {
				onfoldend();
				isAnimate = false;
			}
			if (value == maxValue && show) {
				onunfoldend();
				isAnimate = false;
			}
		}

		/**
		 * `maxValue` keeps the signed offset of largest magnitude. With targets 54 and 98 and
		 * arrow 133 (top 10), the offsets are 44, 88 and 123, so `maxValue` is 123.
		 */
		public void addView(View view, int maxTopMargin) {
			if (view == startview)
				return;

			int oftops = maxTopMargin - mTopMargin;

			views.put(view, oftops);
			int temp = Math.abs(oftops);
			if (temp > maxdiv) {
				maxdiv = temp;
				maxValue = oftops;
			}
		}

		public void setStartValue(View v) {
			startview = v;
		}
	}
}
