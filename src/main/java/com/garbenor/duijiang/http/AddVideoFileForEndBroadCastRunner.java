/*
 * Uploads the recorded broadcast audio at the given path, then reports the end of the broadcast
 * with the uploaded file's address. The event carries the map and path that EndBroadCastRunner
 * pushes, and the map gets a url entry before it is posted to AddEndBroadCast.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.FileHelper;

import java.util.HashMap;

public class AddVideoFileForEndBroadCastRunner extends XHttpRunner{

    @Override
    public void onEventRun(Event event) throws Exception {
        HashMap<String, Object> map = event.findParam(HashMap.class);
        String path = event.findParam(String.class);
        if(!TextUtils.isEmpty(path)) {
            // runEvent hands back the finished upload event, whose result is read below.
            Event e = AndroidEventManager.getInstance().runEvent(
                    EventCode.HTTP_PostFile,
                    "voice",
                    path
            );
            // The local file is removed whether or not the upload succeeded, and a failed delete
            // is ignored.
            try{
                FileHelper.deleteFile(path);
            }catch (Exception ex){}
            if(e.isSuccess()) {
                map.put("url", (String) e.getReturnParamAtIndex(0));
            }else{
                map.put("url", "");
            }
        }else{
            map.put("url", "");
        }
        doPost(event, DuijiangURLUtils.AddEndBroadCast, new RequestParams(map));
    }
}
