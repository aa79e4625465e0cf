/*
 * Models an intercom group two ways: as a record parsed from JSON and kept in the group_list
 * table, and as the live state of the room being joined. After parsing, onJsonParseEnd rebuilds
 * the member list and the id map; setUsers replaces the members but keeps their cached location
 * data. While a LiveService runs the room, calls to startOnlineHeart and stopOnlineHear must
 * bracket the session. These two share a static counter, so only one group can be started at a
 * time. Online counts go back to the service through hasUserOnlive. The group also listens for the
 * group-info event it pushes itself and hands the returned Group to the service.
 */
package com.garbenor.duijiang.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.NameObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.db.XDB;
import com.garbenor.duijiang.DuijiangProxy;
import com.garbenor.duijiang.service.LiveService;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonImplementation(idJsonKey="id,intercom_id")
public class Group extends NameObject implements EventManager.OnEventListener{

	public static enum BroadCastType{
		empty,receive,send
	}
	
	private static final long serialVersionUID = 1L;
	
	@JsonAnnotation(jsonKey="usernumber_all,total_num")
	public int usernumber_all;
	public String type;
	@JsonAnnotation(jsonKey="name,intercom_name")
	public String name;
	@JsonAnnotation(jsonKey="room_id,intercom_id")
	public String room_id;
	@JsonAnnotation(jsonKey="allpowerful_uid,boss_uid,created_by_uid")
	public String allpowerful_uid;
	public String invited_type;
	/**
	 * Empty means the priority is not known yet; checkWhetherRequestSpeakPriority then requests
	 * group info.
	 */
	public String speak_priority = "";
	private ArrayList<PicUrlObjectWithLocation> users;
	/**
	 * Maps each user id to the same objects held in users; it is rebuilt whenever users is
	 * replaced.
	 */
	public transient HashMap<String, PicUrlObjectWithLocation> usersmap;
	public transient ArrayList<String> onlineuser;//在线用户
	/**
	 * Count reported to the LiveService; set to 1 when a session starts.
	 */
	private transient int usernumber_live;
	private transient boolean hasadjust = false;//是否已收到完整的在线用户列表
	public transient BroadCastType broadCastType = BroadCastType.empty;
	private transient LiveService liveservice;
	public long usetime;
	public long usefloattime;
	private int unreadnumber;
	/**
	 * Static across all groups. It counts started heartbeats and is kept at 0 or 1 by the checks
	 * in startOnlineHeart and stopOnlineHear.
	 */
	private static transient int startOnlineHeart;
	private boolean floatview = false;//是否为浮动窗口
	public String user_name_str = "";
	public transient String haled_type;
	public transient String change_type;
	public transient String notice;//群公告
	public transient boolean is_invited;//是否是别人邀请入群
	
	/**
	 * Leaves users and usersmap null until onJsonParseEnd or setUsers runs.
	 */
	public Group(String intercom_id) {
		super(intercom_id);
	}
	
	public Group(String id,String name){
		super(id,name);
		room_id = id;
		users = new ArrayList<PicUrlObjectWithLocation>();
		usersmap = new HashMap<String, PicUrlObjectWithLocation>();
	}
	
	/**
	 * Runs after JSON parsing. It falls back to room_id when no id key was present and copies the
	 * parsed name into the NameObject name. It rebuilds the members from both a users array and a
	 * list array, so a reply that carries both gets them joined.
	 */
	public void onJsonParseEnd(JSONObject json){
		if(TextUtils.isEmpty(getId())){
			setId(room_id);
		}
		if(!TextUtils.isEmpty(name)){
			setName(name);
		}
		users = new ArrayList<PicUrlObjectWithLocation>();
		usersmap= new HashMap<String, PicUrlObjectWithLocation>();
		parseUsers(json,"users");
		parseUsers(json, "list");
	}

