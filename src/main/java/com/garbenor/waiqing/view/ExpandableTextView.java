/*
 * Shows a block of text that can be collapsed to a few lines with an expand/collapse button
 * overlaid at its bottom-right corner. setText stores the text and state, then setTextInternal
 * builds what the inner text view shows. When collapsed and the text wraps past the line limit, it
 * uses StaticLayout at the view's measured width to cut the text so it ends in "..." with room
 * left for the button. If the view has no width yet, the work waits for onMeasure, which posts a
 * rerun. Tapping the button calls toggleExpand, which rebuilds the text, animates the height and
 * tells the listener when the animation ends.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.ViewExpandAnimator;

public class ExpandableTextView extends FrameLayout implements View.OnClickListener{
	
	/**
	 * OnExpand receives true when the view has ended up expanded; it is called only from the
	 * animation end listener, so plain setText calls never trigger it.
	 */
	public interface OnExpandListener{
		void OnExpand(boolean isExpand);
	}

    private TextView mTextView;
    private TextView mBtnExpand;
    private boolean mCollapsed = true;
    private CharSequence mText;
    private int mMaxCollapsedLines = 3;
    /**
     * Set when the text is laid out before the view has a width; onMeasure clears it and posts
     * setTextAfterMeasure once.
     */
    private boolean mSetTextAfterMeasure;
    /**
     * Scratch rectangle reused by every getTextBounds call in the truncation loops.
     */
    private Rect bounds = new Rect();
    
    private int mBtnExpandText = R.string.view_expand_all;
    private int mBtnCloseText = R.string.view_collapse_all;
    private OnExpandListener mOnExpandListener;
    /**
     * Checked only in setTextInternal's expanded branch, so it applies to setText(text, false) and
     * not to toggleExpand.
     */
    private boolean mExpandHideBtnMode;
    
    public ExpandableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs){
    	// The inner text view is built with the same attributes, so text styling given in XML
    	// reaches it.
    	mTextView = new TextView(getContext(), attrs);
    	try{
    		mTextView.setLineSpacing(1, getResources().getDimension(R.dimen.multiline_spacingmultiplier));
    	}catch(Exception e){
    		mTextView.setLineSpacing(1, 1.2f);
    	}
    	addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	
    	mBtnExpand = new TextView(getContext());
    	mBtnExpand.setVisibility(GONE);
    	// The button copies the text size of the inner view, so its label matches the body text.
    	mBtnExpand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextView.getTextSize());
        SystemUtils.setTextColorResId(mBtnExpand, R.color.gray);
    	LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	// The button sits over the end of the last visible line, which is why both collapsed and
    	// expanded text leave room for it.
    	lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
    	int padding = SystemUtils.dipToPixel(getContext(), 4);
    	mBtnExpand.setPadding(0, padding, padding, padding);
    	addView(mBtnExpand, lp);
    	
    	mBtnExpand.setOnClickListener(this);
    }
    
    public void setBtnExpandText(int resId){
    	mBtnExpandText = resId;
    }
    
    public void setBtnCloseText(int resId){
    	mBtnCloseText = resId;
    }
    
    public void setOnExpandListener(OnExpandListener l){
    	mOnExpandListener = l;
    }
    
    public void setExpandHideBtnMode(boolean expandHideBtnMode){
    	mExpandHideBtnMode = expandHideBtnMode;
    }
    
    public TextView getTextView(){
    	return mTextView;
    }
    
    /**
     * Takes effect on the next text set; the value is used both as a line count and, minus one, as
     * a line index.
     */
    public void setMaxCollapsedLines(int max){
    	mMaxCollapsedLines = max;
    }
    
    /**
     * The deferred path always collapses and does not update the text view's tag.
     */
    private void setTextAfterMeasure(CharSequence text){
    	mText = text;
		mCollapsed = true;
    	setTextInternal();
    }
    
    public void setText(final CharSequence text){
    	setText(text, true);
    }
    
    public void setText(final CharSequence text, boolean collapse){
    	mText = text;
    	mCollapsed = collapse;
    	
    	// The tag keeps the text as given, before any truncation or placeholder is added.
    	mTextView.setTag(text);
    	setTextInternal();
    }

    private void setTextInternal() {
        if (mCollapsed) {
    		mBtnExpand.setText(mBtnExpandText);
    		if(TextUtils.isEmpty(mText)){
    			mTextView.setText(mText);
    			hideBtnExpand();
    		}else{
		        // Width is zero before the first measure pass, so truncation cannot be computed
		        // yet.
		        if(getMeasuredWidth() == 0){
					mSetTextAfterMeasure = true;
		        }else{
		    		final int width = getMeasuredWidth();
		    		
		    		final TextPaint paint = mTextView.getPaint();
		    		final String textStr = mText.toString();
		    		
		    		StaticLayout staticLayout = createStaticLayout(textStr, paint, width);
		    		if(staticLayout.getLineCount() > mMaxCollapsedLines){//如果大于最大行数才显示展开按钮
		    			mBtnExpand.setVisibility(VISIBLE);
		    			// start and end bound the characters of the last line allowed while
		    			// collapsed.
		    			int start = staticLayout.getLineStart(mMaxCollapsedLines - 1);
		    			int end = staticLayout.getLineEnd(mMaxCollapsedLines - 1);
		    			measureExpandBtn();
		    			
		    			// Room left on that line: view width minus the button and twice the width
		    			// of "..."; for example 600 - 80 - 2*20 = 480 px.
		    			int enableWidth = width - mBtnExpand.getMeasuredWidth();
		    			paint.getTextBounds("...", 0, 3, bounds);
		    			enableWidth -= bounds.width() * 2;
		    			
		    			// Drops one character at a time from the end of the line until the slice
		    			// fits; if nothing fits, end stops at start.
		    			for(;end>start;--end){
		    				paint.getTextBounds(  textStr, start, end, bounds);
		    				if(enableWidth >= bounds.width()){
		    					break;
		    				}
		    			}
		    			CharSequence subText = mText.subSequence(0, end);
		    			// Laying out the cut prefix again catches any re-wrapping, and its new
		    			// last line is then trimmed the same way.
		    			staticLayout = createStaticLayout(subText, paint, width);
		    			start = staticLayout.getLineStart(staticLayout.getLineCount() - 1);
		    			end = staticLayout.getLineEnd(staticLayout.getLineCount() - 1);
		    			for(;end>start;--end){
		    				paint.getTextBounds(  subText.toString(), start, end, bounds);
		    				if(enableWidth >= bounds.width()){
		    					break;
		    				}
		    			}
		    			CharSequence sb = subText.subSequence(0, end);
		    			// When the cut keeps span type, appending in place keeps its spans; the
		    			// string path drops them.
		    			if(sb instanceof SpannableStringBuilder){
		    				SpannableStringBuilder ssb = (SpannableStringBuilder)sb;
		    				ssb.append("...");
		    				mTextView.setText(ssb);
		    			}else{
		    				mTextView.setText(sb+"...");
		    			}
		    		}else{
		    			hideBtnExpand();
		    			mTextView.setText(mText);
		    		}
		        }
    		}
        }else{
        	if(mExpandHideBtnMode){
        		mBtnExpand.setVisibility(GONE);
        	}
            setExpandText();
        }
    }
    
    private StaticLayout createStaticLayout(CharSequence source, TextPaint paint, int displayWidth){
    	// Uses spacing multiplier 1 and no extra spacing, independent of the text view's own line
    	// spacing; only line breaks are read from it.
    	return new StaticLayout(source, paint, displayWidth, Layout.Alignment.ALIGN_NORMAL, 1.f, 1.f, true);
    }
    
    public boolean canExpand(){
    	// True only while collapsed and only after truncation showed the button.
    	return mCollapsed && mBtnExpand.getVisibility() == View.VISIBLE;
    }
    
    public void hideBtnExpand(){
    	mBtnExpand.setVisibility(GONE);
    }
    
    public void setBtnExpandTextColorResId(int resId){
        SystemUtils.setTextColorResId(mBtnExpand, resId);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mSetTextAfterMeasure){
        	mSetTextAfterMeasure = false;
        	// Posting moves the text update out of the measure pass into a later message.
        	post(new Runnable() {
				
				@Override
				public void run() {
					setTextAfterMeasure(mText);
				}
			});
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnExpand){
        	toggleExpand();
        }
    }
    
    public void toggleExpand(){
        mCollapsed = !mCollapsed;
        // Collapsing goes through setText, which resets mCollapsed to true and truncates again at
        // the current width.
        if (mCollapsed) {
        	setText(mText);
            // The animator is given the current width and restores wrap_content when the animation
            // ends.
            new ViewExpandAnimator(this).setToMeasureHeight(getMeasuredWidth()).setWrapContentOnAnimEnd().addListener2(mExpandAnimatorListener).setDuration(200).start();
        }else{
        	setExpandText();
            new ViewExpandAnimator(this).setToMeasureHeight(getMeasuredWidth()).setWrapContentOnAnimEnd().addListener2(mExpandAnimatorListener).setDuration(200).start();
        }
    }
    
    Animator.AnimatorListener mExpandAnimatorListener = new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			if(mOnExpandListener != null){
				// mCollapsed was flipped before the animation, so this reports the new state.
				mOnExpandListener.OnExpand(!mCollapsed);
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};
    
    protected void setExpandText(){
    	mBtnExpand.setText(mBtnCloseText);
        measureExpandBtn();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!TextUtils.isEmpty(mText)){
        	builder.append(mText);
        }
        // Index where the one-character placeholder begins, covered by the image span below.
        int start = builder.length();
        // transparent placeholder reserving room for the collapse button at the end of the text
        builder.append("#");
        ColorDrawable d = new ColorDrawable(0);
        final int padding = SystemUtils.dipToPixel(getContext(), 4);
        final int innerPadding = SystemUtils.dipToPixel(getContext(), 5);
        // The transparent box is as wide as the button plus 4dp and 5dp shorter than the button,
        // so the last line wraps early enough that the overlaid button does not cover the text.
        d.setBounds(0, 0, mBtnExpand.getMeasuredWidth() + padding, mBtnExpand.getMeasuredHeight() - innerPadding);
        builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        mTextView.setText(builder);
    }
    
    private void measureExpandBtn(){
    	// Unspecified specs give the button its natural size, so its measured width can be read
    	// even while it is GONE and not laid out.
    	mBtnExpand.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
