/*
 * A settings row with a title and the current choice; tapping it opens a drop-down list of the
 * choices (setAdapter), and the item click listener takes the choice. A caller may instead set
 * its own click listener and show its own picker.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class SettingItemWithPopup extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final ListPopupWindow popup;

    public SettingItemWithPopup(Context context) {
        this(context, null);
    }

    public SettingItemWithPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.widget_setting_item_with_popup, this);
        titleView = view.findViewById(R.id.title);
        contentView = view.findViewById(R.id.content);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        titleView.setText(a.getString(R.styleable.SettingItem_item_title));
        a.recycle();
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        popup.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        popup.setOnItemClickListener(listener);
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }
}
