/*
 * Lays out and animates the stacked panels of a multi-level user activity. Each level's content is
 * wrapped in a FrameLayout with a shadow strip on its right edge. The first level fills the
 * screen; later levels are right-aligned panels that slide in from the right while the previous
 * panel's width and margins are adjusted frame by frame. Removal plays the reverse slide and only
 * then asks the activity to drop the last level. Both animations set the activity's animating flag
 * while running and clear it on end or cancel.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity.LevelInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class SimpleMultLevelHandler implements BaseUserMultiLevelActivity.LevelHandler{

	@Override
	public void addLevelView(final BaseUserMultiLevelActivity activity,
			List<LevelInfo> levelInfos,final LevelInfo levelInfo) {
		// The list already holds the new level as its last entry, so a size of 1 means this is the
		// root level.
		if(levelInfos.size() == 1){
			FrameLayout wrap = new FrameLayout(activity);
			View viewShadow = createShadowView(activity);
			wrap.addView(levelInfo.mContentView, activity.generateMatchLayoutParams());
			wrap.addView(viewShadow, createShadowLayoutParams());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.RIGHT;
			levelInfo.mWrapView = wrap;
			levelInfo.mViewShadow = viewShadow;
			// A panel's shadow stays hidden until another level is stacked over it, which is when
			// the next branch shows the previous one's shadow.
			levelInfo.mViewShadow.setVisibility(View.GONE);
			activity.addView(wrap, lp);
		}else{
			final LevelInfo liLast = levelInfos.get(levelInfos.size() - 2);
			liLast.mViewShadow.setVisibility(View.VISIBLE);
			
			final FrameLayout wrap = new FrameLayout(activity);
			View viewShadow = createShadowView(activity);
			// True when the new level is the second, so the panel being squeezed is the
			// full-screen root.
			final boolean isFirstLevel = levelInfos.size()  == 2;
			wrap.addView(levelInfo.mContentView, activity.generateMatchLayoutParams());
			wrap.addView(viewShadow, createShadowLayoutParams());
			// Panel width is screen width minus the activity's left width, e.g. 1080 - 300 = 780
			// px, anchored to the right edge.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XApplication.getScreenWidth() - activity.getLeftWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.RIGHT;
			levelInfo.mWrapView = wrap;
			levelInfo.mViewShadow = viewShadow;
			levelInfo.mViewShadow.setVisibility(View.GONE);
			activity.addView(wrap, lp);
			final int lastLevelRightMargin = activity.getRightWidth();
			final int lastLevelLeftMargin = activity.getLeftWidth();
			// The value runs from the panel width down to 0 over 200 ms and is used as
			// translationX, so the panel starts fully off-screen to the right and ends in place.
			ValueAnimator animator = ValueAnimator.ofInt(lp.width,0).setDuration(200);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					ViewHelper.setTranslationX(wrap, value);
					if(isFirstLevel){
						ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) liLast.mWrapView.getLayoutParams();
						// The root's right margin ends at getRightWidth(); at the first frame it
						// is getRightWidth() minus the panel width.
						mlp.rightMargin = lastLevelRightMargin - value;
						liLast.mWrapView.setLayoutParams(mlp);
					}else{
						MarginLayoutParams mlp = (MarginLayoutParams) liLast.mWrapView.getLayoutParams();
						// Integer arithmetic; at the last frame value is 0, so the previous
						// panel's width ends at getLeftWidth() and its right margin at
						// getRightWidth().
						mlp.width = lastLevelLeftMargin + (lastLevelRightMargin - lastLevelLeftMargin) * value / lastLevelRightMargin;
						mlp.rightMargin = lastLevelRightMargin - value;
						liLast.mWrapView.setLayoutParams(mlp);
					}
				};
			});
			animator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					activity.setIsAnimating(false);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					activity.setIsAnimating(false);
				}
			});
			animator.start();
			// The flag is raised after start() and cleared by the listener on end or cancel.
			activity.setIsAnimating(true);
		}
	}
	
	public View createShadowView(Context context){
		ImageView view = new ImageView(context);
		view.setBackgroundResource(R.drawable.gen_shadow2);
		return view;
	}
	
	public FrameLayout.LayoutParams createShadowLayoutParams(){
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.RIGHT);
	}
	
	@Override
	public boolean removeLastLevel(final BaseUserMultiLevelActivity activity) {
		final List<LevelInfo> levelInfos = activity.getLevelInfos();
		if(levelInfos.size() > 1){
			final LevelInfo li = activity.getLastLevel();
			final LevelInfo liLeft = activity.getLevel(levelInfos.size() - 2);
			final boolean isFirstLevel = levelInfos.size()  == 2;
			final int lastLevelLeftMargin = activity.getLeftWidth();
			final int lastLevelRightMargin = XApplication.getScreenWidth() - activity.getLeftWidth();
			// Here the end value is the panel width (screen width minus left width), so the top
			// panel slides fully out to the right, e.g. 0 to 780 px.
			ValueAnimator animator = ValueAnimator.ofInt(0,lastLevelRightMargin).setDuration(200);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					try{
						// Exceptions while moving the departing panel are swallowed so the
						// previous panel's resize still runs each frame.
						ViewHelper.setTranslationX(li.mWrapView, value);
					}catch (Exception e) {
					}
					if(isFirstLevel){
						ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) liLeft.mWrapView.getLayoutParams();
						// Right margin shrinks from the panel width to 0, so the root grows back
						// to full width as the top panel leaves.
						mlp.rightMargin = lastLevelRightMargin - value;
						liLeft.mWrapView.setLayoutParams(mlp);
					}else{
						MarginLayoutParams mlp = (MarginLayoutParams) liLeft.mWrapView.getLayoutParams();
						// Width and left margin scale with the fraction WUtils reports for this
						// animation, while the right margin follows the raw animated value.
						float percentage = WUtils.getValueAnimatorStartPercetage(animation);
						mlp.width = (int) (lastLevelLeftMargin + (lastLevelRightMargin - lastLevelLeftMargin) * percentage);
						mlp.rightMargin = lastLevelRightMargin - value;
						mlp.leftMargin = (int) (lastLevelLeftMargin * percentage);
						liLeft.mWrapView.setLayoutParams(mlp);
					}
				};
			});
			animator.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					activity.setIsAnimating(false);
					// Both end and cancel remove the level, so it is dropped once the animation
					// stops either way.
					onRemoveLevel(activity, li);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					activity.setIsAnimating(false);
					onRemoveLevel(activity, li);
				}
			});
			animator.start();
			
			activity.setIsAnimating(true);
			return true;
		}
		// With only the root level left nothing is removed or animated.
		return false;
	}
	
	/**
	 * Called after the removal animation stops; overridable to do extra work around the actual
	 * removal.
	 */
	public void onRemoveLevel(BaseUserMultiLevelActivity activity,LevelInfo levelInfo){
		activity.removeLastLevel(true);
	}
}
