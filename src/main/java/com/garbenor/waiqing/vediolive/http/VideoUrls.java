/*
 * Static registry of server prefixes and endpoint paths. Servers live in an ordered list whose
 * persisted index ("servertype") selects the active one; each prefix can map to a handler that is
 * notified on install and uninstall. Debug builds honour the persisted index, while release builds
 * always start on the first server. A separate list holds the XZ servers LoginRunner tries. The
 * second static block reads endpoint paths from string resources, so the application must already
 * exist when this class loads.
 */
package com.garbenor.waiqing.vediolive.http;

import android.text.TextUtils;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.AppInfo;
import com.garbenor.core.NameObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.videolive.X1App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoUrls {
    
	public interface ServerChangeHandler{
		void onServerInstalled(String prefix);
		void onServerUnInstalled();
	}
	
    public final static String KEY_ServerType = "servertype";
    /**
     * List order defines the indexes that get persisted; inserting or removing entries changes
     * which server a saved index points to.
     */
    static List<NameObject> serverUrls = new ArrayList<NameObject>();
    static HashMap<String, ServerChangeHandler> mapPrefixToHandler = new HashMap<String, ServerChangeHandler>();
    /**
     * Remembered so selectServer can uninstall the current handler before installing the next.
     */
    static ServerChangeHandler lastServerHandler;
    
    static{

    	// Registered for every built-in server so handler lookups succeed, though it does nothing.
    	ServerChangeHandler handlerEmpty = new ServerChangeHandler(){
    		@Override
    		public void onServerInstalled(String prefix) {}
    		@Override
    		public void onServerUnInstalled() {}
    	};
    	//正式服务器
        addServer("http://prod.service.example/xz", "正式服务器",handlerEmpty);
        //测试
        addServer("http://test.service.example/xz", "测试服务器",handlerEmpty);
        //升级服务器
        addServer("http://demo.service.example/xz", "升级服务器",handlerEmpty);
        //开发服务器
        addServer("http://dev.service.example/xz", "开发服务器",handlerEmpty);
    }
    
    /**
     * getHttpPerfix falls back to the first server when the persisted index is out of range. No
     * previous handler is uninstalled here.
     */
    public static void initServer(){
        String url;
        if (SystemUtils.isDebug()) {
            url = getHttpPerfix(getServerType());
        } else {
            url = serverUrls.get(0).getId();
        }
        ServerChangeHandler changeHandler = mapPrefixToHandler.get(url);
        if(changeHandler != null){
        	lastServerHandler = changeHandler;
        	changeHandler.onServerInstalled(url);
        }
    }
    
    public static void switchServer(){
    	int index = getServerType();
    	int count = serverUrls.size();
    	// Wraps around: with the four built-in servers, type 3 becomes 4 ≥ 4 and so 0.
    	if(++index >= count){
    		index = 0;
    	}
    	selectServer(index);
    	NameObject serverName = serverUrls.get(index);
    	ToastManager.getInstance(XApplication.getApplication()).show("已切换到" + serverName.getName());
    }
    
    public static void selectServer(int index){
    	SharedPreferenceDefine.setIntValue(KEY_ServerType, index);
    	NameObject serverName = serverUrls.get(index);
    	if(lastServerHandler != null){
    		lastServerHandler.onServerUnInstalled();
    	}
    	lastServerHandler = mapPrefixToHandler.get(serverName.getId());
    	if(lastServerHandler != null){
    		lastServerHandler.onServerInstalled(serverName.getId());
    	}
    }
    
	public static int getServerType(){
    	return SharedPreferenceDefine.getIntValue(KEY_ServerType, 0);
    }
    
    /**
     * Inserting at an index shifts later servers up by one.
     */
    public static void addServer(String prefix,String serverName,ServerChangeHandler handler,int index){
    	serverUrls.add(index,new NameObject(prefix,serverName));
    	if(handler != null){
    		mapPrefixToHandler.put(prefix, handler);
    	}
    }
    
    public static void addServer(String prefix,String serverName,ServerChangeHandler handler){
    	serverUrls.add(new NameObject(prefix,serverName));
    	if(handler != null){
    		mapPrefixToHandler.put(prefix, handler);
    	}
    }
    
    public static void removeServer(String prefix){
    	
    	// The handler is dropped only when the list removal reports success.
    	if(serverUrls.remove(new NameObject(prefix))){
    		mapPrefixToHandler.remove(prefix);
    	}
    }
    
    public static void clearServer(){
    	serverUrls.clear();
    	mapPrefixToHandler.clear();
    }
    
    
    /**
     * An out-of-range index falls back to the first server; with an empty list that fallback
     * throws.
     */
    public static String getHttpPerfix(int index){
    	NameObject no = getItem(index,serverUrls);
    	if(no == null){
    		return serverUrls.get(0).getId();
    	}else{
    		return no.getId();
    	}
    }
    
    public static String getCompleteUrl(String url){
    	return getHttpPerfix(getServerType()) + url;
    }
    
	/**
	 * Returns null for a null list or an out-of-range position instead of throwing.
	 */
	public static <T> T getItem(int position,List<T> list){
		if(list == null){
			return null;
		}
		if(position < 0 || position >= list.size()){
			return null;
		}
		return list.get(position);
	}
	
	public static void setServerHost( String serverHost ) {
		ServerHost = serverHost;
	}
	
	/**
	 * An explicitly set host takes precedence over the selected server prefix.
	 */
	public static String getServerHost(){
		if(!TextUtils.isEmpty(ServerHost)){
			return ServerHost;
		}else{
			return getHttpPerfix(getServerType());
		}
	}
    
    public static String ServerHost;
    /**
     * The method returns the full URL, while the same-named field holds only the path read from
     * resources.
     */
    public static String GetServer(){ 
    	return getServerHost() + GetServer;
    }
    public static String GetServer;
    public static String CheckUpdate;
    public static String Login;
    /**
     * UserDetail, VideoConfig and IMConfig are not set in this class, so they stay null until
     * assigned elsewhere.
     */
    public static String UserDetail;
    public static String VideoConfig;
    public static String IMConfig;
    public static String GetMdules;
    public static String UploadFile;
    static List<NameObject> sXZServer = new ArrayList<NameObject>();
    
    public static void addXZServer(String url,String name){
    	sXZServer.add(new NameObject(url,name));
    }
    
    public static List<NameObject> getsXZServer(){
    	return sXZServer;
    }
    
    /**
     * Precedence: the auto-login app info's base URL when it has a code, then the Xb ROM's URL,
     * then the server host; empty values fall through to the next source.
     */
    public static String getXZBaseUrl(){
    	String url = null;
		if(AppAccountManager.isAutoLogin()){
			AppInfo appInfo = AppAccountManager.readAppInfo();
			if(appInfo != null && !TextUtils.isEmpty(appInfo.code)){
				url = appInfo.getBaseUrl();
				if(!TextUtils.isEmpty(url)){
					return url;
				}
			}
		}
    	if(X1App.isXbRom()){
    		url = X1App.getXzUrl();
    		if(!TextUtils.isEmpty(url)){
    			return url;
    		}
    	}
    	return getServerHost();
    }
    
    
    static{
    	GetServer = XApplication.getApplication().getString(R.string.http_get_server);
    	CheckUpdate = XApplication.getApplication().getString(R.string.http_check_update);
    	Login = XApplication.getApplication().getString(R.string.http_login);
    	GetMdules = "/x/index/modules";
    	UploadFile = "/common/upfile/index";
    }

}
