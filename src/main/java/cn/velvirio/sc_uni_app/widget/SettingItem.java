/*
 * Builds a settings row by inflating widget_setting_item into itself, with a title and optional
 * left and right icons taken from the XML attributes item_title, img_left and img_right. The
 * attributes are read once in the constructor into the child views, and no setter changes them
 * afterwards.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class SettingItem extends LinearLayout {

    /**
     * getResourceId returns this default when an attribute is absent, so 0 means the attribute was
     * not set.
     */
    private final static int NO_RES_ID = 0;

    private ImageView mIV_left;
    private ImageView mIV_right;
    private TextView mTV_title;
    private String title;
    private int id_img_left;
    private int id_img_right;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.widget_setting_item, this);

        mIV_left = view.findViewById(R.id.img_left);
        mIV_right = view.findViewById(R.id.img_right);
        mTV_title = view.findViewById(R.id.title);

        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.SettingItem, defStyleAttr, 0);
        title = styledAttrs.getString(R.styleable.SettingItem_item_title);
        id_img_left = styledAttrs.getResourceId(R.styleable.SettingItem_img_left, NO_RES_ID);
        id_img_right = styledAttrs.getResourceId(R.styleable.SettingItem_img_right, NO_RES_ID);
        // The TypedArray is recycled only after every value has been copied into fields.
        styledAttrs.recycle();

        // Making the row clickable lets it show press feedback and take click listeners even
        // though the children handle no clicks.
        this.setClickable(true);

        // A missing or empty title leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            mTV_title.setText(title);
        }

        if (id_img_left != NO_RES_ID) {
            // The left icon is made visible only when a resource is given, and otherwise keeps its
            // layout visibility. The right icon's visibility is never touched, only its image.
            mIV_left.setVisibility(VISIBLE);
            mIV_left.setImageResource(id_img_left);
        }

        if (id_img_right != NO_RES_ID) {
            mIV_right.setImageResource(id_img_right);
        }

    }


}
