/*
 * Builds a header bar in code: a back button at the left with a title beside it, a talk button
 * pinned right with an info label to its left, a bottom line, and a knob image centred on the
 * bottom edge. The view only lays out these children. Callers fill in the texts through the
 * getters and attach drag handling to the knob with setKnobOnTouchListener. Taps on the back
 * button are handled here by calling onBackPressed on the hosting activity, but only when it is a
 * BaseActivity.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.duijiang_core.R;

public class ChoosePeopleHeadView extends RelativeLayout implements View.OnClickListener {

    private ImageView mIvKnob;
    private TextView mTvTitle;
    private TextView mTvTalk;
    private TextView mTvInfo;

    public ChoosePeopleHeadView(Context context) {
        super(context);
        this.setBackgroundColor(Utils.getColor(R.color.white_EEEEEE));
        // Being clickable makes the bar consume touches, so they don't fall through to views
        // beneath it.
        this.setClickable(true);

        ImageView ivBack = new ImageView(context);
        ivBack.setOnClickListener(this);
        // This id anchors the title's RIGHT_OF rule, and onClick uses it to recognise the back
        // button.
        ivBack.setId(R.id.iv);
        ivBack.setPadding(Utils.dpToPx(5), 0, Utils.dpToPx(5), 0);
        ivBack.setImageResource(R.drawable.bt_back_gray_nb);
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        // Full bar height makes the whole height of the left edge tappable. CENTER scale keeps the
        // image unscaled in the middle of that area.
        this.addView(ivBack, new LayoutParams(-2, -1));

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvTitle.setTextColor(Utils.getColor(R.color.gray_45474C));
        RelativeLayout.LayoutParams layoutParams1 = new LayoutParams(-2, -2);
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.iv);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(mTvTitle, layoutParams1);

        mTvTalk = new TextView(context);
        mTvTalk.setTextColor(Utils.getColor(R.color.nearby_white));
        mTvTalk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This id anchors the info label's LEFT_OF rule, so the label's right edge sits just
        // before the talk button.
        mTvTalk.setId(R.id.tv);
        mTvTalk.setText(Utils.getString(R.string.nearby_talk));
        mTvTalk.setGravity(Gravity.CENTER);
        mTvTalk.setBackgroundResource(R.drawable.bt_orange_n);
        RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        layoutParams2.topMargin = Utils.dpToPx(8);
        layoutParams2.bottomMargin = Utils.dpToPx(8);
        layoutParams2.rightMargin = Utils.dpToPx(10);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(mTvTalk, layoutParams2);

        mTvInfo = new TextView(context);
        mTvInfo.setTextColor(Utils.getColor(R.color.gray_45474C));
        mTvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams layoutParams3 = new LayoutParams(-2, -2);
        layoutParams3.rightMargin = Utils.dpToPx(10);
        layoutParams3.addRule(RelativeLayout.LEFT_OF, R.id.tv);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(mTvInfo, layoutParams3);

        ImageView ivLine = new ImageView(context);
        ivLine.setBackgroundResource(R.drawable.line_h);
        RelativeLayout.LayoutParams layoutParams4 = new LayoutParams(-1, -2);
        layoutParams4.addRule(ALIGN_PARENT_BOTTOM);
        this.addView(ivLine, layoutParams4);

        mIvKnob = new ImageView(context);
        mIvKnob.setImageResource(R.drawable.bt_popbox_sliding);
        // The 30dp top padding makes the knob's touch area larger above the image, while bottom
        // alignment keeps the image on the bar's lower edge.
        mIvKnob.setPadding(Utils.dpToPx(15), Utils.dpToPx(30), Utils.dpToPx(15), 0);
        LayoutParams layoutParams5 = new LayoutParams(-2, -2);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added last, so it is drawn above the line and the other children where they overlap.
        this.addView(mIvKnob, layoutParams5);

    }

    public void setKnobOnTouchListener(View.OnTouchListener listener) {
        mIvKnob.setOnTouchListener(listener);
    }

    public View getKnobView() {
        return mIvKnob;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvInfo() {
        return mTvInfo;
    }

    public TextView getTvTalk() {
        return mTvTalk;
    }

    @Override
    public void onClick(View view) {
        // Only the back button has this listener, but the id check keeps other views from
        // triggering navigation.
        if (view.getId() == R.id.iv) {
            Context context = view.getContext();
            // With any other kind of context the tap does nothing.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).onBackPressed();
            }
        }
    }

}
