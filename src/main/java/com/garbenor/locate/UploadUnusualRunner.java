/*
 * Uploads Unusual records as a JSON array in the "status" field. With an Unusual parameter only
 * that record is sent; otherwise every stored record is sent and then deleted. An empty table is
 * answered with a true return parameter, the signal UnusualUploadService uses to stop.
 */
package com.garbenor.locate;

import android.os.SystemClock;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUnusualRunner extends XHttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		Unusual unusual = event.findParam(Unusual.class);
		if(unusual == null){
			List<Unusual> list = XDB.getInstance().readAll(Unusual.class, true);
			if(list.size() > 0){
                JSONArray ja = new JSONArray();
                for(Unusual u : list){
                	ja.put(toJsonObject(u));
				}
				
                RequestParams params	=	new RequestParams();
                params.add("status", ja.toString());
                try{
                	doPost(event, LocateUrl.UploadUnusual, params);
                }catch (Throwable e) {
                	if(list.size() > 500
                			|| SystemUtils.isNetworkAvailable(XApplication.getApplication())){//未上传的数据大于500条或者网络可用
                		for(Unusual u : list){//中间异常，删除
                			XDB.getInstance().delete(u.getId(), Unusual.class, true);
                		}
                	}
                	// Rethrowing leaves the event failed, which sends the service into its delayed
                	// or network-triggered retry.
                	throw e;
				}
                for(Unusual u : list){
        			XDB.getInstance().delete(u.getId(), Unusual.class, true);
        		}
                event.setSuccess(true);
			}else{
				event.addReturnParam(true);
				event.setSuccess(true);
			}
		}else{
			JSONArray ja = new JSONArray();
			ja.put(toJsonObject(unusual));
			
            RequestParams params	=	new RequestParams();
            params.add("status", ja.toString());
            
            doPost(event, LocateUrl.UploadUnusual, params);
            event.setSuccess(true);
		}
	}
	
	private JSONObject toJsonObject(Unusual u) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("error_code", "" + u.mErrorCode);
		
		String id = u.getId();
		// Ids are "time-code"; with no dash, or a dash at the start, there is no time to read, so
		// the row is deleted.
		int i = id.indexOf("-");
		if(i <= 0){
			XDB.getInstance().delete(id, Unusual.class, true);
			return null;
		}
		
		long time = SystemUtils.safeParseLong(id.substring(0, i));
		if(u.mErrorCode == UnusualManager.ErrorCode_OpenPhone){
			
			// For boot records the stored time is not used; the boot moment is recomputed as
			// getFixSystemTime minus time since boot, both in seconds.
			jo.put("time", 
					XApplication.getFixSystemTime() / 1000
					-
					SystemClock.elapsedRealtime() / 1000
				);
		}else{
			// Other records add getTimeDifference to the stored millisecond time before converting
			// to seconds: 5,000 plus 2,000 gives "7".
			jo.put("time", "" + (time + XApplication.getTimeDifference()) / 1000);
		}
		// sys_time is always the stored device time in seconds, with no correction.
		jo.put("sys_time", "" + time / 1000);
		return jo;
	}
}
