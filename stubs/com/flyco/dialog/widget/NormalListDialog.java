/*
 * Stand-in for H07000223 FlycoDialog NormalListDialog (not served on Maven Central):
 * a dialog with a title and a list of text items.
 */
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnOperItemClickL;

public class NormalListDialog extends Dialog {
    private final String[] mItems;
    private String mTitle = "";
    private float mWidthScale = 1f;
    private float mItemTextSize = 15;
    private OnOperItemClickL mListener;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private LinearLayout mContent;

    public NormalListDialog(Context context, String[] items) {
        super(context);
        mItems = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        mContent.addView(title);
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mItems) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
                return tv;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) mListener.onOperItemClick(parent, view, position, id);
        });
        mContent.addView(list);
        setContentView(mContent);
        if (getWindow() != null) {
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mShowAnim != null && mContent != null) mShowAnim.playOn(mContent);
    }

    @Override
    public void dismiss() {
        if (mDismissAnim != null && mContent != null) mDismissAnim.playOn(mContent);
        super.dismiss();
    }

    public NormalListDialog title(String title) { mTitle = title; return this; }
    public NormalListDialog widthScale(float widthScale) { mWidthScale = widthScale; return this; }
    public NormalListDialog cornerRadius(float radius) { return this; }
    public NormalListDialog itemTextSize(float size) { mItemTextSize = size; return this; }
    public NormalListDialog showAnim(BaseAnimatorSet anim) { mShowAnim = anim; return this; }
    public NormalListDialog dismissAnim(BaseAnimatorSet anim) { mDismissAnim = anim; return this; }
    public void setOnOperItemClickL(OnOperItemClickL listener) { mListener = listener; }
}
