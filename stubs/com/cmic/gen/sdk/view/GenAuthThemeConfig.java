/*
 * Stand-in for the China Mobile one-tap login SDK (com.cmic.gen.sdk, not served): the auth page theme.
 * The builder keeps what it is given; the stand-in shows no auth page, so only the content view,
 * the back listener and the login button text are read back.
 */
package com.cmic.gen.sdk.view;

import android.view.View;

public class GenAuthThemeConfig {
    final View contentView;
    final GenBackPressedListener backPressedListener;
    final String logBtnText;
    final boolean privacyState;

    GenAuthThemeConfig(Builder b) {
        contentView = b.contentView;
        backPressedListener = b.backPressedListener;
        logBtnText = b.logBtnText;
        privacyState = b.privacyState;
    }

    public View getAuthContentView() {
        return contentView;
    }

    public GenBackPressedListener getGenBackPressedListener() {
        return backPressedListener;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public boolean getPrivacyState() {
        return privacyState;
    }

    public static class Builder {
        private View contentView;
        private GenBackPressedListener backPressedListener;
        private String logBtnText;
        private boolean privacyState;

        public Builder setBackButton(boolean show) { return this; }

        public Builder setStatusBar(int color, boolean lightText) { return this; }

        public Builder setNavColor(int color) { return this; }

        public Builder setGenBackPressedListener(GenBackPressedListener l) { backPressedListener = l; return this; }

        public Builder setAuthContentView(View v) { contentView = v; return this; }

        public Builder setNumberColor(int color) { return this; }

        public Builder setNumFieldOffsetY(int dp) { return this; }

        public Builder setNumberSize(int sp, boolean bold) { return this; }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int w, int h) { return this; }

        public Builder setPrivacyState(boolean checked) { privacyState = checked; return this; }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                                           String name3, String url3, String name4, String url4) { return this; }

        public Builder setPrivacyText(int sp, int color, int clauseColor, boolean center, boolean bookTitle) { return this; }

        public Builder setClauseColor(int base, int clause) { return this; }

        public Builder setCheckedImgPath(String path) { return this; }

        public Builder setUncheckedImgPath(String path) { return this; }

        public Builder setPrivacyOffsetY(int dp) { return this; }

        public Builder setPrivacyOffsetY_B(int dp) { return this; }

        public Builder setLogBtnText(String text) { logBtnText = text; return this; }

        public Builder setLogBtnImgPath(String path) { return this; }

        public Builder setLogBtnTextColor(int color) { return this; }

        public Builder setLogBtnOffsetY(int dp) { return this; }

        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig(this);
        }
    }
}
