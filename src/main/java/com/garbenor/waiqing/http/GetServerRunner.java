/*
 * Looks up server information for an account at a fixed lookup URL and returns it as a ServerInfo.
 * Server error ids are handled here instead of the base class. Some ids turn into thrown
 * XHttpExceptions, one can log the user out and reopen login, and the rest are only shown as a
 * toast.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class GetServerRunner extends XHttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String account = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("account", account);

		// getServerURL derives the host from WUtils.getServerType(), so this request goes to that
		// host rather than to the server it returns.
		JSONObject jsonObj = doPost(event, getServerURL(), params);
		event.addReturnParam(new ServerInfo(jsonObj));
		event.setSuccess(true);
	}
	
	public static String getServerURL(){
		String server_domain = URLUtils.getHttpPerfix(WUtils.getServerType());
		return server_domain + URLUtils.GetServer;
	}
	@Override
	protected void onHandleXError(JSONObject jsonResult) throws Exception {
		// A result without errorid is left alone, and error stays null when the server sends no
		// message.
		if(jsonResult.has("errorid")){
			int errorId = jsonResult.getInt("errorid");
			String error = null;
			if(jsonResult.has("error")){
				error = jsonResult.getString("error");
			}
			if(errorId == 11001){
				ToastManager.getInstance(XApplication.getApplication()).show(error);
				
				// During login the error is thrown so the login flow sees the failure; outside
				// login the user is logged out, the result is written to the "error" log, and the
				// login screen is launched.
				if(WQApplication.isLoginRunning()){
					throw new XHttpException(errorId, error);
				}else{
					WQApplication.Logout();
					FileLogger.getInstance("error").log("GetServer logout:"+jsonResult.toString());
					// launchLoginNewTask is posted to the main thread handler because this method
					// runs off the UI thread.
					XApplication.getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							WQApplication.launchLoginNewTask();
						}
					});
				}
			}else if(errorId == 11002){
				// 11002 throws with an empty message while 11003 keeps the server's text; neither
				// shows a toast here.
				throw new XHttpException(errorId, "");
			}else if(errorId == 11003){
				throw new XHttpException(errorId, error);
			}else{
				// Other error ids only show the message and do not throw, so onEventRun continues
				// as if the call had succeeded.
				ToastManager.getInstance(XApplication.getApplication()).show(error);
			}
		}
	}
}
