/*
 * Applies the gallery theme to an activity's title bar and replaces several of the base screen's
 * title-bar and dialog defaults. The constructor sets the gallery theme, reads the title
 * background, back-button drawable and title text colour from the theme, and forces a back button
 * on top-level activities. The overridden build hooks then use those cached values as the base
 * class builds the title. Right-side buttons are pinned to the right edge and centred vertically,
 * and yes/no dialogs are built as an XDialog.
 */
package com.garbenor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gallery.R;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;

public class GScreen extends ActivityScreen {

    private int mTitleBgId;
    private int mBackBtnResId;
    private int mTextColor;

    /**
     * setTheme must run before obtainStyledAttributes, or the Title attributes would come from the
     * previous theme. Defaults when the theme omits a value: background 0 (the base background is
     * kept), the top_arrow drawable, and colour #E0E0E0. recycle returns the TypedArray once the
     * three values are copied out.
     */
    public GScreen(Activity activity, BaseActivity.BaseAttribute ba) {
        super(activity, ba);
        activity.setTheme(R.style.AppTheme_Gallery);
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                null, R.styleable.Title, 0,0);
        mTitleBgId = a.getResourceId(R.styleable.Title_xTitleBg, 0);
        mBackBtnResId = a.getResourceId(R.styleable.Title_xBackBtnBg, R.drawable.top_arrow);
        mTextColor = a.getColor(R.styleable.Title_xTitleTextColor, Color.parseColor("#E0E0E0"));
        a.recycle();
        
        // getParent is non-null only for an activity embedded in another activity, so only
        // standalone screens are forced to show a back button.
        if(activity.getParent() == null){
    		ba.mAddBackButton = true;
    	}
    }


    @Override
    public void initTitle() {
        super.initTitle();
        // A background id of 0 means the theme gave none, so the background set by super.initTitle
        // stays.
        if(mViewTitle != null && mTitleBgId != 0){
            mViewTitle.setBackgroundResource(mTitleBgId);
        }
    }

    @Override
    public TextView onCreateTitleTextView(String strId) {
        TextView tvTitle = super.onCreateTitleTextView(strId);
        tvTitle.setTextColor(mTextColor);
        return tvTitle;
    }

    @Override
    public View onCreateTitleBackButton() {
        // The back button is a TextView whose arrow is a left compound drawable, padded 10dp
        // horizontally and 5dp vertically, rather than an image view.
        TextView tvBackBtn = new TextView(mContext);
        tvBackBtn.setCompoundDrawablesWithIntrinsicBounds(mBackBtnResId, 0, 0, 0);
        int padding = SystemUtils.dipToPixel(mContext, 10);
        tvBackBtn.setPadding(padding, SystemUtils.dipToPixel(mContext, 5), padding, SystemUtils.dipToPixel(mContext, 5));
        tvBackBtn.setGravity(Gravity.CENTER);
        return tvBackBtn;
    }

    @Override
    public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
        RelativeLayout.LayoutParams param = super.onCreateBackButtonLayoutParams();
        // Moves the back button 7dp in from the left edge of the title bar.
        param.leftMargin = SystemUtils.dipToPixel(mContext, 7);
        return param;
    }

    @Override
    public int getTitleRightTextButtonRightMargin() {
        return SystemUtils.dipToPixel(mContext, 7);
    }

    @Override
    public int getTitleRightTextButtonTopMargin() {
        // A top margin of zero keeps right-side text buttons vertically centred in the title.
        return 0;
    }

    @Override
    public int getTitleRightImageButtonRightMargin() {
        // With a zero right margin, the image button sits flush against the right edge.
        return 0;
    }

    @Override
    public int getTitleRightImageButtonTopMargin() {
        return 0;
    }
    
    @Override
    public View createTitleRightImageButton(int iconId) {
        ImageView ivRight = new ImageView(mContext);
        ivRight.setImageResource(iconId);
        return ivRight;
    }
    
    @Override
    public View createTitleRightTextButton(int strId) {
        return super.createTitleRightTextButton(strId);
    }
    
    @Override
    public View addImageButtonInTitleRight(int iconId) {
        // Both add methods build their own layout params instead of calling super. They need
        // mViewTitle to exist already, and each call overwrites mViewTitleRight, so only the last
        // button added is referenced.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        rp.rightMargin = getTitleRightImageButtonRightMargin();
        mViewTitle.addView(mViewTitleRight = createTitleRightImageButton(iconId), rp);
        return mViewTitleRight;
    }
    
    @Override
    public View addTextButtonInTitleRight(int strId) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Text buttons are offset 7dp from the right edge, unlike image buttons, which get 0.
        rp.rightMargin = getTitleRightTextButtonRightMargin();
        mViewTitle.addView(mViewTitleRight = createTitleRightTextButton(strId), rp);
        return mViewTitleRight;
    }


    @Override
    public Dialog createYesNoDialog(
            Context context,
            String strYes,String strNo,
            String strTip,int iIcon,String strTitle,
            DialogInterface.OnClickListener listener) {
        // The dialog is already showing when it is returned, so callers must not call show again.
        XDialog dialog = new XDialog(context);
        dialog.setOnClickListener(listener);
        dialog.setMessage(strTip);
        dialog.setNegative(strNo);
        dialog.setPositive(strYes);
        dialog.show();
        return dialog;
    }

}
