/*
 * Tracks one SIP conference from this client's side. It starts the conference through SipContext,
 * sends control requests (add, hang up, mute, lock, private talk, video source) through the
 * current SipSession, and receives invite, media and meeting broadcasts to keep its own state in
 * step. MeetingState and MemberState notices update a per-number member map, the host number and
 * the whole-meeting flags, and every change is passed to each registered MeetingEventListener. The
 * receiver is registered when the first listener is added and unregistered when the last is
 * removed. After destroy, the handlers drop every event because sipContext is null.
 */
package cn.jaldevel.sc_sip.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import velvirio.cn.sc_base.log.SCLog;

/**
 * The same instance sends meeting commands and receives the broadcasts that report their results.
 * Because it is registered without a Handler, onReceive and so every listener callback run on the
 * main thread.
 */
public class MeetingManager extends BroadcastReceiver {
    private static final String TAG =MeetingManager.class.getName();
    private SipContext sipContext;
    private SipSession sipSession;
    private List<MeetingEventListener> eventListenerList;
    /**
     * Number of the conference host. It is set to the login user when this client creates or
     * already hosts the meeting, and replaced by the chairman field of any MeetingState notice
     * that names a different host. Join lists skip this number.
     */
    private String hostTel;

    /**
     * Last non-empty v_src reported by the server. It is used to detect source changes and to
     * decide whether a look_video target is the broadcast source.
     */
    private String broadcastSource;//播放源
    /**
     * Member whose video is being looked at. It is null until the first look_video notice and
     * becomes an empty string when the look target is the broadcast source.
     */
    private String currentLookTel;//当前在看的视频成员
    /**
     * Set once createMeeting has dialled and cleared in the CONNECTED branch of handleSipEvent
     * when PSTN priority is off, or on TERMINATED, so a second createMeeting before that is refused.
     */
    private boolean isCreateMeeting =false;//是否处在拨号状态
    private boolean isInMeeting = false;
    private boolean isAllAudience = false;//全场静音
    private boolean isAllLocked = false;//是否全部锁定
    private boolean isAllFollow = false;//是否全部跟随
    /**
     * Read once in the constructor, with an empty default, and passed to makeMeeting only when
     * PSTN priority is enabled.
     */
    private String pstnNum;//PSTN号码
    /**
     * Together with alongNumber, records the single member in private talk. alongCall sets both;
     * openCall and hangup clear only the flag and leave alongNumber as it was.
     */
    private boolean isAlong = false;//dd 是否有在和某人单独通话
    private String alongNumber;//dd 记录某人的单独通话

    /**
     * Keeps the receiver from being registered twice with the application context. It is true from
     * the first listener added until the last one is removed.
     */
    private boolean isRegister = false;

    /**
     * Per-number state of every known participant, keyed by the number string. joinMember,
     * removeMember and changeState update it under the map's own lock.
     */
    private final Map<String,MeetingMemberState> memberMap =new HashMap<>();

    /**
     * Picks up a meeting already in progress. If the current session is a meeting hosted by this
     * login, the host entry is marked SENDVIDEO and each number in the session's member list gets
     * a fresh default state. For a non-host or non-meeting session the map stays empty and
     * sipSession stays null until the first event refreshes it.
     */
    public MeetingManager(SipContext ctx){
        eventListenerList = new ArrayList<MeetingEventListener>();
        this.sipContext = ctx;
        pstnNum= sipContext.getConfigurationService().getString( "PSTNNUMSipConfigurationEntry","");
        if(sipContext.getCurrentSession()!=null && sipContext.getCurrentSession().isMeeting()){
            sipSession = sipContext.getCurrentSession();
            if(sipSession.isHost()){
                hostTel = sipContext.getLoginUser();
                if(memberMap.containsKey(hostTel)){
                    MeetingMemberState state = memberMap.get(hostTel);
                    state.state = SipMeetingMessageState.SENDVIDEO;
                }else{
                    MeetingMemberState state = new MeetingMemberState(hostTel);
                    state.state = SipMeetingMessageState.SENDVIDEO;
                    memberMap.put(hostTel,state);
                }
                // Runs after the host entry is made, so if the host number is also in the
                // session's member list, its SENDVIDEO entry is replaced by a default Speaking
                // state.
                for(String str :sipSession.getMeetingMembers()){
                    memberMap.put(str,new MeetingMemberState(str));
                }
            }
        }
    }

