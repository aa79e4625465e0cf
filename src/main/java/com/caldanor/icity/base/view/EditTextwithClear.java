/*
 * Edit text that shows a delete icon on the right while it has focus and holds text, and clears
 * itself when a touch is released over the right end of the view. A text watcher and a focus
 * listener both refresh the compound drawables, keeping the optional left search icon chosen by
 * setType, and move the cursor to the end.
 */
package com.caldanor.icity.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.caldanor.icity.base.R;

public class EditTextwithClear extends AppCompatEditText{
    private Drawable delImg ;
    private Drawable searchImg;
    private static final String TAG ="EditTextwithClear" ;
    /**
     * Left compound drawable; stays null unless setType is given SEARCH.
     */
    private Drawable leftDrawable=null;
    private String type;
    public static final String SEARCH = "searchEditText";

    public EditTextwithClear(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    public EditTextwithClear(Context context){
        super(context);
        init();
    }
    public EditTextwithClear(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The icon appears only at the next refresh from a focus change or edit, and a later call with
     * another type does not clear an icon already set.
     */
    public void setType(String type) {
        this.type = type;
        if (TextUtils.equals(type,SEARCH)){
            leftDrawable = getContext().getResources().getDrawable(R.drawable.sq_icon_search);
        }
    }

    private void init(){
        // Left, top and bottom padding are 8 raw pixels while right padding is 16dp converted by
        // display density, e.g. 48px at density 3.
        setPadding(8, 8, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics()), 8);
        delImg = getContext().getResources().getDrawable(R.drawable.delete_content);
        // Returning false lets every event continue to onTouchEvent, where the clear check runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawables();
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setDrawables(hasFocus);
            }
        });
    }

    private void setDrawables(boolean hasfocus) {
        // Losing focus, or gaining it while empty, removes the delete icon; gaining it with text
        // shows the icon and moves the cursor to the end.
        if(hasfocus && length() > 0){
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, delImg, null);
            getCompoundDrawables();
            Selection.setSelection(getText(), length());
        }
        else{
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
    }

    private void setDrawables() {
        // Text changed while unfocused, such as by setText from code, leaves the drawables as they
        // were.
        if(!hasFocus())
            return;
        if(length() < 1){
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        else{
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, delImg, null);
            getCompoundDrawables();
        }
        Selection.setSelection(getText(), length());
    }

    // Clears the text when the touch ends on the right-hand delete icon area
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, so clearing works only while the delete icon is shown.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x=(int) event.getX();
                int y=(int) event.getY();
                Rect rect=new Rect(0, 0, getWidth(), getHeight());
                // The hit area is the rightmost 100 pixels of the view at full height, in the
                // view's own coordinates to match the event; with width 1000, x from 900 to 999
                // clears.
                rect.left=rect.right-100;
                if (rect.contains(x, y)) {
                    // While focused, this triggers the watcher, which removes the delete icon
                    // because the length is now 0.
                    setText("");

                }
            }

        }

        // Super still handles the event, so normal focus and cursor placement also happen.
        return super.onTouchEvent(event);
    }

}
