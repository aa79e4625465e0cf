/*
 * Wraps one SipCall as a session. It places, answers and ends the call and sends DTMF through that
 * call after registering the calling thread with the SIP library, and it carries PTT, meeting and
 * video-control requests as JSON bodies in in-dialog INFO requests through sendInfo. It also keeps
 * local flags for PoC, meeting, host and surveillance modes, and pairs PTT and PoC request
 * timestamps with their responses under one lock. A random subject, sent as the Subject header on
 * outgoing calls, keys per-call data in SipApp.ep together with the call-ID string, and destroy
 * removes both entries.
 */
package cn.jaldevel.sc_sip;

import android.text.TextUtils;
import android.util.Log;

import cn.jaldevel.sc_sip.app.SipApp;
import cn.jaldevel.sc_sip.call.SipCall;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;
import cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import velvirio.cn.sc_base.log.SCLog;

public class SipSession {

    private final static String TAG = SipSession.class.getCanonicalName();

    public final static String PTT_HANDLE = "PTT_HANDLE." + SipSession.class.getCanonicalName();

    public final static String UPDATE_SOS_STATE = "UPDATE_SOS_STATE." + SipSession.class.getCanonicalName();

    //是否为监控视频
    private boolean isSurveillance = false;

    //是否已主动挂断
    private boolean isHungUp = false;

    //是否为会议主机
    private boolean host;
    //是否已经处于会议状态
    private boolean meeting;

    /**
     * Random per session; it is both the outgoing Subject header value and the key under which the
     * endpoint stores the video flag, so it must stay unchanged until destroy.
     */
    private String subject = UUID.randomUUID().toString();
    private SipCall currentCall;

    /**
     * Stays 0 until setStartTime is called; SipCallReceiver sets it when the call connects.
     */
    private long startTime = 0;

	private SipContext mSipContext;
    public SipSession(SipCall call){
        this.currentCall = call;
        // The context is taken from the call, so the constructor needs a non-null call.
        this.mSipContext=call.getSipContext();
    }
    public void setStartTime(long time) {
    	this.startTime = time;
    }
    /**
     * 获得媒体类型（视频或音频）
     */
    public SipCallMediaType getMediaType() {
        if(this.currentCall != null) {
            return this.currentCall.isVideoCall() ? SipCallMediaType.Video : SipCallMediaType.Audio;
        }
        return SipCallMediaType.None;
    }
    /**
     * 获得Call Id
     */
    public int getId() {
        return this.currentCall.getId();
    }

