/*
 * Fetches a JSON response and also turns a nested array into typed items. The result is appended
 * after the raw string and JSONObject that EasyRunner adds.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class EasyListRunner extends EasyRunner {

    Class<?> mItemClass;
    private String mJsonListKey = "Sessions";

    public EasyListRunner(String url, Class<?> itemClass) {
        super(url);
        mItemClass = itemClass;
    }

    public EasyListRunner jsonListKey(String key) {
        mJsonListKey = key;
        return this;
    }

    /**
     * Navigates ret to EasyDarwin, then Body, then the array at mJsonListKey ("Sessions" by
     * default). A missing key throws JSONException, so the event is not marked successful.
     */
    @Override
    protected void onHanldeResult(Event event, String ret) throws Exception {
        super.onHanldeResult(event, ret);
        event.addReturnParam(JsonParseUtils.parseArrays(new JSONObject(ret)
                        .getJSONObject("EasyDarwin")
                        .getJSONObject("Body"),
                mJsonListKey,
                mItemClass
        ));
    }
}
