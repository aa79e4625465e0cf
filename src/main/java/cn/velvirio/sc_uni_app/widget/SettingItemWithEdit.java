/*
 * Builds a settings row showing a title and a current value, with a hidden edit container under
 * it. Tapping the row toggles the container: opening it focuses the EditText, and closing it
 * copies the typed text into the value view. Losing focus only hides the container and copies
 * nothing. The row registers itself as the EditText's editor-action listener and text watcher and
 * relays to the caller's listener and watchers, except while setEditText raises changeChangeBySet.
 */
package cn.velvirio.sc_uni_app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;

public class SettingItemWithEdit extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {

    private TextView mTV_content;
    private TextView mTV_title;
    private EditText mET_content;
    private LinearLayout mLL_container;
    private LinearLayout mLL_item;
    private String title;

    /**
     * A single caller-supplied listener that receives relayed editor actions.
     */
    protected TextView.OnEditorActionListener onEditorActionListener;
    /**
     * Stays null until the first addTextChangedListener call; every relay checks for that.
     */
    protected ArrayList<TextWatcher> textWatchers;

    private boolean changeChangeBySet = false;// edit的文本变化不是答用户手动修改的

    public SettingItemWithEdit(Context context) {
        this(context, null);
    }

    public SettingItemWithEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CutPasteId") public SettingItemWithEdit(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context,
                R.layout.widget_setting_item_edit, this);
        mTV_content = view.findViewById(R.id.content);
        mTV_title = view.findViewById(R.id.title);
        mET_content = view.findViewById(R.id.setting_edit);
        mLL_container = view.findViewById(R.id.setting_container);
        mLL_item = view.findViewById(R.id.setting_item_btn);

        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.SettingItemWithEdit, defStyleAttr, 0);
        title = styledAttrs.getString(R.styleable.SettingItemWithEdit_item_title);
        styledAttrs.recycle();

        if (!TextUtils.isEmpty(title)) {
            mTV_title.setText(title);
        }

        mLL_item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: the container is closed, so a tap opens it and focuses the field; the
                // user types "5", and a second tap closes it and the value view shows "5".
                if (isEditShowed()) {
                    hideEdit();
                    mTV_content.setText(mET_content.getText().toString());
                } else {
                    showEdit();
                    mET_content.requestFocus();
                }
            }
        });

        // When focus moves elsewhere, the container closes without copying, so the typed text
        // stays only in the EditText until a tap closes the row again.
        mET_content.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideEdit();
                }

            }
        });

        mET_content.setOnEditorActionListener(this);

        // Watchers added by callers never attach to the EditText directly; they only hear what
        // this view relays.
        mET_content.addTextChangedListener(this);
    }

    public void showEdit() {
        mLL_container.setVisibility(View.VISIBLE);
    }

    public void hideEdit() {
        mLL_container.setVisibility(View.GONE);
    }

    public void setEditText(String text) {
        // This relies on the EditText calling its watchers synchronously inside setText, so all
        // three watcher callbacks for this change see the flag and skip the relay.
        changeChangeBySet = true;
        mET_content.setText(text);
        changeChangeBySet = false;
    }

    public void setEditHint(String hint) {
        mET_content.setHint(hint);
    }

    public void setItemText(String text) {
        mTV_content.setText(text);
    }

    public CharSequence getTitle() {
        return mTV_title.getText();
    }

    public CharSequence getItemText() {
        return mTV_content.getText();
    }

    public Editable getEditText() {
        return mET_content.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    /**
     * The list is created lazily. Adding the same watcher twice makes it run twice, and there is
     * no way to remove one.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatchers == null) {
            textWatchers = new ArrayList<TextWatcher>();
        }
        textWatchers.add(watcher);
    }

    /**
     * Only VISIBLE counts as open; INVISIBLE or GONE both read as closed.
     */
    public boolean isEditShowed() {
        return mLL_container.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!changeChangeBySet) {
            if (onEditorActionListener != null) {
                onEditorActionListener.onEditorAction(view, actionId, event);
            }
        }

        // Returning false lets the EditText's default handling of the action still run; the
        // caller's return value is ignored.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (!changeChangeBySet) {
            if (textWatchers != null && textWatchers.size() > 0) {
                // The size is read once, and watchers run in the order they were added.
                int size = textWatchers.size();
                for (int index = 0; index < size; ++index) {
                    textWatchers.get(index).beforeTextChanged(charsequence, i, j, k);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if (!changeChangeBySet) {
            if (textWatchers != null && textWatchers.size() > 0) {
                int size = textWatchers.size();
                for (int index = 0; index < size; ++index) {
                    textWatchers.get(index).onTextChanged(charsequence, i, j, k);
                }
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!changeChangeBySet) {
            if (textWatchers != null && textWatchers.size() > 0) {
                int size = textWatchers.size();
                for (int index = 0; index < size; ++index) {
                    textWatchers.get(index).afterTextChanged(editable);
                }
            }
        }

    }

}
