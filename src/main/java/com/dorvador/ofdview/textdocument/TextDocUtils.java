/*
 * Creates, places and removes an EditText panel for editing a text document, either in landscape
 * form inside a ParentLayout or in portrait form inside the layout that holds the OFDView. A
 * non-null linearLayout marks the panel as created: the add methods do nothing while it is set,
 * and the remove methods clear it. Every text change is written to the document on the core's
 * executor. The selection menu hides its share item, and the keyboard helpers act on the current
 * editText.
 */
package com.dorvador.ofdview.textdocument;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.ParentLayout;

public class TextDocUtils {
    private LinearLayout linearLayout;
    private EditText editText;

    public void addLandscapeEditText(ParentLayout parent) {
        if (linearLayout == null) {
            linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dorvador_landscape_document_view, null);
            // The edit field is found by the resource name "edit_content" rather than by a
            // compiled id.
            editText = linearLayout.findViewById(Utils.getResourceId(linearLayout.getContext(), "edit_content"));
            editText.setCustomSelectionActionModeCallback(new EditTextCallback());
            editText.addTextChangedListener(new EditTextWatcher(parent.getOFDView().getOfdViewCore()));
            String fontUrl = parent.getFontUrl();
            if (!TextUtils.isEmpty(fontUrl)) {
                Typeface typeface = Typeface.createFromAsset(editText.getContext().getAssets(), fontUrl);
                editText.setTypeface(typeface);
            }
            // The view is inflated without a root, so its layout params exist only after addView.
            // The cast relies on ParentLayout supplying FrameLayout params.
            parent.addView(linearLayout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
            // The panel width is the landscape maximum move minus the drag handle width, and its
            // height is the parent's full measured height.
            layoutParams.width = ParentLayout.TEXT_LANDSCAPE_DOCUMENT_MAX_MOVE - (int) parent.mDragWidth;
            layoutParams.height = parent.getMeasuredHeight();
            linearLayout.setLayoutParams(layoutParams);
        }
    }

    public void addPortraitEditText(OFDViewCore ofdViewCore) {
        if (linearLayout == null) {
            linearLayout = (LinearLayout) LayoutInflater.from(ofdViewCore.getContext()).inflate(
                    R.layout.dorvador_protrait_document_view, null);
            editText = linearLayout.findViewById(Utils.getResourceId(linearLayout.getContext(), "edit_content"));
            editText.setCustomSelectionActionModeCallback(new EditTextCallback());
            editText.addTextChangedListener(new EditTextWatcher(ofdViewCore));
            // Only a core whose parent is an OFDView gets the panel attached. The font and
            // container are taken from that OFDView's ParentLayout.
            if (ofdViewCore.getParent() instanceof OFDView) {
                OFDView ofdView = (OFDView) ofdViewCore.getParent();
                String fontUrl = ((ParentLayout) ofdView.getParent()).getFontUrl();
                if (!TextUtils.isEmpty(fontUrl)) {
                    Typeface typeface = Typeface.createFromAsset(editText.getContext().getAssets(), fontUrl);
                    editText.setTypeface(typeface);
                }
                ((ParentLayout) ofdView.getParent()).addView(linearLayout);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = ofdViewCore.getMeasuredWidth();
                // Portrait height is fixed at the maximum drag height, and the visible part is set
                // through setEditTextTop.
                layoutParams.height = TextManager.TEXT_DOCUMENT_MAX_MOVE;
                linearLayout.setLayoutParams(layoutParams);
            }
        }
    }

    public void setTypeface(String url) {
        if (editText != null) {
            // Throws if the asset at url cannot be loaded, and does nothing before the panel has
            // been created.
            Typeface typeface = Typeface.createFromAsset(editText.getContext().getAssets(), url);
            editText.setTypeface(typeface);
        }
    }

    public void removePortraitEditText(OFDViewCore ofdViewCore) {
        // The keyboard is hidden before the panel is detached, because hiding it uses the edit
        // text's window token.
        hideKeyboard(ofdViewCore.getContext());
        if (ofdViewCore.getParent() instanceof OFDView) {
            OFDView ofdView = (OFDView) ofdViewCore.getParent();
            ((ParentLayout) ofdView.getParent()).removeView(linearLayout);
            linearLayout = null;
        }
    }

    public void removeLandscapeEditText(ParentLayout parent) {
        hideKeyboard(parent.getContext());
        parent.removeView(linearLayout);
        linearLayout = null;
    }

    public void setEditTextTop(int top) {
        if (linearLayout == null) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // Moves the panel by changing its margin inside the parent. It does nothing while no panel
        // exists.
        layoutParams.topMargin = top;
        linearLayout.setLayoutParams(layoutParams);
    }

    public void setEditTextLeft(int left) {
        if (linearLayout == null) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.leftMargin = left;
        linearLayout.setLayoutParams(layoutParams);
    }

    public void setTextContent(String text) {
        if (editText != null) {
            // setText fires EditTextWatcher, so the document is updated as well.
            editText.setText(text);
        }
    }

    public void hideKeyboard(Context context) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void openKeyboard(Context context) {
        if (editText == null) return;
        // The keyboard is opened only when the field is empty.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText, 0);
            }
        }
    }

    public boolean isAddEditText() {
        return linearLayout != null;
    }

    public class EditTextWatcher implements TextWatcher {
        private OFDViewCore ofdViewCore;
        private final Object writeLock = new Object();
        private long textVersion;
        private long writtenVersion;

        public EditTextWatcher(OFDViewCore ofdViewCore) {
            this.ofdViewCore = ofdViewCore;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change schedules a write of the whole text off the UI thread, and an older
            // write never replaces a newer one.
            final String text = s.toString();
            final long version = ++textVersion;
            ofdViewCore.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (writeLock) {
                        if (version > writtenVersion) {
                            writtenVersion = version;
                            ofdViewCore.getDocument().setTextDocument(text);
                        }
                    }
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class EditTextCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the system share entry and keeps the rest of the selection menu.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == android.R.id.shareText) {
                    item.setVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }
}
