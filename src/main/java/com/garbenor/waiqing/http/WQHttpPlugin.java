/*
 * Adds the shared HTTP parameters for every request except GetServer, whenever the IM user is
 * initialised or the uri is relative. It fetches server info, adds ses_token for all events except
 * HTTP_Login, and prefixes relative uris with the server URL. In debug builds every request also
 * gets return_sql=1.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.RequestParams;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.model.ServerInfo;

public class WQHttpPlugin implements HttpCommonParamsIntercepter{

	private static WQHttpPlugin instance = new WQHttpPlugin();
	
	public static WQHttpPlugin getInstance(){
		return instance;
	}
	
	private WQHttpPlugin(){
	}
	
	@Override
	public String onInterceptAddCommonParams(Event httpEvent, String uri,
			RequestParams param) throws Exception {
		
		if(!httpEvent.isEventCode(URLUtils.GetServer)){
			boolean uriStartWithHttp = uri.startsWith("http");
			boolean isLogin = IMKernel.getInstance().isUserInitial();
			if(isLogin || !uriStartWithHttp){
				int eventCode = httpEvent.getEventCode();
				// When not logged in, this point is reached only for relative uris, so both
				// branches come down to eventCode != HTTP_Login.
				ServerInfo si = WQApplication.requestGetServerInfo(isLogin ? eventCode != WQEventCode.HTTP_Login : eventCode != WQEventCode.HTTP_Login && !uriStartWithHttp);
				if(si == null){
					// With no server info, the request fails with the disconnect message.
					throw new StringIdException(R.string.toast_disconnect);
				}
				// Sends an empty token when none is stored.
				String sesToken = WQSharedPreferenceDefine.getStringValue("key_ses_token", "");
				if(eventCode != WQEventCode.HTTP_Login){
					param.add("ses_token", sesToken);
				}
				
				// Joins with exactly one slash when the base lacks one: base "s" and uri "a/b"
				// give "s/a/b". A base ending in "/" is concatenated as is.
				if(!uriStartWithHttp){
					if(!si.url.endsWith("/")){
						if(uri.startsWith("/")){
							uri = si.url + uri;
						}else{
							uri = si.url + "/" + uri;
						}
					}else{
						uri = si.url + uri;
					}
				}
			}
		}
		if(SystemUtils.isDebug()){
			param.put("return_sql", "1");
		}
		return uri;
	}

}
