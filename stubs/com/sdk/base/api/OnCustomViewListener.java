/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.base.api;

import android.view.View;

import com.sdk.mobile.handler.UiHandler;

public interface OnCustomViewListener {
    void onClick(View view, UiHandler uiHandler);
}