	/**
	 * Entries that fail to build are skipped. A later entry with a duplicate id appears twice in
	 * users but replaces the earlier one in usersmap.
	 */
	protected void parseUsers(JSONObject json, String key) {
		if(json.has(key)){
			PicUrlObjectWithLocation obj;
			JSONArray ja = json.optJSONArray(key);
			for(int i = 0;i < ja.length();i++){
				try {
					obj = JsonParseUtils.buildObject(PicUrlObjectWithLocation.class, ja.getJSONObject(i));
					users.add(obj);
					usersmap.put(obj.getId(), obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public ArrayList<PicUrlObjectWithLocation> getUsers() {
		return users;
	}

	/**
	 * Before the swap, each new member takes over the location queue, observer and last position
	 * of the old member with the same id, so location tracking survives a refresh of the member
	 * list.
	 */
	public void setUsers(ArrayList<PicUrlObjectWithLocation> users) {
		if(usersmap != null){
			for(PicUrlObjectWithLocation temp:users){
				temp.cloneLocationInfo(usersmap.get(temp.getId()));
			}
		}
		this.users = users;
		if(usersmap == null){
			this.usersmap = new HashMap<String,PicUrlObjectWithLocation>();
		}else{
			this.usersmap.clear();
		}
		for(PicUrlObjectWithLocation temp:this.users){
			this.usersmap.put(temp.getId(), temp);
		}
	}
	
	/**
	 * Throws when a start is already outstanding; a second call without stopOnlineHear makes the
	 * counter 2. It clears the online users, starts the live count at 1 and resets every member's
	 * location queue and observer.
	 */
	public void startOnlineHeart(LiveService liveservice){
		startOnlineHeart++;
		if(startOnlineHeart > 1){
			throw new RuntimeException("onlinenumber :"+startOnlineHeart);
		}
		this.liveservice = liveservice;
		if(onlineuser == null){
			onlineuser = new ArrayList<String>();
		}
		onlineuser.clear();
		hasadjust = false;
		usernumber_live = 1;
		hasUserOnlive();
		for(PicUrlObjectWithLocation temp:users){
			temp.release();
		}
	}
	
	/**
	 * Requests only while the priority is unknown; this Group is the listener, so onEventRunEnd
	 * receives the result.
	 */
	public void checkWhetherRequestSpeakPriority(){
		if(TextUtils.isEmpty(speak_priority )){
			HashMap<String, String> param = new HashMap<String, String>();
	        param.put("id", getId());		
			AndroidEventManager.getInstance().pushEventEx(DuijiangURLUtils.GetGroupInfo, this, new Object[]{param});
		}
	}
	
	public void setOnLineNumber(int num){
		usernumber_live = num;
		VedioLiveDebugLog.write("setOnLineNumber1 :"+num);
		hasUserOnlive();
	}
	
	/**
	 * Marks the list as complete, after which handleMemberEnterOutMsg applies enter and leave
	 * notices to it. onlineuser is created only in startOnlineHeart, so a session must be running.
	 */
	public void setOnLineUsers(ArrayList<String> newonlineuser){
		onlineuser.clear();
		onlineuser.addAll(newonlineuser);
		setOnLineNumber(onlineuser.size());
		hasadjust = true;
	}
	
	/**
	 * Must pair with an earlier startOnlineHeart; a stop without a start drives the static counter
	 * below 0 and throws.
	 */
	public void stopOnlineHear(){
		startOnlineHeart--;
		if(startOnlineHeart < 0){
			throw new RuntimeException("onlinenumber :"+startOnlineHeart);
		}
		liveservice = null;
		for(PicUrlObjectWithLocation temp:users){
			temp.release();
		}
	}
	
	/**
	 * 是否是当前显示的房间
	 */
	public boolean isCurrentGroup(int roomid){
		// Compares against the service's numeric id for this room_id.
		return roomid == LiveService.getRoomId(room_id);
	}
	
	/**
	 * 处理房间用户进入和退出
	 */
	public void handleMemberEnterOutMsg(boolean leave,int roomid,String userid){
		if(!isCurrentGroup(roomid)){
			return;
		}
		// Notices are ignored until a complete list has arrived, and the live count is not
		// recomputed here.
		if(hasadjust){
			if(leave){
				onlineuser.remove(userid);//删除成员
			}else if(!onlineuser.contains(userid)){
				onlineuser.add(userid);
			}
		}
	}
	
	/**
	 * Falls back to the server's total when no member list is loaded.
	 */
	public int getMemberNumber(){
		if(users.isEmpty()){
			return usernumber_all;
		}
		return users.size();
	}
	
	/**
	 * 获取在线人数
	 */
	public int getOnliveNumber(){
		// Caps the live count at the member count, e.g. 5 online reported for 3 members shows 3.
		if(usernumber_live > getMemberNumber()){
			return getMemberNumber();
		}
		return usernumber_live;
	}
	
	public boolean containUserid(String Userid){
		if(onlineuser != null){
			return onlineuser.contains(Userid);
		}
		return false;
	}
	
	public ArrayList<String> getOnlineuser(){
		return onlineuser;
	}
	
	public ArrayList<PicUrlObjectWithLocation> getExcludeOwnUsers(){
		// Works on a copy, so the stored list is not changed; the loop breaks right after the
		// removal, so iteration does not continue over the changed list.
		ArrayList<PicUrlObjectWithLocation> users = new ArrayList<PicUrlObjectWithLocation>(this.users);
		for(PicUrlObject poj:users){
			if(poj.getId().equals(IMKernel.getLocalUser())){
				users.remove(poj);
				break;
			}
		}
		return users;
	}
	
	
	/**
	 * Does nothing outside a session, when liveservice is null.
	 */
	private void hasUserOnlive(){
		if(liveservice != null){
			liveservice.nofityRoomOnliveNumberChanged(usernumber_live);
		}
	}

	@Override
	public int compareTo(NameObject another) {
		// Puts more recently used groups first: a larger usetime on this group returns -1. readAll
		// relies on this order.
		long otherusetime = ((Group)another).usetime;
		return otherusetime > usetime ? 1 : (otherusetime < usetime ? -1 : 0);
	}
	
	public boolean hasUnread(){
		return unreadnumber != 0;
	}
	
	public int getUnreadnumber() {
		return unreadnumber;
	}
	
	public void cleanUnread(){
		unreadnumber = 0;
		saveToDB(false);
	}
	
	public void addUnread(){
		unreadnumber++;
		saveToDB(false);
	}

	/**
	 * Updating usetime moves the group to the front of readAll's order.
	 */
	public void saveToDB(){
		saveToDB(true);
	}
	
	public boolean isfloatview() {
		return floatview;
	}

	/**
	 * 设置为true时记录usefloattime
	 */
	public void setFloat(boolean floatview) {
		// Only a real change is saved; switching it on records usefloattime.
		if(this.floatview != floatview){
			if(floatview){
				usefloattime = System.currentTimeMillis();
			}
			this.floatview = floatview;
			saveToDB(false);
		}
	}

	public void saveToDB(boolean updateusetime){
		if(updateusetime){
			usetime = System.currentTimeMillis();
		}
		// The write runs off the calling thread, so the row may not be updated yet when this
		// returns.
		new AsyncTask<Group, Void, Void>(){

			@Override
			protected Void doInBackground(Group... params) {
				XDB.getInstance().updateOrInsert("group_list", params[0], true);
				return null;
			}
		}.execute(this);
	}
	
	public void deleteFromDB(){		
		new AsyncTask<Group, Void, Void>(){

			@Override
			protected Void doInBackground(Group... params) {
				XDB.getInstance().delete("group_list", params[0].getId(),true);
				return null;
			}
			
		}.execute(this);
	}
	
	public void requestGetOnlineuser(){
		if(liveservice != null){
			// Asks for the online list with a fixed message code, and only while a session runs.
			DuijiangProxy.getInstance().sendGroupMessage(2063,getId());
		}
	}
	
	public static List<Group> readAll(){
		// Reads on the caller's thread, unlike the save and delete methods.
		List<Group> groups = XDB.getInstance().readAll("group_list", true);
		Collections.sort(groups);
		for(Group g:groups){
			VedioLiveDebugLog.write("read all name:"+g.getName()+" time:"+g.usetime);
		}
		return groups;
	}
	
	public static void deleteAll(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				XDB.getInstance().deleteAll("group_list",true);
				return null;
			}
			
		}.execute();
	}
	
	@Override
	public String toString() {
		return "group("+room_id+")"+"["+getName()+"]";
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Ignored unless a session is running; the returned Group replaces the service's copy.
		if(event.isSuccess() && liveservice != null){
			Group group = event.findReturnParam(Group.class);
			liveservice.replaceGroup(group);
		}
	}
}
