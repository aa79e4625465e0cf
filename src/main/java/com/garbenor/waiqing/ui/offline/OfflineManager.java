/*
 * Runs offline mode as one shared instance. It keeps registries keyed by class name, URL, function
 * id and event code, and it drives two background events. The download event fetches a data file
 * for a URL in increments and passes it to a per-class handler. The upload event posts a record
 * saved in a per-function XDB table. Incremental state per URL is a JSON string kept in user
 * shared preferences. onEventRunEnd then deletes uploaded records or collects failed ids, and
 * shows a dialog once those uploads end.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventManager;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpInterceptHandler;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.FavoritesComparator;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to pushEventEx for both events, which is how onEventRunEnd sees
 * each upload finish.
 */
public class OfflineManager implements UserReleaseListener,EventManager.OnEventListener,HttpInterceptHandler,HttpResultHandler,
		ActivityCreateListener{
	
	/**
	 * Upload events carry the params {funId, dataId}, and download events carry {url, class,
	 * isFull}; the constructor registers one runner for each code.
	 */
	static final String Event_DownloadOfflineData = "DownloadOfflineData";
	static final String Event_UploadOfflineData = "UploadOfflineData";
	
	public static final String Event_Notify_OfflineUploadDataStatusChanged = "offlinedata_statuschanged";
	public static final String Event_Notify_OfflineUploadDataRemoved = "offlinedata_removed";
	public static final String Event_Notify_OfflineUploadDataUpdated = "offlinedata_updated";
	
	/**
	 * Created eagerly, so both runners are registered once, when the class is first used.
	 */
	private static OfflineManager sInstance = new OfflineManager();
	
	public static String Extra_CanUpload = "can_upload";
	public static String Extra_ListReloadWhenAdd = "list_reload_when_add";
	
	private HashMap<String,DownloadFileHanlder> mMapClassNameToDownloadFileHandler = 
			new HashMap<String, OfflineManager.DownloadFileHanlder>();
	private HashMap<String,OfflineDataDownloadUIProvider> mMapUrlToOfflineDataDownloadUIProvider = 
			new HashMap<String, OfflineDataDownloadUIProvider>();
	private HashMap<String,OfflineUploadDataProvider> mMapFunIdToUploadDataProvider = 
			new HashMap<String, OfflineUploadDataProvider>();
	private HashMap<String,String> mMapFunIdToUploadUrl = new HashMap<String, String>();
	private HashMap<String, OfflineHttpProvider> mMapEventCodeToHttpProvider = new HashMap<String, OfflineHttpProvider>();
	private OfflineUploadDataProvider mDefaultProvider = new OfflineUploadDataProvider();
	
	/**
	 * Failed record ids grouped by function id; an entry is removed once no upload for that
	 * function is still running.
	 */
	private HashMap<String, List<String>> mUploadOfflineFailFunIds = new HashMap<String, List<String>>();
	/**
	 * Set by any failed upload and reset when every upload event has ended; while it is set, the
	 * success dialog is not shown.
	 */
	private boolean mHasUploadOfflineFail;
	
	public static OfflineManager getInstance(){
		return sInstance;
	}
	
	private OfflineManager(){
		AndroidEventManager.getInstance().registerEventRunner(Event_DownloadOfflineData, new DownloadOfflineDataRunner());
		AndroidEventManager.getInstance().registerEventRunner(Event_UploadOfflineData, new UploadOfflineDataRunner());
	}
	
	@Override
	public void onUserRelease(String oldUserId) {
		// Cancels transfers still running for the previous user, so they don't keep writing that
		// user's data.
		AndroidEventManager.getInstance().cancelRunningEvent(Event_DownloadOfflineData);
		AndroidEventManager.getInstance().cancelRunningEvent(Event_UploadOfflineData);
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		// Plugins are added only when the activity is in offline mode; ListItemActivity is checked
		// first, so an activity that is both gets only the list plugin.
		if(WUtils.isOfflineMode(activity)){
			activity.registerPlugin(new OfflineEventParamInterceptActivityPlugin());
			if(activity instanceof ListItemActivity){
				activity.registerPlugin(new OfflineListItemActivityPlugin());
			}else if(activity instanceof FillActivity){
				activity.registerPlugin(new OfflineFillActivityPlugin());
			}
		}
	}
	
	@Override
	public JSONObject onInterceptHandleHttp(XHttpRunner runner,Event evt, String url, RequestParams params) throws Exception {
		// Returns null when the event is not flagged offline or when no provider is registered for
		// its code; otherwise the provider builds the reply from the parent function id and the
		// request.
		OfflineEventParam offlineEventParam = checkOfflineRequest(evt);
		if(offlineEventParam != null){
			OfflineHttpProvider provider = getOfflineHttpProvider(evt.getStringCode());
			if(provider != null){
				return provider.onHandleEvent(offlineEventParam.mParentFunId, evt, url, params);
			}
		}
		return null;
	}
	
	@Override
	public void onHandleHttpResult(Event event, String url, RequestParams params, String strResult,  JSONObject jsonResult) {
		// Results are stored only for codes whose provider is an HttpCacheDataOfflineHttpProvider,
		// under the same key that buildHttpCacheDataId gives for this URL and params.
		OfflineHttpProvider provider = getOfflineHttpProvider(event.getStringCode());
		if(provider != null && (provider instanceof HttpCacheDataOfflineHttpProvider)){
			XDB.getInstance().updateOrInsert(new HttpCacheData(buildHttpCacheDataId(url, params),strResult), true);
		}
	}
	
	public boolean isOfflineRequest(Event evt){
		return checkOfflineRequest(evt) != null;
	}
	
	protected OfflineEventParam checkOfflineRequest(Event evt){
		OfflineEventParam offlineEventParam = evt.findParam(OfflineEventParam.class);
		if(offlineEventParam == null || !offlineEventParam.mIsOffline){
			return null;
		}
		return offlineEventParam;
	}
	
	/**
	 * The key is the sub-URL, then "-value" for each remaining param in ascending key order, with
	 * empty values skipped. Example: {type:"a", page:"2", keyword:"", user:"u1"} drops user, sorts
	 * to keyword, page, type, skips the empty keyword and gives subUrl + "-2-a".
	 */
	public static String buildHttpCacheDataId(String url,RequestParams params){
		Set<String> keySet = params.getParams().keySet();
		removeCommonParams(keySet);
		List<String> keyList = new ArrayList<String>(keySet);
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		StringBuffer sBuff = new StringBuffer(WUtils.getSubUrl(url));
		for(String key : keyList){
			String strValue = params.get(key);
			if(!TextUtils.isEmpty(strValue)){
				sBuff.append("-").append(strValue);
			}
		}
		return sBuff.toString();
	}
	
	/**
	 * Removes the device, version, signing, user and screen keys from the given set in place
	 * through its iterator, so they never affect the cache key.
	 */
	protected static void removeCommonParams(Set<String> keySet){
		Iterator<String> iterator = keySet.iterator();
		List<String> exceptParams = new ArrayList<String>();
		exceptParams.add("device");
		exceptParams.add("ver");
		exceptParams.add("deviceuuid");
		exceptParams.add("timesign");
		exceptParams.add("user");
		exceptParams.add("width");
		exceptParams.add("height");
		exceptParams.add("dpi");
		exceptParams.add("sign");
		exceptParams.add("com_id");
		while(iterator.hasNext()){
			String key = iterator.next();
			if(exceptParams.contains(key)){
				iterator.remove();
			}
		}
	}
	
	/**
	 * Handlers are stored by class name, and a later registration for the same class replaces the
	 * earlier one.
	 */
	public void registerDownloadFileHandler(Class<?> clazz,DownloadFileHanlder h){
		mMapClassNameToDownloadFileHandler.put(clazz.getName(),h);
	}
	
	public void registerOfflineDataDownloadUIProvider(String strUrl,OfflineDataDownloadUIProvider provider){
		mMapUrlToOfflineDataDownloadUIProvider.put(strUrl, provider);
	}
	
	Set<Map.Entry<String, OfflineDataDownloadUIProvider>> getOfflineDataDownloadUIProviders(){
		return mMapUrlToOfflineDataDownloadUIProvider.entrySet();
	}
	
	OfflineDataDownloadUIProvider getOfflineDataDownloadUIProvider(String strUrl){
		return mMapUrlToOfflineDataDownloadUIProvider.get(strUrl);
	}
	
	/**
	 * With no registered handler, a new base DownloadFileHanlder is returned on each call; it
	 * reads and deletes every XDB row of the class and accepts any downloaded file.
	 */
	public DownloadFileHanlder getDownloadFileHandler(Class<?> clazz){
		DownloadFileHanlder handler = mMapClassNameToDownloadFileHandler.get(clazz.getName());
		if(handler == null){
			handler = new DownloadFileHanlder();
		}
		return handler;
	}
	
	/**
	 * funid
	 */
	public void registerUploadDataProvider(String funid,OfflineUploadDataProvider provider){
		mMapFunIdToUploadDataProvider.put(funid, provider);
	}
	
	/**
	 * Functions without their own provider share the single default instance.
	 */
	public OfflineUploadDataProvider getUploadDataProvider(String funid){
		OfflineUploadDataProvider provider = mMapFunIdToUploadDataProvider.get(funid);
		if(provider == null){
			provider = mDefaultProvider;
		}
		return provider;
	}
	
	public void registerOfflineHttpProvider(int code,OfflineHttpProvider provider){
		registerOfflineHttpProvider(String.valueOf(code), provider);
	}
	
	public void registerOfflineHttpProvider(String code,OfflineHttpProvider provider){
		mMapEventCodeToHttpProvider.put(code,provider);
	}
	
	public OfflineHttpProvider getOfflineHttpProvider(String code){
		return mMapEventCodeToHttpProvider.get(code);
	}
	
	/**
	 * fun id
	 */
	public void registerUploadUrl(String funid,String url){
		mMapFunIdToUploadUrl.put(funid, url);
	}
	
	String getUploadUrl(String funid){
		return mMapFunIdToUploadUrl.get(funid);
	}
	
	/**
	 * A function counts as offline only when an upload URL is registered for it; ids are ordered
	 * by FavoritesComparator.
	 */
	public Collection<String> getOfflineFunIds(){
		ArrayList<String> funids = new ArrayList<String>(mMapFunIdToUploadUrl.keySet());
		Collections.sort(funids, new FavoritesComparator());
		return funids;
	}
	
	/**
	 * Queues every saved record with notify off, then sends one status-changed notification for
	 * the whole batch.
	 */
	public void requestUploadData(String funid){
		HashMap<String, OfflineUploadData> map = readOfflineUploadDatas(funid);
		for(OfflineUploadData data : map.values()){
			requestUploadData(funid, data.getId(),false);
		}
		AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataStatusChanged);
	}
	
	public void requestUploadData(String funid,String dataId){
		requestUploadData(funid, dataId, true);
	}
	
	/**
	 * Skips a record whose {funid, dataId} upload is already running, so a repeated request does
	 * not push a second event or notification.
	 */
	public void requestUploadData(String funid,String dataId,boolean notify){
		if(!isDataUploading(funid, dataId)){
			AndroidEventManager.getInstance().pushEventEx(Event_UploadOfflineData,this,new Object[]{funid,dataId});
			if(notify){
				AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataStatusChanged);
			}
		}
	}
	
	public boolean isDataUploading(String funid,String dataId){
		return AndroidEventManager.getInstance().isEventRunning(Event_UploadOfflineData, new Object[]{funid,dataId});
	}
	
	public void requestDownload(String strUrl,Class<?> clazz){
		requestDownload(strUrl, clazz, false);
	}
	
	public void requestDownload(String strUrl,Class<?> clazz,boolean isFull){
		AndroidEventManager.getInstance().pushEventEx(Event_DownloadOfflineData,this,new Object[]{strUrl,clazz,isFull});
	}
	
	public boolean isDownloading(String strUrl){
		return AndroidEventManager.getInstance().hasEventRunning(Event_DownloadOfflineData, new Object[]{strUrl});
	}
	
	/**
	 * Sets update_time and data_ver to "0" but keeps servertime, so the next download starts from
	 * scratch while isOfflineDataDownloaded stays true. When the stored info is empty or not JSON,
	 * parsing throws and nothing is changed.
	 */
	public void clearDownloadIncrementInfo(String strUrl){
		String increment_info = getIncrementInfo(strUrl);
		try {
			JSONObject jsonIncrementInfo = new JSONObject(increment_info);
			jsonIncrementInfo.put("update_time", "0");
			jsonIncrementInfo.put("data_ver", "0");
			setIncrementInfo(strUrl, jsonIncrementInfo.toString());
		} catch (Exception e) {
		}
	}
	
	/**
	 * True once a stored reply holds a nonzero "servertime".
	 */
	public boolean isOfflineDataDownloaded(String strUrl){
		return getDownloadDataTime(strUrl) != 0;
	}

	public long getDownloadDataTime(String strUrl){
		// For this one URL, the stored info is wiped a single time; DBVersion code
		// "offline_goods_record_time" is then set to 1, so later calls skip this branch.
		if("/offline/downclientorder".equals(strUrl)){
			if(DBVersion.readVersionCode("offline_goods_record_time") < 1){
				setIncrementInfo(strUrl, "");
				DBVersion.saveVersionCode("offline_goods_record_time", 1);
			}
		}
		String increment_info = getIncrementInfo(strUrl);
		// Missing info, info that is not JSON or a missing servertime all give 0.
		try {
			JSONObject jsonIncrementInfo = new JSONObject(increment_info);
			return jsonIncrementInfo.getLong("servertime");
		} catch (Exception e) {
			return 0;
		}
	}

	public long getUpdateDataTime(String strUrl){
		String increment_info = getIncrementInfo(strUrl);
		try {
			JSONObject jsonIncrementInfo = new JSONObject(increment_info);
			return jsonIncrementInfo.getLong("update_time");
		} catch (Exception e) {
			return 0;
		}
	}

	public String generatePhotoCachePath(String funId){
		// A random UUID name under offline/<funId> on the external path keeps cached photos from
		// colliding.
		return getOfflineUploadCacheFolder(funId) + File.separator + UUID.randomUUID().toString() + ".jpg"; 
	}
	
	public String getOfflineUploadCacheFolder(String funId){
		return SystemUtils.getExternalPath(XApplication.getApplication()) + File.separator + "offline" + File.separator + funId;
	}
	
	public void saveUploadData(String funId,HashMap<String, String> values,Object obj){
		// Saves nothing when funId is empty. The provider's onSave returns the stored record, and
		// a null return sends no update notification.
		if(TextUtils.isEmpty(funId)){
			return;
		}
		OfflineUploadData uploadData = getUploadDataProvider(funId).onSave(getUploadTableName(funId), funId, values,obj);
		if(uploadData != null){
			// The notification carries the saved record and the "id" entry from values.
			AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataUpdated,uploadData,values.get("id"));
		}
	}
	
	public int readUploadDataCount(String funId){
		return XDB.getInstance().readCount(getUploadTableName(funId), true);
	}
	
	public OfflineUploadData readOfflineUploadData(String funId,String id){
		return (OfflineUploadData)XDB.getInstance().readById(getUploadTableName(funId), id, true);
	}

	public void deleteUploadData(String funId,String id,Object obj){
		getUploadDataProvider(funId).onDelete(getUploadTableName(funId), funId, id,obj);
	}
	
	public <T> List<T> readUploadDatas(String funId,Class<T> clazz,HashMap<String, String> values,HashMap<String,OfflineUploadData> map){
		return getUploadDataProvider(funId).onReadAll(funId,clazz,values,map);
	}
	
	HashMap<String,OfflineUploadData> readOfflineUploadDatas(String funId){
		return XDB.getInstance().readAllToMap(getUploadTableName(funId), true);
	}
	
	public <T> T uploadDataToItem(String funId,OfflineUploadData data,Class<T> clazz){
		return getUploadDataProvider(funId).uploadDataToItem(data, clazz);
	}

	/**
	 * Every saved-record read, write and delete, including the upload runner's, uses this
	 * "offline"+funId table.
	 */
	protected static String getUploadTableName(String funId){
		return "offline" + funId;
	}
	
	public <T> List<T> readDatas(Class<T> clazz,RequestParams params){
		// A null params is replaced by an empty one, so handlers always get an object.
		if(params == null){
			params = new RequestParams();
		}
		return getDownloadFileHandler(clazz).readDatas(clazz,params);
	}

	/**
	 * A record counts as uploaded when an UploadedRecord row with its id exists.
	 */
	public boolean isRecordUploaded(String id){
		return XDB.getInstance().readById(id, UploadedRecord.class, true) != null;
	}
	
	public void recordUploaded(String id){
		XDB.getInstance().updateOrInsert(new UploadedRecord(id), true);
	}

	public void clearRecordUploaded(){
		XDB.getInstance().deleteAll(UploadedRecord.class, true);
	}

	private void setIncrementInfo(String strUrl,String increment_info){
		UserSharedPreferenceDefine.setStringValue(strUrl, increment_info);
	}

	private String getIncrementInfo(String strUrl){
		return UserSharedPreferenceDefine.getStringValue(strUrl, "");
	}
	
	private static class DownloadOfflineDataRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event evt) throws Exception {
			// The URL is read by position, while the class and the full flag are found by their
			// types.
			String apiUrl = (String)evt.getParamAtIndex(0);
			Class<?> clazz = evt.findParam(Class.class);
			boolean isFull = WUtils.getBooleanValue(evt.findParam(Boolean.class));
			// A full download deletes local rows and the incremental info first, so the request
			// below sends last_time "0" and data_ver "0".
			if(isFull){
				OfflineManager.getInstance().getDownloadFileHandler(clazz).deleteAll(clazz);
				OfflineManager.getInstance().setIncrementInfo(apiUrl, "");
			}
			
			RequestParams params = new RequestParams();
			JSONObject jsonIncrementInfo = WUtils.safeToJsonObject(OfflineManager.getInstance().getIncrementInfo(apiUrl));
			// Missing or empty stored values are sent as "0".
			String update_time = jsonIncrementInfo.has("update_time") ? jsonIncrementInfo.getString("update_time") : "0";
			String data_ver = jsonIncrementInfo.has("data_ver") ? jsonIncrementInfo.getString("data_ver") : "0";
			params.add("last_time", TextUtils.isEmpty(update_time) ? "0" : update_time);
			params.add("data_ver", TextUtils.isEmpty(data_ver) ? "0" : data_ver);
			params.add("is_full", WUtils.booleanToHttpValue(isFull, false));
			DownloadFileHanlder handler = OfflineManager.getInstance().getDownloadFileHandler(clazz);
			// Lets the class's handler add or change params before the post.
			handler.interceptRequestParams(params);
			
			JSONObject jsonResult = doPost(evt, apiUrl, params);
			// When the server's reply sets is_relaod, the local rows for the class are deleted
			// before the new file is applied.
			if(jsonResult.has("is_relaod") && jsonResult.getBoolean("is_relaod")){
				handler.deleteAll(clazz);
			}
			String strDownloadUrl = jsonResult.getString("url");
			// An empty "url" means there is nothing new: the event succeeds and the stored info
			// stays as it was.
			if(!TextUtils.isEmpty(strDownloadUrl)){
				String localId = IMKernel.getLocalUser();
				if(!TextUtils.isEmpty(localId)){
					// The file goes under offlineData/<local user>/<SHA1 of the URL>, so the same
					// URL always maps to the same path; the download happens only when a local
					// user is set.
					String localPath = SystemUtils.getExternalPath(XApplication.getApplication()) + File.separator + "offlineData"
										+ File.separator + localId 
										+ File.separator + Encrypter.encryptBySHA1(strDownloadUrl);
					// The download runs inline as a nested event, with cancel and progress
					// delegates built from this event.
					Event eventResult = AndroidEventManager.getInstance().runEventEx(EventCode.HTTP_Download,
							new EventDelegateCanceller(evt), new EventProgressDelegate(evt),
							new Object[]{strDownloadUrl, localPath});
					if(eventResult.isSuccess()){
						evt.setSuccess(handler.onHandleDownloadFile(localPath, clazz));
						if(evt.isSuccess()){
							// The whole server reply replaces the stored info only after the
							// handler succeeds; a failed parse keeps the old last_time for the
							// next attempt.
							OfflineManager.getInstance().setIncrementInfo(apiUrl, jsonResult.toString());
						}
					}
				}
			}else{
				evt.setSuccess(true);
			}
		}
	}
	
	private static class UploadOfflineDataRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String funId = (String)event.getParamAtIndex(0);
			String id = (String)event.getParamAtIndex(1);
			
			String tableName = getUploadTableName(funId);
			// The record is added as a return param, so onEventRunEnd can include it in the status
			// notification.
			OfflineUploadData uploadData = (OfflineUploadData)XDB.getInstance().readById(tableName, id, true);
			event.addReturnParam(uploadData);
			try{
				// The provider may prepare the record first, and a true return saves the changed
				// record. Any exception is rethrown so the event fails; one with the message
				// "upload fail" first stores a file-upload error on the record.
				if(OfflineManager.getInstance().getUploadDataProvider(funId)
						.onInterceptUpload(tableName, event, uploadData)){
					XDB.getInstance().updateOrInsert(tableName, uploadData);
				}
			}catch(Exception e){
				if("upload fail".equals(e.getMessage())){
					uploadData.mUploadError = WUtils.getString(R.string.toast_upload_file_fail);
					XDB.getInstance().updateOrInsert(tableName, uploadData);
				}
				throw e;
			}
			// The post body is the record's stored HTTP values minus id, the picture field and
			// ext_field, plus is_offline=1.
			RequestParams params = new RequestParams(uploadData.mHttpValues);
			params.remove("id");
			params.remove(OfflineUploadData.KEY_PicHttpName);
			params.remove("ext_field");
			params.add("is_offline", "1");
			
			String uploadUrl = OfflineManager.getInstance().getUploadDataProvider(funId).getUploadUrl(funId, uploadData);
			// The record is posted only when the provider returns a nonempty URL.
			if(!TextUtils.isEmpty(uploadUrl)){
				try{
					doPost(event, uploadUrl, params);
					// Success is set before onUploadSuccess; onEventRunEnd then deletes the saved
					// record.
					event.setSuccess(true);
					OfflineManager.getInstance().getUploadDataProvider(funId).onUploadSuccess(funId, id, uploadData);
				}catch(XHttpException e){
					// The exception message and the server's "msg" are kept as the error and
					// sub-error; they are written to the table unless onUploadFail returns true.
					JSONObject jsonError = e.getJSONObjectWrapper().getJSONObject();
					String subError = jsonError.optString("msg");
					uploadData.mUploadError = e.getMessage();
					uploadData.mUploadSubError = subError;
					if(!OfflineManager.getInstance().getUploadDataProvider(funId).onUploadFail(funId, id, uploadData, e)){
						XDB.getInstance().updateOrInsert(getUploadTableName(funId), uploadData);
					}
					throw e;
				}catch(StringIdException e){
					// Only the server-error string id is written to the record; every other
					// StringIdException is rethrown with the record left untouched.
					if(e.getStringId() == R.string.toast_server_error){
						uploadData.mUploadError = e.getMessage();
						XDB.getInstance().updateOrInsert(getUploadTableName(funId), uploadData);
					}
					throw e;
				}
			}
		}
	}
	
	/**
	 * The default handler accepts any file, reads and deletes every row of the class, and leaves
	 * request params unchanged.
	 */
	public static class DownloadFileHanlder{
		
		public boolean onHandleDownloadFile(String strOfflineCacheFile,Class<?> clazz) throws Exception{
			return true;
		}
		
		public <T> List<T> readDatas(Class<T> clazz, RequestParams params) {
			return XDB.getInstance().readAll(clazz, true);
		}
		
		public <T> void deleteAll(Class<T> clazz){
			XDB.getInstance().deleteAll(clazz, true);
		}
		
		public void interceptRequestParams(RequestParams params){};
		
		/**
		 * The row's is_delete flag decides between deleting o's id from the class's table and
		 * upserting o.
		 */
		protected void deleteOrInsert(IDObject o,JSONObject jsonObject,Class<?> clazz) throws JSONException{
			if(is_delete(jsonObject)){
				XDB.getInstance().delete(o.getId(), clazz, true);
			}else{
				XDB.getInstance().updateOrInsert(o, true);
			}
		}
		
		protected boolean is_delete(JSONObject jsonObject) throws JSONException{
			String strIsDelete = WUtils.safeGetString(jsonObject, "is_delete");
			// Only "1" or "true" mean delete; any other value keeps the row.
			return "1".equals(strIsDelete) || "true".equals(strIsDelete);
		}
	}
	
	/**
	 * Holds only an id; its presence in XDB is the uploaded mark.
	 */
	private static class UploadedRecord extends IDObject{

		private static final long serialVersionUID = 1L;

		public UploadedRecord(String id) {
			super(id);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only upload events are handled; download endings pass through with no effect.
		if(event.isEventCode(Event_UploadOfflineData)){
			final String funId = (String)event.getParamAtIndex(0);
			String id = (String)event.getParamAtIndex(1);
			if(event.isSuccess()){
				// A successful upload removes the saved record through the provider's onDelete,
				// with a null obj.
				deleteUploadData(funId, id,null);
			}else{
				// The failure list for the function is created on its first failure.
				List<String> funidFails = mUploadOfflineFailFunIds.get(funId);
				if(funidFails == null){
					funidFails = new ArrayList<String>();
					mUploadOfflineFailFunIds.put(funId, funidFails);
				}
				boolean has = false;
				// for fun "12" the server's msg is a JSON object keyed by the failed ids
				if("12".equals(funId)){
					Exception e = event.getFailException();
					if(e != null && (e instanceof XHttpException)){
						String strMsgs = ((XHttpException) e).getJSONObjectWrapper().getJSONObject().optString("msg");
						if(!TextUtils.isEmpty(strMsgs)){
							JSONObject json = WUtils.safeToJsonObject(strMsgs);
							if(json.length() > 0){
								has = true;
								@SuppressWarnings("rawtypes")
								Iterator it = json.keys();
								while(it.hasNext()){
									String strKey = (String)it.next();
									if(!funidFails.contains(strKey)){
										funidFails.add(strKey);
									}
								}
							}
						}
					}
				}
				// Otherwise the record's own id is counted once. Example: a "12" failure whose msg
				// is {"a":…,"b":…} adds a and b but not id, while an empty msg adds id.
				if(!has && !funidFails.contains(id)){
					funidFails.add(id);
				}
				mHasUploadOfflineFail = true;
			}
			// Failed uploads notify listeners with the record, so a list can show its error.
			if(!event.isSuccess())
				AndroidEventManager.getInstance().runEvent(Event_Notify_OfflineUploadDataStatusChanged
						,event.findReturnParam(OfflineUploadData.class));
			
			// When no upload for this function is still running, its failure list is removed. A
			// nonempty list shows a dialog with the count, and confirming opens that function's
			// screen.
			if(!AndroidEventManager.getInstance().hasEventRunning(Event_UploadOfflineData, new Object[]{funId})){
				List<String> funidFails = mUploadOfflineFailFunIds.remove(funId);
				int funidFailsSize = funidFails == null ? 0 : funidFails.size();
				if(funidFailsSize > 0){
					final Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
					if(activity != null && activity instanceof BaseActivity){
						((BaseActivity)activity).showYesNoDialog(R.string.ok, 0,
								XApplication.getApplication().getString(R.string.offline_upload_fail,funidFailsSize),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FunUtils.launchFunctionActivity(activity, WQApplication.getFunctionInfo(funId),true);
							}
						});
					}
				}
			}
			// When no upload event of any function remains, the success dialog appears only if
			// nothing failed; otherwise the flag is reset, so the next batch starts clean.
			if(!AndroidEventManager.getInstance().hasEventRunning(Event_UploadOfflineData)){
				if(mHasUploadOfflineFail){
					mHasUploadOfflineFail = false;
				}else{
					Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
					if(activity != null && activity instanceof BaseActivity){
						((BaseActivity)activity).showYesNoDialog(R.string.ok, 0,
								R.string.offline_upload_success,null);
					}
				}
			}
		}
	}
}
