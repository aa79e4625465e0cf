/*
 * Stand-in for MaterialSearchView (com.miguelcatalan, jcenter only, not served): a search box
 * with a suggestion list over the toolbar; shown by the caller, closed by the caller or by the
 * back control at the start of its bar (as the library's up button).
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {
    private final EditText mSearchSrcTextView;
    private final ListView mSuggestionsListView;
    private boolean mIsSearchOpen;
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        mSearchSrcTextView = new EditText(context);
        mSearchSrcTextView.setSingleLine(true);
        mSearchSrcTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSuggestionsListView = new ListView(context);
        LinearLayout bar = new LinearLayout(context);
        TextView back = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        back.setText("返回");
        back.setGravity(Gravity.CENTER);
        back.setPadding(pad, 0, pad, 0);
        back.setMinHeight(4 * pad);
        back.setOnClickListener(v -> closeSearch());
        bar.addView(back, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        bar.addView(mSearchSrcTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        box.addView(bar);
        box.addView(mSuggestionsListView);
        addView(box);
        setVisibility(GONE);
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnQueryChangeListener != null) mOnQueryChangeListener.onQueryTextChange(s.toString());
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        mSearchSrcTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (mOnQueryChangeListener != null) mOnQueryChangeListener.onQueryTextSubmit(v.getText().toString());
            return true;
        });
    }

    public void setHint(CharSequence hint) { mSearchSrcTextView.setHint(hint); }
    public void setAdapter(ListAdapter adapter) { mSuggestionsListView.setAdapter(adapter); }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { mSuggestionsListView.setOnItemClickListener(listener); }
    public void setOnQueryTextListener(OnQueryTextListener listener) { mOnQueryChangeListener = listener; }
    public void setOnSearchViewListener(SearchViewListener listener) { mSearchViewListener = listener; }
    public boolean isSearchOpen() { return mIsSearchOpen; }
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcTextView.setText(query);
        if (submit && mOnQueryChangeListener != null) mOnQueryChangeListener.onQueryTextSubmit(String.valueOf(query));
    }

    public void showSearch() {
        if (mIsSearchOpen) return;
        mSearchSrcTextView.setText(null);
        mSearchSrcTextView.requestFocus();
        setVisibility(VISIBLE);
        mIsSearchOpen = true;
        if (mSearchViewListener != null) mSearchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        if (!mIsSearchOpen) return;
        mSearchSrcTextView.setText(null);
        clearFocus();
        setVisibility(View.GONE);
        mIsSearchOpen = false;
        if (mSearchViewListener != null) mSearchViewListener.onSearchViewClosed();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
