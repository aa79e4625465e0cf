/*
 * Uploads one file: event param 0 is a type code and param 1 a path. The type is normalised, then
 * posted with the file and makethumb=1 to the URL chosen at construction. The response's "url",
 * and "thumburl" when present, become the event's return params.
 */
package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.video.R;

import java.io.File;

import org.json.JSONObject;

public class PostFileRunner extends XHttpRunner {

    private final String mUrl;

    public PostFileRunner() {
        this(VideoUrls.UploadFile);
    }

    public PostFileRunner(String url) {
        mUrl = url;
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        RequestParams params = new RequestParams();
        Object object = event.getParamAtIndex(0);
        String type = object == null ? null : object.toString();
        String filePath = (String) event.getParamAtIndex(1);

        // "1", "2" and "4" pass unchanged. "3" must be a bitmap file, or a StringIdException is
        // thrown before any upload. Anything else, including a null param, becomes "5"; for
        // example "7" is sent as "5".
        if ("2".equals(type)) {
        } else if ("3".equals(type)) {
            if (FileHelper.isBitmapFile(filePath)) {
            } else {
                throw new StringIdException(R.string.upload_image_type_error);
            }
        } else if ("4".equals(type)) {
        } else {
            if ("1".equals(type)) {
            } else {
                type = "5";
            }
        }
        params.add("type", type);
        params.put("file", new File(filePath));

        params.add("makethumb", "1");

        JSONObject jo = doPost(event, mUrl, params);
        event.addReturnParam(jo.getString("url"));
        if (jo.has("thumburl")) {
            event.addReturnParam(jo.getString("thumburl"));
        }
        event.setSuccess(true);
    }

}
