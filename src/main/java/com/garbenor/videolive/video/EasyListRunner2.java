/*
 * Fetches from the second server port and parses a top-level JSON array into typed items. The list
 * follows the raw string and JSONObject that EasyRunner2 adds.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class EasyListRunner2 extends EasyRunner2 {

    Class<?> mItemClass;
    private String mJsonListKey = "list";

    public EasyListRunner2(String url, Class<?> itemClass) {
        super(url);
        mItemClass = itemClass;
    }

    public EasyListRunner2 jsonListKey(String key) {
        mJsonListKey = key;
        return this;
    }

    /**
     * Unlike EasyListRunner, the array key ("list" by default) is read from the root object with
     * no nesting.
     */
    @Override
    protected void onHanldeResult(Event event, String ret) throws Exception {
        super.onHanldeResult(event, ret);
        event.addReturnParam(JsonParseUtils.parseArrays(new JSONObject(ret),
                mJsonListKey,
                mItemClass
        ));
    }
}
