/*
 * Builds a settings row with a title and a SwitchButton, inflated from widget_setting_item_btn.
 * The row registers itself as the switch's checked listener and relays changes to the caller's
 * listener, but only changes the user makes. setChecked raises changeChangeBySet around its own
 * call so that the relay is skipped. The title comes from the item_title attribute or from
 * setText.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import com.kyleduo.switchbutton.SwitchButton;

public class SettingItemBtn extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton mSwitch;
    private TextView mTV_title;
    private String title;

    /**
     * True only during setChecked, where it stops a programmatic change from reaching the caller's
     * listener.
     */
    private boolean changeChangeBySet = false;

    public SettingItemBtn(Context context) {
        this(context, null);
    }

    public SettingItemBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.widget_setting_item_btn, this);

        mSwitch = view.findViewById(R.id.switch_btn);
        mTV_title = view.findViewById(R.id.title);

        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.SettingItemBtn, defStyleAttr, 0);
        title = styledAttrs.getString(R.styleable.SettingItemBtn_item_title);
        styledAttrs.recycle();

        if (!TextUtils.isEmpty(title)) {
            mTV_title.setText(title);
        }

        mSwitch.setOnCheckedChangeListener(this);
    }


    /**
     * Only the switch is enabled or disabled; the row itself and its title keep their state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mSwitch.setEnabled(enabled);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setText(String text) {
        mTV_title.setText(text);
    }

    public void setTextColor(int color) {
        mTV_title.setTextColor(color);
    }

    public void setChecked(boolean isChecked) {
        // This relies on the switch reporting the change synchronously inside setChecked. Example:
        // setChecked(true) on an unchecked switch reaches onCheckedChanged while the flag is true,
        // so the caller is not told. The flag is then cleared so later user taps pass through.
        changeChangeBySet = true;
        mSwitch.setChecked(isChecked);
        changeChangeBySet = false;
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no listener set, every change is silently dropped.
        if (!changeChangeBySet && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }

    }

}
