package com.caldanor.icity.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 通用标题栏：左侧返回区、居中标题、右侧完成按钮
 */
public class CommonToolbar extends RelativeLayout {

    public RelativeLayout mBackRl;
    public TextView mTitleTv;
    public TextView mCompleteTv;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int h = dp(48);
        mBackRl = new RelativeLayout(context);
        // The ids screens tell the toolbar's clicks apart by when they take over its listeners.
        mBackRl.setId(com.caldanor.icity.base.R.id.iv_common_back);
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        LayoutParams backIconLp = new LayoutParams(dp(24), dp(24));
        backIconLp.addRule(CENTER_IN_PARENT);
        mBackRl.addView(back, backIconLp);
        LayoutParams backLp = new LayoutParams(h, h);
        backLp.addRule(ALIGN_PARENT_START);
        backLp.addRule(CENTER_VERTICAL);
        addView(mBackRl, backLp);
        mBackRl.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        mTitleTv = new TextView(context);
        mTitleTv.setTextColor(Color.parseColor("#333333"));
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitleTv, titleLp);

        mCompleteTv = new TextView(context);
        mCompleteTv.setId(com.caldanor.icity.base.R.id.comment_header_righttitle);
        mCompleteTv.setTextColor(Color.parseColor("#333333"));
        mCompleteTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mCompleteTv.setVisibility(GONE);
        LayoutParams completeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        completeLp.addRule(ALIGN_PARENT_END);
        completeLp.addRule(CENTER_VERTICAL);
        completeLp.setMarginEnd(dp(15));
        addView(mCompleteTv, completeLp);
        setMinimumHeight(h);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
