/*
 * Wraps a single RichEditText in a ScrollView; the editor is created in the constructor and handed
 * out through getEditText.
 */
package com.dorvador.widgets.text;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Description ：SWEditText
 */
public class SWEditText extends ScrollView {

    private RichEditText mRichEditText;

    public SWEditText(Context context) {
        super(context);
        initView();

    }

    private void initView() {

        // Stretches the editor to fill the viewport even when its text is shorter than the visible
        // area.
        setFillViewport(true);

        mRichEditText = new RichEditText(getContext());

        addView(mRichEditText , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RichEditText getEditText() {
        return mRichEditText;
    }

}