    public String getCallIDString() {
        String rs = null;
        try {
            rs = this.currentCall.getCallIdString();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 是否处于通话中
     */
    public boolean isInCall() {
        return this.currentCall != null && this.currentCall.incall;
    }
    /**
     * 是否处于连接前状态
     */
    public boolean beforeConnected(){
        return this.currentCall != null && this.currentCall.beforeConnected;
    }

    public boolean isHungUp(){
        return this.isHungUp;
    }

    public SessionMediaInfo getSessionMediaInfo() {
        return SipApp.ep.getSessionSdp(getCallIDString());
    }



    /**
     * 拨打电话
     */
    public boolean createOutgoingCall(String numberToDial, CallOpParam prm) {
        boolean rc = false;
        try {
			// The SIP library must know the current thread before it is used from it, which is why
			// the call-control methods here register first.
			this.mSipContext.libRegisterThread(Thread.currentThread().getName());
            SipHeader subjectHeader = new SipHeader();
            subjectHeader.setHName("Subject");
            subjectHeader.setHValue(this.subject);
            // The header is appended to the caller's CallOpParam, so reusing the same prm for
            // another call would carry this subject too.
            prm.getTxOption().getHeaders().add(subjectHeader);
            if(this.currentCall != null) {
                this.currentCall.isOutgoing = true;
                // The video flag is stored under the subject before makeCall sends the request.
                SipApp.ep.putIsVideoCall(this.subject, this.isVideoCall());
                this.currentCall.makeCall(numberToDial, prm);
                // True only means makeCall returned; false when there is no current call or any
                // step threw.
                rc = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            SCLog.e(TAG, "createOutgoingCall("+numberToDial+")" + e.toString());
        }
        return rc;
    }



    public void acceptCall() {
        CallOpParam prm = new CallOpParam();
        // The no-argument accept answers with status 200 OK.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        acceptCall(prm);
    }

    /**
     * 接听电话
     */
    public void acceptCall(CallOpParam prm){
        try {
			this.mSipContext.libRegisterThread(Thread.currentThread().getName());
            this.currentCall.answer(prm);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 挂断电话
     */
    public void hangUpCall(String reason){
        CallOpParam prm = new CallOpParam();
        // Hangup uses 486 Busy Here as its status code.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
        try{
			this.mSipContext.libRegisterThread(Thread.currentThread().getName());
            this.currentCall.hangup(prm);
            // Set only after hangup returns, so isHungUp stays false when the library throws,
            // except in the case handled below.
            this.isHungUp = true;
            SCLog.i(TAG, "HANG UP CALL 主动挂断电话: "+reason);
        }catch(Exception e){
            e.printStackTrace();
            String exString = e.toString();
            SCLog.i(TAG, "HANG UP CALL 主动挂断电话: "+reason+" Exception: "+Log.getStackTraceString(e.getCause()));
            if(!TextUtils.isEmpty(exString)){
                int indexBegin = exString.indexOf("Description:");
                int indexEnd = exString.indexOf("Location:");
                // An exception whose text holds "Description:" followed later by "Location:" is
                // still treated as a completed hangup: the flag is set and onCallState is invoked
                // with null so state handling runs even though the library raised instead of
                // reporting the change.
                if(indexBegin != -1 && indexEnd > indexBegin){
                    this.isHungUp = true;

                    //强制触发通话状态回调
                    this.currentCall.onCallState(null);
                }
            }
        }
    }

    @Override
    public int hashCode() {
        if(this.currentCall != null) {
            // Sessions wrapping the same call hash alike.
            return currentCall.hashCode();
        }
        return super.hashCode();
    }

    /**
     * 是否为主叫
     */
    public boolean isOutgoing(){
        return this.currentCall.isOutgoing;
    }

    /**
     * 获得远端显示名
     */
    public String getRemotePartyDisplayName(){
        return this.currentCall != null ? this.currentCall.getRemotePartyDisplayName() : "";
    }

    /**
     * 获得状态
     */
    public SipInviteEventTypes getEventType(){
        pjsip_inv_state state = null;
        try {
            // Null when there is no call or getInfo throws; otherwise the library invite state is
            // translated by SipInviteEventTypes.p2s.
            state = this.currentCall != null ? this.currentCall.getInfo().getState() : null;
        }catch(Exception e){
            e.printStackTrace();
        }
        if(state == null){
            return null;
        }else{
            return SipInviteEventTypes.p2s(state);
        }
    }

    public SipInviteEventTypes getState(){
        return getEventType();
    }
    /**
     * 是否为视频通话
     */
    public boolean isVideoCall(){
        return this.currentCall != null ? this.currentCall.isVideoCall() : false;
    }

    /**
     *  获得开始时间
     */
    public long getStartTime(){
        return this.startTime;
    }
    /**
     * 发送DTMF
     */
    public void sendDTMF(String digits){
        try {
			this.mSipContext.libRegisterThread(Thread.currentThread().getName());
            this.currentCall.dialDtmf(digits);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送呼入到会议的消息
     * @param json
     */
    public void sendCall2Meet(String json){
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "json is null");
            return;
        }
        // Goes out as an INFO body with content type application/xml, like every other JSON
        // request in this class.
        sendInfo(json,"application/xml");
    }



    /**
     * Volatile because it is written by requestPTT and releasePTT and read through isPTTPressed,
     * possibly on other threads.
     */
    private volatile boolean _pttPressed = false;
    /**
     * 抬起ptt按钮
     */
    public void releasePTT(){
        // Cleared before sending, so the flag reads released even if the INFO fails.
        this._pttPressed = false;
        JSONObject data = new JSONObject();
        try {
            data.put("op", "request");
            data.put("type", "release_ptt");
        }catch (JSONException e){
            Log.e(TAG, e.getMessage());
        }
        sendInfo(data.toString(), "application/xml");
        // Reapplies the stored speaker preference through setSpeakerphoneOn after the floor is
        // released.
        mSipContext.setSpeakerphoneOn(mSipContext.isSpeakerOn());
    }
    public boolean pocGroup = false;
    public String pocGroupTel = null;
    /**
     * A HashSet, so adding the same number twice keeps one entry; empty numbers are ignored on add
     * and remove.
     */
    private Set<String> pocGroupMembers = new HashSet<String>();
    public boolean isPoCGroup() {
        return pocGroup;
    }
    public String getPoCGroupTel() {
        return pocGroupTel;
    }
    public void addPoCGroupMember(String tel) {
        if(TextUtils.isEmpty(tel)) {return;}
        this.pocGroupMembers.add(tel);
    }
    public void removePoCGroupMember(String tel) {
        if(TextUtils.isEmpty(tel)) {return;}
        this.pocGroupMembers.remove(tel);
    }
    public Collection<String> getPoCGroupMembers() {
        // Returns a copy, so callers cannot change the set through it.
        return new ArrayList<String>(pocGroupMembers);
    }

    private boolean _poc = false;
    public boolean isPoC() {
        return _poc;
    }
    public void setPoC(boolean poc) {
        this._poc = poc;
    }

    public boolean isPTTPressed(){
        return this._pttPressed;
    }

    /**
     * 已经进入PoC模式，并处于通话中
     */
    public boolean isPocReady() {
        return isPoC() && isInCall();
    }


    /* 各种通知的同步响应处理 start */
    //请求PTT信息 ，回应PTT信息
    private final List<Long> pttRequestTimeList = new ArrayList<Long>();
    /**
     * Keys are request timestamps; a null value means the request is still waiting for a response.
     */
    private final HashMap<Long,Long> pttRequestResponseTimeMap = new HashMap<Long,Long>();

    //请求POC信息，响应POC信息(实际与ptt一样，为了语义区分，使用不同变量处理)
    private final HashMap<Long,Long> pocRequestResponseTimeMap = new HashMap<Long,Long>();
    /**
     * 记录发送pttRequest time
     */
    public void setLastRequestPttInfoTime(long timeMillis){
        // All three collections are guarded by the pttRequestTimeList lock, including in the
        // getters and response setters below.
        synchronized (pttRequestTimeList){
            //一条发送时间记录
            pttRequestTimeList.add(timeMillis);
            // Iterating over a copy lets entries be removed from the list without a
            // ConcurrentModificationException; since ptt is a Long, remove(Object) removes by
            // value, not by index.
            List<Long> ptts = new ArrayList<Long>(pttRequestTimeList);
            // Entries more than 120000 ms older than the new timestamp are dropped; for example,
            // adding 200000 removes 50000 but keeps 90000.
            for(Long ptt : ptts){
                //清除两分钟之前的过期数据
                if((timeMillis-ptt)>120000){
                    pttRequestTimeList.remove(ptt);
                }
            }

            //在响应的pttRequestResponseTimeMap中，也记录，等待响应时写入值
            pttRequestResponseTimeMap.put(timeMillis, null);
            List<Long> pttResponeList = new ArrayList<Long>(pttRequestResponseTimeMap.keySet());
            for(Long ptt : pttResponeList) {
                if((timeMillis - ptt) > 120000){
                    pttRequestResponseTimeMap.remove(ptt);
                }
            }

            // The same request timestamp is registered as pending in the PoC map too, so each
            // request can be answered once as PTT and once as PoC.
            pocRequestResponseTimeMap.put(timeMillis, null);
            pttResponeList = new ArrayList<Long>(pocRequestResponseTimeMap.keySet());
            for(Long ptt : pttResponeList) {
                if((timeMillis - ptt) > 120000){
                    pocRequestResponseTimeMap.remove(ptt);
                }
            }
        }
    }

    public long getLastRequestPttInfoTime(){
        synchronized (this.pttRequestTimeList){
            long lastTime = 0;
            if(pttRequestTimeList.size() > 0) {
                // This is the newest request because timestamps are appended in call order; 0 when
                // none are recorded.
                lastTime = pttRequestTimeList.get(pttRequestTimeList.size()-1);
            }
            return lastTime;
        }
    }

    //无论ptt还是poc responseTime都只响应一次
    public void setLastResponsePttInfoTime(long responseTime){
        synchronized (this.pttRequestTimeList){
            // Scans requests oldest first and fills the first one still pending, so responses pair
            // with requests in order: requests at 1000 and 2000 followed by responses at 2500 and
            // 3000 map 1000 to 2500 and 2000 to 3000.
            for(Long ptt : pttRequestTimeList) {
                Long value = pttRequestResponseTimeMap.get(ptt);
                // A stored 0 also counts as pending; a response with no pending request is
                // dropped.
                if(pttRequestResponseTimeMap.containsKey(ptt) && (value == null || value == 0) ) {
                    //该请求在响应map中且尚未收到响应时，记录响应时间
                    pttRequestResponseTimeMap.put(ptt, responseTime);
                    break;
                }
            }
        }
    }

    public long getLastResponsePttInfoTime(long lastRequestTime){
        synchronized (this.pttRequestTimeList){
            long lastResponseTime = 0;
            if(pttRequestResponseTimeMap.containsKey(lastRequestTime)) {
                Long  value = pttRequestResponseTimeMap.get(lastRequestTime);
                // Reading an answered request consumes the entry, so a second call for it returns
                // 0, as does an unknown request; a still-pending one returns 0 and stays pending.
                if(value != null) {
                    pttRequestResponseTimeMap.remove(lastRequestTime);
                    lastResponseTime = value.longValue();
                }
            }
            return lastResponseTime;
        }
    }

    public void setLastResponsePocInfoTime(long responseTime){
        synchronized (this.pttRequestTimeList){
            // Same oldest-first pairing as the PTT variant but against the PoC map, which is why
            // one request timestamp can receive both kinds of response.
            for(Long poc : pttRequestTimeList) {
                Long value = pocRequestResponseTimeMap.get(poc);
                if(pocRequestResponseTimeMap.containsKey(poc) && (value == null || value == 0) ) {
                    //该请求在响应map中且尚未收到响应时，记录响应时间
                    pocRequestResponseTimeMap.put(poc, responseTime);
                    break;
                }
            }
        }
    }

    public long getLastResponsePocInfoTime(long lastRequestTime){
        synchronized (this.pttRequestTimeList){
            long lastResponseTime = 0;
            if(pocRequestResponseTimeMap.containsKey(lastRequestTime)) {
                Long  value = pocRequestResponseTimeMap.get(lastRequestTime);
                // Also consumes an answered entry; 0 when the request is missing or not yet
                // answered, and a pending one stays pending.
                if(value != null) {
                    pocRequestResponseTimeMap.remove(lastRequestTime);
                    lastResponseTime = value.longValue();
                }
            }
            return lastResponseTime;
        }
    }

    /**
     * 请求PTT
     */
    public void requestPTT(){
        // Set before sending, so the flag reads pressed even if the INFO cannot be sent.
        this._pttPressed = true;
        JSONObject data = new JSONObject();
        try {
            data.put("op", "request");
            data.put("type", "ptt");
        }catch (JSONException e){
            Log.e(TAG, e.getMessage());
        }
        sendInfo(data.toString(), "application/xml");
    }

    //视频调节码率
    public void sendChangResolution (String video_tel, int video_clarity) {
        //{op: request，scope: video_monitor，type ：change_resolution，tel：<本机号码>，video_tel：<视频号码>，video_clarity：<清晰度>}

        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("op", "request");
            requestJson.put("scope", "video_monitor");
            requestJson.put("type", "change_resolution");
            // The local account number identifies the requester, while video_tel names the video
            // source whose clarity changes.
            requestJson.put("tel", mSipContext.getAccount().getTel());
            requestJson.put("video_tel", video_tel);
            requestJson.put("video_clarity", video_clarity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG,  "SCEndPoint sendChangResolution: " + requestJson.toString());

        sendInfo(requestJson.toString(), "application/xml");
    }

    /**
     * Sends an in-dialog INFO on the current call with the given body and content type; true only
     * means sendRequest did not throw, not that the peer accepted it.
     */
    public boolean sendInfo(String body, String type) {
        boolean rs = false;
        CallSendRequestParam param = new CallSendRequestParam();
        SipTxOption txOption = new SipTxOption();
        txOption.setContentType(type);
        txOption.setMsgBody(body);
        param.setMethod("INFO");
        param.setTxOption(txOption);

        try{
            this.currentCall.sendRequest(param);
            rs = true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return rs;
    }

    public boolean sendRefer(String transfer2Tel){
        boolean rs = false;
        CallSendRequestParam param = new CallSendRequestParam();
        SipTxOption txOption = new SipTxOption();
        SipHeaderVector headers = txOption.getHeaders();
        SipHeader hd = new SipHeader();
        hd.setHName("Refer-To");
        // The target URI is built from the number and the account's server in the form
        // <sip:number@server>.
        hd.setHValue("<sip:" + transfer2Tel + "@" + mSipContext.getAccount().getServer()+">");
        headers.add(hd);
        param.setMethod("REFER");
        param.setTxOption(txOption);

        try{
            // True only reflects that the REFER was handed to the library without an exception.
            this.currentCall.sendRequest(param);
            rs = true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return rs;
    }

    /* 会议部分 start */
    //是否已经处于会议状态
    public boolean isMeeting() {
        return meeting;
    }
    public void setMeeting(boolean isMeeting) {
        this.meeting = isMeeting;
    }

    private boolean isMultiVideo = false;
    public boolean isMultiVideo(){
        return this.isMultiVideo;
    }
    public void setMultiVideo(boolean isMultiVideo){
        this.isMultiVideo = isMultiVideo;
    }

    //是否为会议主机
    public boolean isHost() {
        return this.host;
    }
    public void setHost(boolean isHost) {
        this.host = isHost;
    }

    private final List<String> meetingMembers = new ArrayList<String>();
    public List<String> getMeetingMembers() {
        // Returns the live list rather than a copy; add and remove lock on this same list.
        return this.meetingMembers;
    }
    public void addMeetingMembers(String tel) {
        synchronized (meetingMembers) {
            // Checking contains before add keeps each number once.
            if(!meetingMembers.contains(tel)) {
                //去重效果
                meetingMembers.add(tel);
            }
        }
    }
    public void removeMeetingMember(String tel) {
        synchronized (meetingMembers) {
            if(meetingMembers.contains(tel)) {
                meetingMembers.remove(tel);
            }
        }
    }
    public void sendMeetingConReq(SipMeetingMessageTypes type){
        sendMeetingConReq(type, null);
    }
    public void sendMeetingConReq(SipMeetingMessageTypes type , String tel){
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("op", "request");
            requestJson.put("scope", "meeting");
            requestJson.put("type", SipMeetingMessageTypes.valueGetKey(type));

            // The number is sent as a one-element JSON array, and the key is left out entirely
            // when tel is null.
            if (tel  != null){
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(tel);
                requestJson.put("tel", jsonArray);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        sendInfo(requestJson.toString(), "application/xml");
    }


    /* 会议部分 end */

    /* 视频部分 start */

    public boolean isSurveillance() {
        return isSurveillance;
    }

    public void setSurveillance(boolean surveillance) {
        isSurveillance = surveillance;
    }

    /* 视频部分 end */
    public void destroy(){
        // Drops the endpoint's SDP entry by call-ID and the video flag by subject; both are keyed
        // per call, so this belongs at the end of the session.
        SipApp.ep.removeSessionSdp(this.getCallIDString());
        SipApp.ep.removeSubject(this.subject);
    }

    /* 多路视频展示 start */

    /**
     * @param accountM 被拉入进来的账号号码
     * */
    public void sendMeetingMultiReq(SipMeetingMessageTypes type, String accountM) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("op", "request");
            requestJson.put("scope", "meeting");
            requestJson.put("type", SipMeetingMessageTypes.valueGetKey(type));
            // Unlike sendMeetingConReq, tel here is a plain string, not an array.
            requestJson.put("tel", accountM);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        sendInfo(requestJson.toString(), "application/xml");
    }

    /* 多路视频展示 end */

    public void sendCloseWebcam(SipMeetingMessageTypes type, String tel) {
        JSONObject requestJson = new JSONObject();

        try {
            // Uses op "foward" instead of "request", with tel wrapped in an array as in
            // sendMeetingConReq.
            requestJson.put("op", "foward");
            requestJson.put("scope", "meeting");
            requestJson.put("type", SipMeetingMessageTypes.valueGetKey(type));
            if (tel  != null){
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(tel);
                requestJson.put("tel", jsonArray);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        sendInfo(requestJson.toString(), "application/xml");
    }

    public void sendMeetingNewCallInResp(String accountM, String tel) {

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("op", "request");
            requestJson.put("scope", "meeting");
            // Answers a newCallIn message: tel carries accountM and cmd carries the tel argument.
            requestJson.put("type", SipMeetingMessageTypes.valueGetKey(SipMeetingMessageTypes.newCallIn));
            requestJson.put("tel", accountM);
            requestJson.put("cmd", tel);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        sendInfo(requestJson.toString(), "application/xml");
    }
}
