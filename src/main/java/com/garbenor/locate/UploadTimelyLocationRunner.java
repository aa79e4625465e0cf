/*
 * Posts one timely location. The id, upload time and status strings are read from positional
 * parameters 0, 2 and 3, while the XLocation is found by type and turned into request fields by
 * locationToParams.
 */
package com.garbenor.locate;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

import java.util.HashMap;

public class UploadTimelyLocationRunner extends XHttpRunner{

    @Override
    public void onEventRun(Event event) throws Exception {
        
        String id = (String)event.getParamAtIndex(0);
        XLocation location = event.findParam(XLocation.class);
        String uptime = (String)event.getParamAtIndex(2);
        String status = (String)event.getParamAtIndex(3);
        
        RequestParams params	=	new RequestParams(locationToParams(location));
        params.add("id", id);
        params.add("uptime", uptime);
        params.add("status", status);
        
        doPost(event, LocateUrl.UploadTimelyLocation, params);
        event.setSuccess(true);
    }

    public static HashMap<String, String> locationToParams(XLocation location) {
        HashMap<String, String> params = new HashMap<>();
        // A null location gives an empty map, so the request then carries only id, uptime and
        // status.
        if (location!=null){
            params.put("lng", String.valueOf(location.getLongitude()));
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("location", XLocationManager.getLocationDesc(location));
            params.put("location_type", LocateUtils.getLocationTypeHttpParam(location));
            params.put("acc", String.valueOf(location.getAccuracy()));
        }
        return params;
    }
}
