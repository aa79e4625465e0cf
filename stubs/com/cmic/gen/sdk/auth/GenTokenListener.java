/* Stand-in for the China Mobile one-tap login SDK (com.cmic.gen.sdk, not served): token callback. */
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