    /**
     * Clears the meeting flag, both references and the listener list. Broadcasts that still arrive
     * afterwards are dropped by the sipContext null checks in the handlers.
     */
    public void destroy(){
        isInMeeting=false;
        if(isRegister && sipContext!=null){
            sipContext.getContext().getApplicationContext().unregisterReceiver(this);
            isRegister = false;
        }
        sipContext=null;
        sipSession=null;
        this.eventListenerList.clear();
    }
    /**
     * Registers the receiver at most once, for the invite, media and meeting actions, and then
     * always adds the listener. A listener added twice is therefore called twice for each event.
     */
    public void registerReceiver(MeetingEventListener l){
        if(!isRegister){
            IntentFilter filterSip = new IntentFilter();
            filterSip.addAction("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT");//呼叫状态
            filterSip.addAction("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT");//媒体
            filterSip.addAction("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT");//会议消息
            // Priority only affects delivery order when these actions are sent as ordered
            // broadcasts.
            filterSip.setPriority(1);
            Context appContext = sipContext.getContext().getApplicationContext();
            // From Android 13 (TIRAMISU) a runtime-registered receiver needs an export flag.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(this, filterSip, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(this, filterSip);
            }
            isRegister = true;
        }
        this.eventListenerList.add(l);
    }
    /**
     * Ignores listeners that were never added and removes one occurrence at a time. The receiver
     * is unregistered only when the list becomes empty, so registration follows the count of adds
     * and removes.
     */
    public void unregisterReceiver(MeetingEventListener l){
        if(!this.eventListenerList.contains(l)) return;
        this.eventListenerList.remove(l);
        if(isRegister && eventListenerList.size()==0) {
            sipContext.getContext().getApplicationContext().unregisterReceiver(this);
            isRegister = false;
        }
    }

    public boolean isInMeeting(){
        return isInMeeting;
    }
    public void setIsInMeeting(boolean isInMeeting){
        this.isInMeeting=isInMeeting;
    }

    public boolean isAllAudience() {
        return isAllAudience;
    }

    public boolean isAllLocked() {
        return isAllLocked;
    }

    public boolean isAllFollow() {
        return isAllFollow;
    }

    public boolean isAlong() {
        return isAlong;
    }

    /**
     * Passes the target through StringUtils.filterNumber before handing it to
     * SipContext.makeMeeting; the PSTN number is passed unchanged.
     */
    private void createMeeting(SipContext sipContext, String targetTel, boolean isMute, String pstnNum,boolean broadMute){
        sipContext.makeMeeting(StringUtils.filterNumber(targetTel),isMute,pstnNum,broadMute);
    }
    /**
     * 发起会议(创建会议)
     * @param isMute
     * @param broadMute
     * @return 是否拨号中
     */
    synchronized public boolean createMeeting(boolean isMute,boolean broadMute) {
        Log.w(TAG,"createMeeting");
        // Guards run in order: destroyed manager, no network, already in a meeting, already
        // dialling. Each returns false without dialling. Only the network and dialling cases show
        // a toast; being already in a meeting returns silently.
        if(sipContext ==null){
            SCLog.e(TAG, "sipContext==null return");
            return false;
        }
        if(!sipContext.isNetworkReady()){
            ToastUtil.showToast(sipContext.getContext(),"当前网络不可用");
            return false;
        }
        if(isInMeeting){
            return false;
        }
        if(isCreateMeeting){//拨号中
            ToastUtil.showToast(sipContext.getContext(), "正在建立会议，请勿重复建立");
            return false;
        }
        Log.w(TAG,"createMeeting start");
        // The dial target comes from configuration with a built-in default. With PSTN priority on,
        // the number read in the constructor is sent; otherwise an empty string is sent.
        String targetTel = sipContext.getConfigurationService().getString("DISPATCH_NUMSipConfigurationEntry", "998");
        if(sipContext.getConfigurationService().getBoolean("PRIORITY_PSTNSipConfigurationEntry",false)){
            createMeeting(sipContext, targetTel, isMute, pstnNum, broadMute);
        }else{
            createMeeting(sipContext, targetTel, isMute, "", broadMute);

        }
        // Set before any CONNECTED event arrives, so a repeat call in the meantime is refused. A
        // true result means dialling has started, not that the meeting exists.
        isCreateMeeting =true;
        // The creator is taken as host and marked as the video sender until a MeetingState notice
        // names another chairman or changes the member set.
        hostTel= sipContext.getLoginUser();
        if(memberMap.containsKey(hostTel)){
            MeetingMemberState state = memberMap.get(hostTel);
            state.state = SipMeetingMessageState.SENDVIDEO;
        }else{
            MeetingMemberState state = new MeetingMemberState(hostTel);
            state.state = SipMeetingMessageState.SENDVIDEO;
            memberMap.put(hostTel,state);
        }
        return true;
    }

    /**
     * Hangs up the whole session. Local state is reset when the resulting TERMINATED invite event
     * arrives, not here.
     */
    synchronized public void hangUpMeeting(){
        if(sipSession!=null) sipSession.hangUpCall("hangUpMeeting");
    }

    /**
     * 添加会议成员
     * @param num tel
     */
    public boolean addMeetingMember(String num){
        // Numbers are first normalised by filterNumber. An empty result is rejected before the
        // session check, so no toast is shown for it; the other member commands follow the same
        // pattern.
        num = StringUtils.filterNumber(num);
        if(TextUtils.isEmpty(num)) return false;//空号不呼叫
        if(sipSession==null) {
            ToastUtil.showToast(sipContext.getContext(),"会议异常");
            return false;
        }
        // Only sends the JoinMeet request. The member map changes later, when a MeetingState
        // notice lists the number under join or all_members.
        sipSession .sendMeetingConReq(SipMeetingMessageTypes.JoinMeet, num);// 添加成员
        Log.w(TAG, "JoinMeet : " + num);
        return true;
    }

    /**
     *  关闭摄像头   关闭 true  打开 false
     * @param isClose
     * @return
     */
    public boolean closeWebcam(boolean isClose) {
        // Sends the open or close request for the logged-in account's own number, never for
        // another member. Incoming CloseWebcam messages are handled separately in
        // handleMeetingEvent.
        if (sipSession!= null) {
            if (isClose) {//关闭
                sipSession.sendCloseWebcam(SipMeetingMessageTypes.CloseWebcam, sipContext.getAccount().getTel());
            } else {//打开
                sipSession.sendCloseWebcam(  SipMeetingMessageTypes.OpenWebcam,sipContext.getAccount().getTel());
            }
        } else {
            ToastUtil.showToast(sipContext.getContext(), "会议异常");
            return false;
        }
        return true;
    }

    /**
     * 全场锁定 & 解锁全场锁定
     */
    public boolean sendAllLock(){
        // Toggles from the cached isAllLocked flag: UnLock is sent if locked, Lock otherwise. The
        // flag changes only when a MeetingState notice carries a locked field, so two quick calls
        // send the same request twice.
        if(sipSession!=null){
            if(isAllLocked){
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.UnLock);//解锁全场锁定
            }else {
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.Lock);// 全场锁定
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(), "会议异常");
            return false;
        }
        return true;
    }

    /**   全场静音
     * @return
     */
    public boolean sendAllAudience(){
        // Toggles from the cached isAllAudience flag in the same way as sendAllLock. The flag is
        // updated only by the all_audience field of a later notice.
        if(sipSession!=null){
            if(isAllAudience){//解除
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.AllSpeak);//全员发言
            }else{
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.AllAudience);//全场静音
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(), "会议异常");
            return false;
        }
        return true;
    }

    /**  全部镜头，暂未实现，仅提示
     * @return
     */
    public boolean sendAllFollow(){
        ToastUtil.showToast(sipContext.getContext(),"尽请期待该功能");
        return true;
    }

    /** 成员关闭与打开
     *   * 【成员群指令，允许 or 禁止发声】
     *   * @param fullNumber
     * @return
     */
    public boolean sendAudience(String fullNumber,boolean isOpen){
        // isOpen true sends SPEAK for the member and false sends Audience. No local flag is read
        // or kept here; the member's new state arrives later through MemberState notices.
        fullNumber = StringUtils.filterNumber(fullNumber);
        if(TextUtils.isEmpty(fullNumber)) return false;
        if(sipSession!=null){
            if(isOpen){
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.SPEAK,fullNumber);// speak 解除成员群发言
            }else {
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.Audience, fullNumber);// Audience 成员群发言
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常");return false;
        }
        return true;
    }

    /** 成员自己 跟随点击
     * isCancel   true 时发送空值取消跟随，否则发送该成员号码
     * @return
     */
    public boolean sendFollow(String fullNumber,boolean isCancel){
        fullNumber = StringUtils.filterNumber(fullNumber);
        if (TextUtils.isEmpty(fullNumber)) return false;
        // Refused with a toast while whole-meeting audio/video follow is on. isCancel sends VSRC
        // with an empty number to clear the source; otherwise VSRC carries the member's number.
        // The number must be non-empty even when cancelling.
        if(sipSession==null){
            ToastUtil.showToast(sipContext.getContext(),"会议异常");return false;
        }
        if(!isAllFollow()){
            if(isCancel){
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.VSRC ,""); //无人名
            }else{
                if (TextUtils.isEmpty(fullNumber)) return false;
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.VSRC, fullNumber);// 有人名
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(),"请解除视音跟随");return false;
        }
        return true;
    }

    /**查看视频
     * isLook  true 时发送空值，否则发送该成员号码
     * @return
     */
    public boolean sendLookVideo(String fullNumber,boolean isLook){
        fullNumber = StringUtils.filterNumber(fullNumber);
        if(TextUtils.isEmpty(fullNumber)) return false;
        // isLook true sends LookVideo with an empty number, and false sends it with the member's
        // number. The outcome comes back as a look_video state in a MeetingState notice.
        if(sipSession==null){
            ToastUtil.showToast(sipContext.getContext(),"会议异常");return false;
        }
        if(isLook){
            sipSession.sendMeetingConReq(SipMeetingMessageTypes.LookVideo, "");//无人名
        }else{
            if (TextUtils.isEmpty(fullNumber)) return false;
            sipSession.sendMeetingConReq(SipMeetingMessageTypes.LookVideo, fullNumber);// 有人名
        }
        return true;
    }

    /**
     * 重新呼叫
     * @param state
     * @param number
     * @return
     */
    public boolean reCall(SipMeetingMessageState state, String number) {
        number = StringUtils.filterNumber(number);
        if(TextUtils.isEmpty(number)) return false;
        if(sipSession!=null){
            // Re-invites only a member whose call failed or who left. A ringing member gets a
            // toast. Any other state sends nothing but still returns true.
            if(state == SipMeetingMessageState.CallstFail||state==SipMeetingMessageState.Leave ){
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.JoinMeet, number);//若成员挂断后也可以叫会
            }
            if(state.equals(SipMeetingMessageState.CallstRing)) {
                ToastUtil.showToast(sipContext.getContext(),"正在拨通中，请稍等...");
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常");return false;
        }
        return true;
    }

    /**
     * 呼叫成员
     * @param state
     * @param number
     * @return
     */
    public boolean callOther(SipMeetingMessageState state, String number) {
        number = StringUtils.filterNumber(number);
        if(TextUtils.isEmpty(number)) return false;

        // Unlike reCall, only CallstFail re-invites; a member in Leave state is left alone. The
        // method returns true whenever the session exists, whether or not a request was sent.
        if(sipSession!=null){
            //联通失败成员
            if(state.equals(SipMeetingMessageState.CallstFail)) {
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.JoinMeet, number);
            }
            if(state.equals(SipMeetingMessageState.CallstRing)) {
                ToastUtil.showToast(sipContext.getContext(),"正在拨通中，请稍等...");
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常");
            return false;
        }
        return true;
    }

    /**
     * 从会场挂断成员
     * @param state
     * @param number
     * @return
     */
    public boolean hangup(SipMeetingMessageState state, String number) {
        number = StringUtils.filterNumber(number);
        if(TextUtils.isEmpty(number)) return false;

        // A member in PrivateTalk is first returned to the meeting with MeetTalk and the
        // private-talk flag is cleared; then LeaveMeet is sent. The member leaves the map only
        // when a later notice lists them under leave or drops them from all_members.
        if(sipSession!=null){
            //会议个人音视频
            if(state==SipMeetingMessageState.PrivateTalk) {// 取消个人视频
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.MeetTalk, number);
                isAlong = false;
            }
            //挂断该成员
            sipSession.sendMeetingConReq(SipMeetingMessageTypes.LeaveMeet, number);
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常"); return false;
        }
        return true;
    }

    /**
     * 开启关闭独白
     * @param fullNumber
     * @param isOpen   true 关闭独白  false 开启独白
     */
    public boolean alongCall(String fullNumber,boolean isOpen) {
        // The flag reads opposite to the action: true ends private talk through openCall, and
        // false starts it through the private overload.
        if(isOpen) return openCall(fullNumber);
        return alongCall(fullNumber);
    }

    /**
     * 成员独立通话
     * @param fullNumber
     * @return
     */
    private boolean alongCall(String fullNumber) {
        fullNumber = StringUtils.filterNumber(fullNumber);
        if(TextUtils.isEmpty(fullNumber)) return false;

        if(sipSession!=null){
            //dd 如果有和某人 通话，且现在要切换给另一个人通话，则先将原来的取消，然后再和新的联系
            if(isAlong) {
                sipSession.sendMeetingConReq(SipMeetingMessageTypes.MeetTalk, alongNumber);
            }
            sipSession .sendMeetingConReq(SipMeetingMessageTypes.PrivateTalk,fullNumber);
            alongNumber = fullNumber;
            isAlong = true;
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常"); return false;
        }
        return true;
    }

    /**
     * 关闭与某人的单独通信
     * @param fullNumber
     * @return
     */
    public boolean openCall(String fullNumber){
        fullNumber = StringUtils.filterNumber(fullNumber);
        if(TextUtils.isEmpty(fullNumber)) return false;

        // Ends private talk only when the number matches alongNumber; otherwise a toast is shown.
        // Returns true whenever the session exists, even when nothing was sent.
        if(sipSession!=null){
            //dd 如果有在和人通话
            if (isAlong) {
                //dd 如果就是和该人在通话
                if (alongNumber.equals(fullNumber)) {
                    // 取消个人视频
                    sipSession.sendMeetingConReq(SipMeetingMessageTypes.MeetTalk, alongNumber);
                    isAlong = false;
                }else{
                    ToastUtil.showToast(sipContext.getContext(),"没有与该人员单独通话");
                }
            } else {
                ToastUtil.showToast(sipContext.getContext(),"没有与任何人员单独通话");
            }
        }else{
            ToastUtil.showToast(sipContext.getContext(),"会议异常"); return false;
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatches on the intent action to one of three handlers. JSON errors from meeting
        // messages are only printed, so a malformed message is dropped without affecting later
        // ones.
        String action = intent.getAction();
        if ("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT".equals(action)) {
            handleSipEvent(intent);
        }else  if ("cn.jaldevel.sip.SipMediaEventArgs.ACTION_MEDIA_EVENT".equals(action)) {
            handleMediaEvent(intent);
        }else if ("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT".equals(action)) {
            try {
                handleMeetingEvent(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 电话状态回调
     * @param intent
     */
    synchronized private void handleSipEvent(Intent intent) {
        final SipInviteEvent args = intent.getParcelableExtra("EXTRA_SipEventArgsINVITE_ARGS");
        if (args == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }

        //sipContext为空说明已销毁
        if(sipContext ==null){
            Log.i(TAG, "sipContext id null!(has destroy)" );
            return;
        }

        // The session reference is refreshed from the context on every invite event, so the
        // manager always acts on whatever session is current.
        this.sipSession = sipContext.getCurrentSession();
        if(this.sipSession==null){
            Log.e(TAG, "Invalid session object" );
            return;
        }
        final SipInviteEventTypes type = args.eventType;
        switch (type) {
            // Clears the meeting and dialling flags and the session reference, then tells every listener.
            case TERMINATED:
                Log.w(TAG, "TERMINATED");
                isInMeeting=false;
                isCreateMeeting=false;
                sipSession=null;
                if (this.eventListenerList.size() != 0) {
                    for(MeetingEventListener l :this.eventListenerList){
                        l.handleTerminated();
                    }
                }
                break;
            case CONNECTED:
                Log.w(TAG, "CONNECTED");
                // A CONNECTED event whose session has no state counts as failed meeting setup: a
                // toast is shown and listeners are not told.
                if(sipSession.getState()==null){
                    ToastUtil.showToast(sipContext.getContext(),"建立会场失败");
                    return;
                }
                // With PSTN priority on, CONNECTED neither marks the meeting as entered nor clears
                // the dialling flag. Otherwise only the first CONNECTED while not in a meeting
                // notifies listeners, and repeats are ignored.
                if(!sipContext.getConfigurationService().getBoolean("PRIORITY_PSTNSipConfigurationEntry",false)
                   && !isInMeeting ){
                    isCreateMeeting=false;
                    isInMeeting=true;
                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleConnected(sipSession);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full sync from a MeetingState notice: members lists those currently connected, and
     * all_members lists every participant. Each all_members entry, skipping empty ones and the
     * literal text null, is added to the map and the session. Entries missing from members count
     * as offline, and map keys missing from all_members are removed as having left. Example:
     * all_members [A,B,C], members [A,B] and map {A,B,C,D} give offline [C] and leave [D]. Without
     * an all_members array nothing changes and no listener is called.
     */
    private void updateMeetingMembers(MeetingMessage message) {
        JSONArray members = message.optJSONArray("members");
        JSONArray allMembers = message.optJSONArray("all_members");
        Log.e(TAG,"-------videomulti------allMembers="+allMembers +", members="+members);
        List<String> memberList=new ArrayList<>();
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                memberList.add(members.optString(i) );
            }
        }
        Log.e(TAG,"-------videomulti---11---memberList="+memberList);
        List<String> allMemberList=new ArrayList<>();
        List<String> offlineList=new ArrayList<>();
        List<String> leaveList =new ArrayList<>();
        if (allMembers != null) {
            for (int i = 0; i < allMembers.length(); i++) {
                String member =allMembers.optString(i);
                if(TextUtils.isEmpty(member) || member.equals("null") ){
                    continue;
                }
                joinMember(member);//同步最新的成员列表
                allMemberList.add( member);
                if(!memberList.contains(member)){
                    offlineList.add(member);
                }
            }
            // Leavers are collected first and removed after the loop, because removing from
            // memberMap while iterating its keySet would throw ConcurrentModificationException.
            for (String member :memberMap.keySet()) {
                if(!allMemberList.contains(member)){
                    leaveList.add(member);
                }
            }
            if(leaveList.size()>0){
                for(String member :leaveList){
                    removeMember(member);//移除离开的成员
                }
            }
            Log.e(TAG,"-------videomulti---22---allMemberList="+allMemberList+", offlineList="+offlineList+", leaveMemberList="+leaveList);
            if (this.eventListenerList.size() != 0) {
                for(MeetingEventListener l :this.eventListenerList){
                    l.handleMembers(allMemberList,offlineList,leaveList);//与会人，离线人，离开人
                }
            }
        }
    }

    /** 处理会议消息
     * @param intent
     * @throws JSONException
     */
    private void handleMeetingEvent(Intent intent) throws JSONException {
        //sipContext为空说明已销毁
        Log.i(TAG, "handleMeetingEvent() 111 xxx sipContext==>"+sipContext +",manager self="+this);
        // Drops the message if the manager was destroyed or there is no current session. Otherwise
        // the session reference is refreshed before joinMember or removeMember use it.
        if(sipContext ==null){
            Log.e(TAG, "sipContext  null!(has destroy) return ,manager self="+this);
            return;
        }
        this.sipSession = sipContext.getCurrentSession();
        if(this.sipSession==null){
            Log.e(TAG, "Invalid session object 111 meeting xxx");
            return;
        }

        final SipMeetingMessageArgs args = intent.getParcelableExtra("EXTRA_SipEventArgs");
        if (args == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }

        SipMeetingMessageOps op =args.getOp();
        SipMeetingMessageTypes type = args.getType();
        MeetingMessage message = args.getMessage();

        Log.w(TAG,"meeting info : "+ message.getData().toString());

        // Only NOTIFY messages scoped to the meeting update state. Within them, MeetingState
        // carries whole-meeting fields and MemberState carries a single member's state.
        if(SipMeetingMessageOps.NOTIFY==op && message.optString("scope").equals("meeting")){
            if(SipMeetingMessageTypes.MeetingState==type ) {//会议状态
                  //主持人
                  String chairman =  message.optString("chairman");
                  // Changes hostTel only for a non-empty chairman; an empty field keeps the
                  // previous host.
                  if(!TextUtils.isEmpty(chairman) && !chairman.equals(hostTel)){//主持人变化时更新
                      hostTel = chairman;
                  }
                Log.d(TAG,"MutilTest getHostTel=="+getHostTel());

                  //全量更新机制
                  updateMeetingMembers(message);

                // 成员加入
                JSONArray join = message.optJSONArray("join");

                // Incremental joins are applied after the full sync. The host's own number is
                // skipped, so it is neither re-added here nor reported in handleJoin. Listeners
                // are told even when the resulting list is empty.
                if (join != null) {
                    List<String> joinList =new ArrayList<>();
                    for (int i = 0; i < join.length(); i++) {
                        String number = join.optString(i);
                        if(number.equals(hostTel)) {
                            continue;
                        }
                        joinList.add(number);
                        joinMember(number);
                    }
                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleJoin(joinList);
                        }
                    }
                }

                // 成员离开
                JSONArray leave = message.optJSONArray("leave");
                // Every listed number is removed and reported, the host included. The map removal
                // is skipped for numbers that are not in the map.
                if (leave != null) {
                    List<String> leaveList =new ArrayList<>();
                    for (int i = 0; i < leave.length(); i++) {
                        leaveList.add(leave.optString(i) );
                        removeMember(leave.optString(i));
                    }
                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleLeave(leaveList);
                        }
                    }
                }

                // 广播源发生变化
                String v_src =  message.optString("v_src");
                Log.i(TAG,"收到广播源为   "+v_src);
                // Only a new, non-empty v_src counts. The new source, if it is in the map, is
                // marked SENDVIDEO; the previous source keeps whatever state it had.
                if(!TextUtils.isEmpty(v_src) && !v_src.equals(broadcastSource)){
                    broadcastSource = v_src;
                    if(memberMap.containsKey(v_src)){
                        MeetingMemberState state = memberMap.get(broadcastSource);
                        state.state = SipMeetingMessageState.SENDVIDEO;
                    }
                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleSource(v_src);
                        }
                    }
                }

                // 全场锁定状态发生变化
                String locked =  message.optString("locked");
                // Any non-empty locked value updates isAllLocked ("on" gives true, anything else
                // false) and notifies listeners, even when the value is unchanged.
                if(locked!=null && !TextUtils.isEmpty(locked) ){
                  isAllLocked = locked.equals("on");
                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleAllLocked(isAllLocked);
                        }
                    }
                }

                // 会议视音跟随状态发生变化
                String av_follow =  message.optString("av_follow");
                // Updates the follow flag that sendFollow checks; no listener is told.
                if(av_follow!=null && !TextUtils.isEmpty(av_follow) ){
                    isAllFollow = av_follow.equals("on");
                }

                // 全场静音状态发生变化
                String all_audience =  message.optString("all_audience");
                // Listeners are called only when the mute state actually flips. They receive the
                // members array of the same message as a list.
                if(!TextUtils.isEmpty(all_audience) && isAllAudience!=all_audience.equals("on")){
                    isAllAudience = all_audience.equals("on");
                    JSONArray members = message.optJSONArray("members");

                    List<String> list =new ArrayList<>();
                    if (members != null) {
                        for (int i = 0; i < members.length(); i++) {
                            list.add(members.optString(i));
                        }
                    }

                    if (this.eventListenerList.size() != 0) {
                        for(MeetingEventListener l :this.eventListenerList){
                            l.handleAllAudience(isAllAudience,list);
                        }
                    }
                }

                // 指定用户开启视频传送
                String look_video =  message.optString("state");
                // A state of look_video names a new look target in tel. Listeners first get the
                // old and new numbers. Then the old target returns to MeetTalk, and the new one
                // becomes LOOKVIDEO unless it is the broadcast source, in which case
                // currentLookTel becomes empty. Example: looking at 1001, a notice with tel 1002
                // that is not the source gives handleLookVideo(1001,1002), sets 1001 to MeetTalk
                // and sets 1002 to LOOKVIDEO.
                if(!TextUtils.isEmpty(look_video) && look_video.equals("look_video") ){
                    String tel =  message.optString("tel");
                    if(!TextUtils.isEmpty(tel) &&!tel.equals(currentLookTel)){//与当前不一致
                        if (this.eventListenerList.size() != 0) {
                            for(MeetingEventListener l :this.eventListenerList){
                                l.handleLookVideo(currentLookTel,tel);
                            }
                        }
                        if(currentLookTel!=null && memberMap.containsKey(currentLookTel)){
                            MeetingMemberState state = memberMap.get(currentLookTel);
                            state.state = SipMeetingMessageState.MeetTalk;
                        }
                        if(tel.equals(broadcastSource)){
                            currentLookTel="";
                            //dd 广播源有自己的视频状态，不需要进tel
                        }else{
                            currentLookTel = tel;
                            if(memberMap.containsKey(currentLookTel)){
                                MeetingMemberState state = memberMap.get(currentLookTel);
                                state.state = SipMeetingMessageState.LOOKVIDEO;
                            }
                        }

                    }
                }


                // 个人状态通知
            }else if (SipMeetingMessageTypes.MemberState ==type &&  message.optString("scope").equals("meeting") ) {
                // Any member_type other than "0", a missing one included, counts as video. A
                // vol_level that is not a number leaves level null; changeState stores that as 0,
                // while listeners receive null.
                String member = message.optString("member");
                String member_type = message.optString("member_type");
                String vol_level = message.optString("vol_level");
                String state = message.optString("state");
                if(member==null ||TextUtils.isEmpty(member)) return;
                Integer level =null;
                if(!TextUtils.isEmpty(vol_level)){
                    try{
                        level =Integer.valueOf(vol_level);
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                // The map is updated before listeners run, so they can read the new state through
                // getMemberMap.
                changeState(member,!"0".equals(member_type),level,SipMeetingMessageState.fromData(state));
                if (this.eventListenerList.size() != 0) {
                    for(MeetingEventListener l :this.eventListenerList){
                        l.handleMemberStateChange(member,!"0".equals(member_type),level,SipMeetingMessageState.fromData(state));
                    }
                }
            }
         }else if(SipMeetingMessageOps.FOWARD ==op && "meeting".equals(message.optString("scope"))){
                // tel is an array here. Each non-empty number is passed to every listener's
                // closeWebcam one at a time, and the member map is not changed.
                if(SipMeetingMessageTypes.CloseWebcam==type){ //关闭摄像头
                    Log.i(TAG,"closeWebcam 111");
                    JSONArray closeTels =  message.optJSONArray("tel");
                    if(closeTels!=null){
                        for (int i = 0; i < closeTels.length(); i++) {
                            String closeTel = closeTels .optString(i);
                            Log.i(TAG,"closeWebcam 222 closeTel="+closeTel);
                            if(!TextUtils.isEmpty(closeTel)){
                                if (this.eventListenerList.size() != 0) {
                                    for(MeetingEventListener l :this.eventListenerList){
                                        l.closeWebcam(closeTel);
                                    }
                                }
                            }
                        }
                    }
                }
            }

    }

    private void handleMediaEvent(Intent intent) {

    }


    /**
     * Adds a default state only for new numbers, so an existing entry keeps its state. The number
     * is always forwarded to the session's member list, which needs a non-null sipSession; the
     * handlers ensure that before calling.
     */
    private void joinMember(String tel){
        synchronized(memberMap){
            if(!memberMap.containsKey(tel)){
                memberMap.put(tel ,new MeetingMemberState(tel));
            }
        }
        sipSession.addMeetingMembers(tel);
    }
    /**
     * Removes the map entry if present and always forwards the removal to the session, which
     * therefore must be non-null.
     */
    private void removeMember(String tel){
        synchronized(memberMap){
            if(memberMap.containsKey(tel)){
                memberMap.remove(tel );
            }
        }
        sipSession.removeMeetingMember(tel);
    }

    /**
     * Creates the entry if it is missing, so state notices for unknown members still register
     * them. A null volume is stored as 0.
     */
    private void changeState(String tel,boolean isVideo,Integer volLevel,SipMeetingMessageState state){
        synchronized(memberMap){
            MeetingMemberState s;
            if(memberMap.containsKey(tel)){
                s = memberMap.get(tel);
            }else{
                s = new MeetingMemberState(tel );
                memberMap.put(tel ,s);
            }
            s.isVideo = isVideo;
            s.volLevel = volLevel==null?0:volLevel;
            s.state = state;
        }
    }

    /**
     * Returns the live map itself rather than a copy, so callers see later updates.
     */
    public Map<String,MeetingMemberState> getMemberMap(){
        return memberMap;
    }

    public String getHostTel() {
        return hostTel;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its manager. Fields are public
     * and mutable; defaults are video on, volume 0 and state Speaking.
     */
    public class MeetingMemberState{
        public String tel;
        public boolean isVideo=true;
        public int volLevel;
        public SipMeetingMessageState state= SipMeetingMessageState.Speaking;

        public MeetingMemberState(String tel){
            this.tel=tel;
        }
    }

    /**
     * Callbacks run in registration order. A single MeetingState notice can fire handleMembers,
     * handleJoin and handleLeave, in that order, before the source, lock, mute and look-video
     * callbacks.
     */
    public interface MeetingEventListener{
        void handleConnected(SipSession session) ;
        void handleTerminated() ;
        void handleAllLocked(boolean isAllLocked);//针对全场
        void handleAllAudience(boolean isAllAudience,List<String> members);//针对全场
        void handleSource(String v_src);//针对全场,全部使用同一视频源
        void handleLookVideo(String oldTel,String newTel);
        void handleLeave(List<String> leaves);//针对单个成员
        void handleJoin(List<String> joinTels);//针对单个成员
        void handleMembers(List<String> allMembers,List<String> offlineList,List<String> leaveList);//最新的成员列表
        void handleMemberStateChange(String tel, boolean isVideo, Integer volLevel, SipMeetingMessageState state);//针对单个成员

        void closeWebcam(String closeTel);

    }

}
