/*
 * Serves HTTP results from a database-backed cache, keyed by event code and parameters, through
 * two hooks. onInterceptHandleHttp runs before a request and may return cached JSON.
 * onHandleHttpResult runs after a network result and stores it for events that were marked for
 * caching. Events carrying an HttpCacheProtocol param, or whose code has a registered
 * CacheProvider or CacheType, take separate paths. The two concurrent event maps carry state
 * between the hooks. A user release clears them and re-arms the request-once codes.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpInterceptHandler;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HttpCacheManager implements HttpInterceptHandler,HttpResultHandler,UserReleaseListener{
	
	/**
	 * Normal returns cache and refreshes it in the background. RequestOnece goes to the network
	 * once per user and then reads cache. ReturnCacheWhenNoNetwork uses cache only while offline.
	 */
	public enum CacheType{
		Normal,
		RequestOnece,
		ReturnCacheWhenNoNetwork,
	}
	
	private static class CacheConfig{
		CacheType mType;
		/**
		 * mNeedRequest is true until the first request for a RequestOnece code, and onUserRelease
		 * sets it back to true.
		 */
		boolean mNeedRequest = true;
		public CacheConfig (CacheType type){
			mType = type;
		}
	}
	
	/**
	 * The single instance is created at class load, and its constructor registers it with
	 * XApplication.addManager.
	 */
	private static HttpCacheManager instance = new HttpCacheManager();
	
	public static HttpCacheManager getInstance(){
		return instance;
	}
	
	public static interface CacheIdProvider{
		public String getCacheId(Event event);
	}
	
	public static interface CacheProvider{
		public boolean isUseCache(XHttpRunner httpRunner,Event event,String url,RequestParams params);
	}
	
	/**
	 * Per-code cache settings; all access is synchronized on this map.
	 */
	private HashMap<String, CacheConfig> mCacheHttpEventCodes = new HashMap<String, HttpCacheManager.CacheConfig>();
	/**
	 * Events whose next network result must be written to cache; onHandleHttpResult removes the
	 * entry when it saves.
	 */
	private Map<Event, Event> mNeedCacheEvent = new ConcurrentHashMap<Event, Event>();
	/**
	 * HttpCacheProtocol events that were answered from cache and are waiting for a background
	 * refresh. When present, the result handler re-pushes the event, and the next intercept
	 * consumes the entry.
	 */
	private Map<Event, Event> mExecuteAgainEvents = new ConcurrentHashMap<Event, Event>();
	private HashMap<String, CacheProvider> mMapCodeToCacheProvider;
	private HashMap<String, CacheIdProvider> mMapCodeToCacheIdProvider;
	private HttpCacheManager(){
		XApplication.addManager(this);
	}

	@Override
	public void onUserRelease(String userId) {
		// Both event maps are cleared and every RequestOnece config is re-armed, so the next
		// user's first request goes to the network.
		mNeedCacheEvent.clear();
		mExecuteAgainEvents.clear();
		synchronized (mCacheHttpEventCodes) {
			for(CacheConfig config : mCacheHttpEventCodes.values()){
				if(config.mType == CacheType.RequestOnece){
					config.mNeedRequest = true;
				}
			}
		}
	}
	
	/**
	 * Registering again for the same eventCode replaces the earlier provider; these maps are
	 * created lazily on first registration.
	 */
	public HttpCacheManager registerCacheProvider(String eventCode,CacheProvider cacheProvider){
		if(mMapCodeToCacheProvider == null){
			mMapCodeToCacheProvider = new HashMap<String, HttpCacheManager.CacheProvider>();
		}
		mMapCodeToCacheProvider.put(eventCode, cacheProvider);
		return this;
	}
	
	public HttpCacheManager regisetrCacheIdProvider(String eventCode,CacheIdProvider cacheIdProvider){
		if(mMapCodeToCacheIdProvider == null){
			mMapCodeToCacheIdProvider = new HashMap<String, HttpCacheManager.CacheIdProvider>();
		}
		mMapCodeToCacheIdProvider.put(eventCode, cacheIdProvider);
		return this;
	}
	
	public HttpCacheManager registerCacheHttpEventCode(String httpEventCode){
		return registerCacheHttpEventCode(httpEventCode, CacheType.Normal);
	}
	
	/**
	 * Re-registering a code replaces its config, which also resets mNeedRequest to true.
	 */
	public HttpCacheManager registerCacheHttpEventCode(String httpEventCode,CacheType type){
		synchronized (mCacheHttpEventCodes) {
			mCacheHttpEventCodes.put(httpEventCode,new CacheConfig(type));
		}
		return this;
	}
	
	@Override
	public JSONObject onInterceptHandleHttp(final XHttpRunner httpRunner,
			final Event event, final String url, final RequestParams params)
			throws Exception {
		
		HttpCacheProtocol protocol = event.findParam(HttpCacheProtocol.class);
		// HttpCacheProtocol events take precedence over provider and code registrations; every
		// path in this block ends in a return.
		if(protocol != null){
			// second pass of an event re-pushed after the background request refreshed the cache
			if(mExecuteAgainEvents.remove(event) != null){
				// Second pass after the background refresh saved new data and re-pushed the event;
				// the entry is consumed here, so it is served once.
				return new JSONObject(readCache(event));
			}
			String result = readCache(event);
			if(TextUtils.isEmpty(result) == false){
				try {
					JSONObject jsonCache = new JSONObject(result);
					// With mJustReadCache, the cache is returned with CacheInfo(true) and no
					// request; otherwise the event is marked and refreshed in the background while
					// the cached JSON is returned at once.
					if(protocol.mJustReadCache){
						event.addReturnParam(new CacheInfo(true));
					}else{
						mExecuteAgainEvents.put(event, event);
						continuePost(httpRunner, event, url, params);
					}
					return jsonCache;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// With mJustReadCache and no cache, an empty JSON object with CacheInfo(false) is
				// returned instead of going to the network.
				if(protocol.mJustReadCache){
					event.addReturnParam(new CacheInfo(false));
					return new JSONObject();
				}
			}
			return null;
		}
		
		String eventCode = event.getStringCode();
		
		if(mMapCodeToCacheProvider != null){
			CacheProvider cacheProvider = mMapCodeToCacheProvider.get(eventCode);
			// A provider that accepts the request is served from cache with no background refresh;
			// a missing or unparsable cache marks the event so the network result is saved.
			if(cacheProvider != null && cacheProvider.isUseCache(httpRunner, event, url, params)){
				String result = readCache(event);
				if(TextUtils.isEmpty(result) == false){
					try {
						return new JSONObject(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mNeedCacheEvent.put(event, event);
				return null;
			}
		}
		
		CacheConfig config;
		synchronized (mCacheHttpEventCodes) {
			config = mCacheHttpEventCodes.get(eventCode);
		}
		// Codes with no registered config are not cached at all.
		if(config == null){
			return null;
		}
		
		String result = null;
		// When online, or offline with an empty cache, result stays null, so the request proceeds
		// and its result is saved.
		if(config.mType == CacheType.ReturnCacheWhenNoNetwork){
			if(SystemUtils.isNetworkAvailable(XApplication.getApplication()) == false){
				result = readCache(event);
				if(TextUtils.isEmpty(result) == false){
					try {
						return new JSONObject(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else if(config.mType == CacheType.RequestOnece){
			// The first call after registration or a user release clears the flag and forces a
			// request; later calls read cache and only request again when the cache is empty.
			if(config.mNeedRequest){
				config.mNeedRequest = false;
				result = null;
			}else{
				result = readCache(event);
			}
		}else{
			result = readCache(event);
		}
		
		// No cached data: the event is marked so onHandleHttpResult stores the network result, and
		// null is returned.
		if(TextUtils.isEmpty(result)){
			mNeedCacheEvent.put(event, event);
			return null;
		}else{
			try {
				// Normal: answer from cache now and refresh the cache in the background
				if(config.mType == CacheType.Normal){
					mNeedCacheEvent.put(event, event);
					continuePost(httpRunner, event, url, params);
				}
				return new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Reads the "HttpCache" table by the id from buildCacheId; a missing row gives null.
	 */
	private String readCache(Event event){
		NameObject no = (NameObject)XDB.getInstance().readById("HttpCache", buildCacheId(event), true);
		return no == null ? null : no.getName();
	}
	
	private void continuePost(final XHttpRunner httpRunner,
			final Event event, final String url, final RequestParams params){
		// internalPost runs on a background thread. On failure the pending mark is removed, so the
		// result handler neither re-pushes nor saves for this event.
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				try {
					httpRunner.internalPost(event, url, params);
				} catch (Exception e) {
					e.printStackTrace();
					if(event.findParam(HttpCacheProtocol.class)!= null){
						mExecuteAgainEvents.remove(event);
					}else{
						mNeedCacheEvent.remove(event);
					}
				}
			}
		});
	}
	
	@Override
	public void onHandleHttpResult(Event event, String url,
			RequestParams params, String result, JSONObject jsonResult) {
		// Protocol events always have their result saved. They are re-pushed only while a
		// background refresh is pending, and the next intercept then returns the fresh cache.
		if(event.findParam(HttpCacheProtocol.class) != null){
			saveCache(event, result);
			if(mExecuteAgainEvents.containsKey(event)){
				AndroidEventManager.getInstance().pushEvent(event);
			}
		}else if(mNeedCacheEvent.remove(event) != null){
			saveCache(event, result);
		}
	}
	
	/**
	 * updateOrInsert overwrites the row stored under the same cache id, so each id holds only the
	 * latest result.
	 */
	public void saveCache(Event event,String result){
		NameObject no = new NameObject(buildCacheId(event), result);
		XDB.getInstance().updateOrInsert("HttpCache", no);
	}
	
	/**
	 * A CacheIdProvider id wins when it is non-empty. Otherwise the id is the event code plus a
	 * hash that starts from the code's hash and mixes in each parameter by multiplying by 29.
	 */
	private String buildCacheId(Event event){
		if(mMapCodeToCacheIdProvider != null){
			CacheIdProvider provider = mMapCodeToCacheIdProvider.get(event.getStringCode());
			if(provider != null){
				String cacheId = provider.getCacheId(event);
				if(TextUtils.isEmpty(cacheId) == false){
					return cacheId;
				}
			}
		}
		int paramHashCode = event.getStringCode().hashCode();
		@SuppressWarnings("unchecked")
		HashMap<String, String> paramMap = (HashMap<String, String>) event.getMapReturnParam("http_return_map_param");
		// The "http_return_map_param" map, when present, replaces the positional params in the
		// hash. Otherwise null params and the HttpCacheProtocol itself are skipped, so adding the
		// protocol does not change the id. For code hash h and params a, b the hash is
		// (h*29+a.hashCode())*29+b.hashCode(), with int overflow wrapping.
		if(paramMap == null){
			if(event.getParams() != null){
				for(Object o : event.getParams()){
					if(o != null && (o instanceof HttpCacheProtocol) == false){
						paramHashCode = paramHashCode * 29 + o.hashCode();
					}
				}
			}
		}else{
			paramHashCode = paramHashCode * 29 + paramMap.hashCode();
		}
		return event.getStringCode() +"-" +String.valueOf(paramHashCode);
	}
}
