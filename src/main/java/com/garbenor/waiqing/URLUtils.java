/*
 * Keeps a registry of selectable server base addresses, each with a display name and optionally a
 * handler that is told when that address becomes or stops being the active server. It also holds
 * the path constants that callers append to the active base. A static block registers four entries
 * that share one NormalServerHandler, and each address is rewritten by toLocal so that its scheme,
 * host and port come from a system property. The selected index is stored in shared preferences.
 * initServer installs the handler for the current server, switchServer and selectServer change
 * which server is current, and getCompleteUrl joins the current base with a path. All state lives
 * in static fields shared by every caller.
 */
package com.garbenor.waiqing;

import com.garbenor.core.NameObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class URLUtils {
	
	/**
	 * Callback pair tied to one base address: onServerInstalled receives that address when it
	 * becomes active, and onServerUnInstalled runs when selectServer makes another server active
	 * in its place.
	 */
	public static interface ServerChangeHandler{
		public void onServerInstalled(String httpPrefix);
		public void onServerUnInstalled();
	}

	/**
	 * Handler most recently installed by initServer or selectServer; selectServer uninstalls it
	 * before installing the next one.
	 */
	static ServerChangeHandler lastServerHandler;
	/**
	 * A separate list, filled only by addXZServer and returned by getsXZServer; no other method
	 * here reads it.
	 */
	static List<NameObject> sXZServer = new ArrayList<NameObject>();
	/**
	 * Ordered registry of base addresses (held as the NameObject id) with their display names. An
	 * index into this list is the server type saved in preferences, so inserting or removing an
	 * entry shifts which server a stored type refers to.
	 */
	static List<NameObject> serverUrls = new ArrayList<NameObject>();
	/**
	 * Maps a base address to its handler. Keys must equal the NameObject ids exactly, because
	 * initServer and selectServer look handlers up by that string.
	 */
	static HashMap<String, ServerChangeHandler> mapPrefixToHandler = new HashMap<String, URLUtils.ServerChangeHandler>();
	static{
		// One handler instance serves all four built-in entries, so whichever entry is chosen, the
		// same object receives the install and uninstall calls.
		final NormalServerHandler handler = new NormalServerHandler();
		
		// Registration order fixes the server types: this entry is type 0 and the last one is type
		// 3. toLocal runs here, during class initialization, so the system property must be set
		// before this class is first used; later changes to the property do not affect these
		// entries.
		addServer(toLocal("http://xz.appserver.example/xz"), "正式服务器", handler);
		addServer(toLocal("http://test.appserver.example/xz"), "测试服务器", handler);
		addServer(toLocal("http://demo.appserver.example/xz"), "升级服务器", handler);
		addServer(toLocal("http://dev.appserver.example/xz"), "开发服务器", handler);
	}

	/**
	 * The one setting every server address the field-work code names goes through: the system
	 * property "garbenor.server" (scheme, host and port; this machine's stand-in server by
	 * default) takes the place of the address's own scheme, host and port; the path stays.
	 */
	public static final String SERVER_SETTING = "garbenor.server";

	public static String toLocal(String url) {
		String server = System.getProperty(SERVER_SETTING, "http://127.0.0.1:18080");
		int start = url.indexOf("://");
		int path = url.indexOf('/', start < 0 ? 0 : start + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
	
	/**
	 * In debug builds the type stored in preferences picks the base; in other builds entry 0 is
	 * always used, whatever is stored. If no handler is mapped to the chosen base, nothing is
	 * installed and lastServerHandler keeps its previous value.
	 */
	public static void initServer(){
		String url = null;
		if(SystemUtils.isDebug()){
			int type = getServerType();
			url = getHttpPerfix(type);
		}else{
			// Throws when the registry is empty.
			url = serverUrls.get(0).getId();
		}
		ServerChangeHandler handler = mapPrefixToHandler.get(url);
		if(handler != null){
			lastServerHandler = handler;
			handler.onServerInstalled(url);
		}
	}
	/**
	 * Moves to the next entry and wraps to 0 past the end: with four servers, type 3 becomes 0. A
	 * stored type that is already out of range also wraps to 0. A toast then shows the new entry's
	 * name.
	 */
	public static void switchServer(){
		int type = getServerType();
		int size = serverUrls.size();
		++type;
		if(type >= size){
			type = 0 ;
		}
		selectServer(type);
		
		NameObject no = serverUrls.get(type);
		ToastManager.getInstance(XApplication.getApplication()).show("已切换到"+no.getName());
	}
	
	/**
	 * Writes the preference first, then uninstalls the previous handler and installs the one
	 * mapped to the new base. server_type must be a valid index, or get throws after the
	 * preference has already been written.
	 */
	public static void selectServer(int server_type){
		SharedPreferenceDefine.setIntValue(WQSharedPreferenceDefine.KEY_ServerType, server_type);
		NameObject no = serverUrls.get(server_type);
        if(lastServerHandler != null){
        	lastServerHandler.onServerUnInstalled();
        }
        // If the new base has no handler, this becomes null, and the next switch has nothing to
        // uninstall.
        lastServerHandler = mapPrefixToHandler.get(no.getId());
        if(lastServerHandler != null){
        	lastServerHandler.onServerInstalled(no.getId());
        }
	}
	
	/**
	 * Defaults to 0, the first registered entry.
	 */
	public static int getServerType(){
		return SharedPreferenceDefine.getIntValue(WQSharedPreferenceDefine.KEY_ServerType, 0);
	}
	
	/**
	 * Inserts at index and shifts later entries up by one, which changes what stored types at or
	 * after that index refer to. The list accepts a duplicate url, while the map keeps only the
	 * last handler given for it.
	 */
	public static void addServer(String url,String name,ServerChangeHandler handler,int index){
		serverUrls.add(index, new NameObject(url, name));
		if(handler != null){
			mapPrefixToHandler.put(url, handler);
		}
	}
	
	/**
	 * Appends to the end. A null handler leaves any earlier mapping for the same url in place.
	 */
	public static void addServer(String url,String name,ServerChangeHandler handler){
		serverUrls.add(new NameObject(url, name));
		if(handler != null){
			mapPrefixToHandler.put(url, handler);
		}
	}
	
	/**
	 * Relies on NameObject equality against an object built from the url alone. The map entry is
	 * dropped only when a list entry was actually removed.
	 */
	public static void removeServer(String url){
		if(serverUrls.remove(new NameObject(url))){
			mapPrefixToHandler.remove(url);
		}
	}
	
	/**
	 * Leaves lastServerHandler and the stored type untouched, so calls that read entry 0 throw
	 * until servers are added again.
	 */
	public static void clearServer(){
		serverUrls.clear();
		mapPrefixToHandler.clear();
	}
	
	/**
	 * Takes the entry at server_type through WUtils.getItem; when that returns null, the first
	 * entry's base is returned instead.
	 */
	public static String getHttpPerfix(int server_type){
        final NameObject no = WUtils.getItem(server_type, serverUrls);
        if(no == null){
        	return serverUrls.get(0).getId();
        }
        return no.getId();
    }
	
	/**
	 * Plain concatenation. The built-in bases end in "/xz" with no trailing slash and the paths
	 * below start with '/', so adding Login gives a base followed by "/xz/index/login".
	 */
	public static String getCompleteUrl(String url){
		return getHttpPerfix(getServerType()) + url;
	}
	
	public static void addXZServer(String url,String name){
		sXZServer.add(new NameObject(url, name));
	}
	
	public static List<NameObject> getsXZServer(){
		return sXZServer;
	}
	
	/**
	 * Paths relative to the active base, used with getCompleteUrl. The fields in this group are
	 * not final, so they can be reassigned at run time, unlike the group that starts at
	 * ApplyFeesAdd.
	 */
	public static String GetServer = "/special/getapi";
	public static String CheckUpdate = "/update/update";
	public static String Login = "/index/login";
	public static String UploadFile = "/upfile_server/core/upfile/index";
	public static String UploadFile2 = "/api/upfile_server/core/upfile/index";
	public static String Leader = "/index/leader";
	public static String UserDetail = "/basic_server/basic/user/detail";
	public static String Org = "/message/branch";
	public static String OrgSearch = "/message/searchpeople";
	public static String AddAddressBooks = "/message/colleagueadd";
	public static String DeleteAddressBooks = "/message/colleaguedel";
	public static String InternalAddressBooks = "/message/colleaguelist";
	public static String SettingModifyAvatar = "/setting/avatar";
	public static String SettingModifyPsk = "/setting/pwd";
	public static String Setting = "/setting/push";
	public static String Auth = "/index/auth";
	public static String GetCustomFields = "/index/field";
	public static String GetTempletList = "/templet/base/list";
	public static String ManageReportSetList = "/chart/manage/get";
	public static String ManageReportSet = "/chart/manage/save";
	public static String ManageReport = "/manage/home";
	public static String LocusSendLocateRequst = "/Locus/Location";
	public static String LocusGetLocateResult = "/Locus/LocationStatus";
	public static String LocusOffDutySummary = "/Locus/OffdutySummary";
	public static String LocusOffDutyDetail = "/Locus/OffdutyDet";
	public static String LocusOrg = "/Locus/Branch";
	public static String LocusTrack = "/location_server/loc/track/get";
	public static String LocusTrackAnalysis = "/loc/Locus/LocationAnalyse";
	public static String LocusHistory = "/locus/history";
	public static String LocusUserOffDutyDetail = "/loc/Locus/HistoryOffdutyDet";
	public static String LocusOffDutyList= "/loc/locus/offdutynotification";
	public static String LocusOffDutyClear = "/loc/locus/clearoffdutynotice";
	public static String LocusPowerList = "/loc/Locus/Powerlist";
	public static String LocusGetFence = "/loc/Locus/GetFence";
	public static String LocusBusinessList = "/loc/Locus/BusinessList";
	public static String CreateGroup = "/basic_server/im/group/create";	
	public static String AddGroupMember = "/basic_server/im/group/invite";
	public static String SetAvoidDisturb = "/common/BaseData/SetAvoidDisturb";
	public static String GetAvoidDisturbList = "/common/BaseData/GetAvoidDisturbList";
	public static String GetSafetyPackages = "/common/enter/safetypackage";
	public static String GetSafetyConfig = "/common/enter/safetyconfig";
	public static String WebLogin = "/web/manage/login";
	public static String GetWeatherInfo = "/common/baseData/weather";
	public static String GetWeatherWeb = "/common/baseData/weatherWeb";
	public static String GetFunctionIntro = "/special/web";
	
	public static final String ApplyFeesAdd = "/cost/add";
	public static final String ApplyFeesApprove = "/cost/approve";
	public static final String ApplyFeesDelete = "/cost/del";
	public static final String ApplyFeesDetail = "/cost/detail";
	public static final String ApplyFeesGetType = "/cost/gettype";
	public static final String ApplyFeesList = "/cost/list";
	public static final String ApplyFeesModify = "/cost/update";
	public static final String ApprovalSearch = "/approve/diyapprove/search";
	public static final String BusinessAnalyze = "/fun/analyze";
	public static final String CheckInRecord = "/attendance/month";
	public static final String CheckInRecordDayDetail = "/attendance/daydet";
	public static final String CheckInRecordExplain = "/attendance/explain";
	public static final String Daka = "/attendance/clockin";
	public static final String DakaDayDetail = "/attendance/day";
	public static final String DakaExceptionDay = "/attendance/exceptionday";
	public static final String DakaMonthSummary = "/attendance/monthstat";
	public static final String DakaUserMonthDetail = "/attendance/monthuser";
	public static final String DakaUserMonthRecord = "/attendance/monthusers";
	public static final String ExperienceCenter = "/fun/expenter";
	public static final String Feedback = "/QuestionFeedback/Sendmsg";
	public static final String FunIntro = "/fun/intro";
	public static final String GetChatRecord = "/message/gethistory";
	public static final String GetDakaInfo = "/attendance/timeparam";
	public static final String GetImInfo = "/basic_server/configuration/im/info";
	public static final String GetLanguagePack = "/index/getLanguagePack";
	public static final String GetPhotoSet = "/hold/photo/photoSet";
	public static final String GetVerifyCode = "/experience/code";
	public static final String Guidance = "/index/guidance";
	public static final String HasExperience = "/experience/hasenter";
	public static final String LeaveAdd = "/leave/add";
	public static final String LeaveApprove = "/leave/approve";
	public static final String LeaveDelete = "/leave/del";
	public static final String LeaveDetail = "/leave/detail";
	public static final String LeaveGetType = "/leave/gettype";
	public static final String LeaveList = "/leave/list";
	public static final String LeaveModify = "/leave/update";
	public static final String LocateAppBlackList = "/common/enter/iosblacklist";
	public static final String NoticeBulletin = "/message/noticelist";
	public static final String NoticeBulletinDetail = "/message/getnotice";
	public static final String OfflineClientDownload = "/offline/downclient";
	public static final String OfflineGoodsDownload = "/offline/downgoods";
	public static final String OfflineRecordDownload = "/offline/downclientorder";
	public static final String OfflineStoreDownload = "/offline/downpatrol";
	public static final String Opauth = "/index/opauth";
	public static final String PatrolUpload = "/offline/uppatrol";
	public static final String ReimbursementAdd = "/restitution/adds";
	public static final String ReimbursementApprove = "/restitution/approve";
	public static final String ReimbursementDelete = "/restitution/del";
	public static final String ReimbursementDetail = "/restitution/details";
	public static final String ReimbursementGetType = "/restitution/gettype";
	public static final String ReimbursementList = "/restitution/list";
	public static final String SaveDraft = "/visit/draft";
	public static final String SearchSubordinate = "/index/searchsubordinate";
	public static final String SecurityGuide = "/fun/security";
	public static final String SetFavs = "/common/baseData/favorites";
	public static final String SubmitVerifyCode = "/experience/login";
	public static final String Subordinate = "/index/subordinate";
	public static final String SycnChat = "/message/sync";
	public static final String TravelAdd = "/travel/add";
	public static final String TravelApprove = "/travel/approve";
	public static final String TravelDelete = "/travel/del";
	public static final String TravelDetail = "/travel/detail";
	public static final String TravelGetType = "/travel/gettype";
	public static final String TravelList = "/travel/list";
	public static final String TravelModify = "/travel/update";
	public static final String UploadFunTime = "/experience/funtime";
	public static final String UserDirectLeader = "/common/companyBiz/GetDirectLeader";
	
}
