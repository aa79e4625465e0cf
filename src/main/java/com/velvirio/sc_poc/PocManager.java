/*
 * Acts as a process-wide front end for a push-to-talk client. One shared instance keeps the server
 * address and the login credentials, along with the current InfoService, AudioService and
 * VideoService, and passes callers' requests and media data on to them. start must run first,
 * because it creates the services that nearly every other method uses. login then records the
 * credentials that reLogin replays, and consultSdp, connect2AudioPort and connect2VideoPort feed
 * local and remote ports into the media services. shutdown destroys the sockets and drops the
 * service references; after that, only the null-checked methods do nothing instead of throwing.
 */
package com.velvirio.sc_poc;

import android.util.Log;

import com.velvirio.sc_poc.info.IPocInfoListener;
import com.velvirio.sc_poc.info.InfoService;
import com.velvirio.sc_poc.media.AbstractMediaService;
import com.velvirio.sc_poc.media.AudioRtpTerminalService;
import com.velvirio.sc_poc.media.AudioService;
import com.velvirio.sc_poc.media.VideoRtpTerminalService;
import com.velvirio.sc_poc.media.VideoService;

import java.io.File;

import org.json.JSONObject;

import velvirio.cn.sc_base.log.SCLog;

public class PocManager {
    private static final String TAG="PocManager";
    /**
     * Created lazily by getInstance, then shared by every caller, so all state below is global to
     * the process.
     */
    private static PocManager instance;
    private static final boolean AUDIO_USE_NORMAL_UDP = true;
    private static final boolean VIDEO_USE_NORMAL_UDP = true;

    /**
     * Filled by start (host, port) and login (the rest); reLogin reuses them, so they must be set
     * before it runs.
     */
    private String pocTel = "";
    private String accName = "";
    private String password = "";
    private String host = "";
    private int port = 0;
    private boolean isSim = false;

    private boolean isFirstInitLog = true;

    private InfoService infoService;
    private AudioService audioService;
    private VideoService videoService;
    /**
     * Recorded by connect2VideoPort and only read back through getVideoIp and getVideoPort.
     */
    private String videoIp;
    private int videoPort;
    private AudioRtpTerminalService audioRtpTerminalService;
    private VideoRtpTerminalService videoRtpTerminalService;

    /**
     * Written by requestPtt and releasePtt and read by isPTTPressed, possibly from another thread;
     * volatile makes the latest write visible to that reader.
     */
    private volatile boolean _pttPressed = false;

    public static PocManager getInstance() {
        if (instance == null) {
            instance = new PocManager();
        }
        return instance;
    }
    public String getPocTel(){
     return   pocTel;
    }

    /**
     * Each call replaces the services with new instances. The listener is attached before
     * connectSocket, so it is in place by the time the connection is made. The audio and video
     * services are built here and later receive the ports used by consultSdp and connect2*Port.
     */
    public void start(String host, int port, IPocInfoListener callback) {
        this.host = host;
        this.port = port;
        infoService = new InfoService();
        infoService.setPocInfoListener(callback);
        infoService.connectSocket(this.host, this.port);

        videoService = new VideoService();
        videoService.buildLocalSdpInfo();
        audioService = new AudioService();
        audioService.buildLocalSdpInfo();
        Log.d(TAG,"对讲音频,普通模式");
    }

    /**
     * 根据目录名生成对讲日志路径并打印
     */
    public void initLogConfig(String dirName) {
        // For example, dirName "app" on a '/' separator gives "velvirio/app/log/poc_log"; the path
        // is only logged, and nothing is created on disk.
        String subPath = "velvirio" + File.separator + dirName + File.separator +
                "log" + File.separator + "poc_log";

        SCLog.i(TAG, "initLogConfig:directoryAbsolutePath:" + subPath);
    }

    /**
     * 断开所有关联服务连接
     */
    public void shutdown() {
        Log.d(TAG,"myReLogin shutdown");
        // One try covers the whole teardown, so if one destroySocket throws, the later ones and
        // the null assignments below are skipped.
        try {
            if (infoService != null) {
                infoService.destroySocket();
            }
            if (audioService != null) {
                audioService.destroySocket();
            }
            if (videoService != null) {
                videoService.destroySocket();
            }
            if (audioRtpTerminalService != null) {
                audioRtpTerminalService.destroySocket();
            }
            // Clearing the references turns the null-checked methods (reLogin, consultSdp,
            // switchGroup, setPcmCallback and others) into no-ops after shutdown; methods without
            // a check would throw instead.
            audioRtpTerminalService = null;
            audioService = null;
            videoService = null;
            infoService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"myReLogin shutdown null null");
    }

    public String getVideoIp() {
        return videoIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    /**
     * Requires start to have run, since videoService is not null-checked. pocTel is still ""
     * unless login was called first.
     */
    public void connect2VideoPort(String remoteHost, int remotePort) {
        videoIp = remoteHost;
        videoPort = remotePort;
        SCLog.d(TAG,"connect2VideoPort remoteHost=" + remoteHost + ",remotePort=" + remotePort);
        videoService.configPocTel(pocTel);
        videoService.configRemoteSdpInfo(remoteHost, remotePort);
        videoService.prepare();
    }

    public void connect2AudioPort(String remoteHost,int remotePort,JSONObject accept_info,int classId ,int cameraId){
        SCLog.d(TAG,"connect2AudioPort remoteHost="+remoteHost+",remotePort="+remotePort);
        // Silently does nothing when start has not run or shutdown has cleared the audio service.
        if(audioService!=null){
            audioService.configPocTel(pocTel);
            audioService.configRemoteSdpInfo(remoteHost, remotePort);
            audioService.prepare();
        }
    }

    /***************************
     * 封装一些服务提供的方法
     * 供组件外部使用
     ****************************/
    /**
     * 按键是否按下
     */
    public boolean isPTTPressed() {
        return _pttPressed;
    }

    /**
     * 接收本地PCM音频数据
     */
    public void onReceiveLocalPcmData(byte[] pcmData) {
        if (audioService != null) {
            audioService.onReceiveLocalPcmData(pcmData);
        }
    }

    /**
     * Like the two methods below, this has no null check, so it must only be called between start
     * and shutdown.
     */
    public void onReceiveSpsPpsData(byte[] sps, byte[] pps){
        videoService.setPpsSps(sps, pps);
    }

    /**
     * 接收本地H.264原始数据
     */
    public void onReceiveLocalH264Data(byte[] h264Data) {
        videoService.onReceiveLocalH264Data(h264Data);
    }

    /***
     * 接收本地G711的aLaw编码数据
     */
    public void onReceiveLocalALawData(byte[] aLaw) {
        audioService.onReceiveLocalALawData(aLaw);
    }

    /**
     * 设置语音数据回调
     */
    public void setPcmCallback(AbstractMediaService.HandleByteDataDelegate handleByteDataDelegate){
        if(audioService!=null){
            audioService.setHandleDataDelegate(handleByteDataDelegate);
        }
    }


    /************************
     * InfoService的功能接口方法
     ************************/
    public void login(String account, String pass, String terminalTel, boolean isSim) {
        // Credentials are stored before the request is sent, so reLogin can repeat exactly this
        // login; host comes from the earlier start.
        this.pocTel = terminalTel;
        this.accName = account;
        this.password = pass;
        this.isSim = isSim;
        infoService.login(account, pass, terminalTel, host, isSim);
    }
    /**
     * 重新登录
     */
    public void reLogin() {
        if (infoService!=null) {
            // Replays the stored login. It does nothing after shutdown or before start.
            infoService.login(accName, password, pocTel, host, isSim);
        }
    }

    public void logout() {
        infoService.logout();
    }

    /**
     * 发送保活协议
     */
    public void keepAlive() {
        // Any exception from the keepalive or the audio pre-info is caught and printed, so a
        // failed keepalive never reaches the caller.
        try {
            infoService.keepAlive();
            if (audioService != null) {
                audioService.sendPreInfo2(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务协商本地音视频端口
     */
    public void consultSdp() {
        // Only infoService is checked; the audio and video services are assumed to exist. The
        // local address comes from PocUtils.getHostIP and is null when no non-loopback IPv4
        // address is found.
        if (infoService != null) {
            int local_audio_port, local_video_port;
            local_audio_port = audioService.getLocalPort();
            local_video_port = videoService.getLocalPort();
            infoService.consultSdp(local_audio_port, local_video_port, PocUtils.getHostIP());
        }
    }

    /**
     * 通知首次视频SPS/PPS信息
     */
    public void notifyFirstVideoInfo(String sps, String pps) {
        infoService.notifyFirstVideInfo(sps, pps);
    }

    /**
     * 通知视频SPS/PPS信息改变
     */
    public void notifyChangedVideoInfo(String sps, String pps) {
        infoService.notifyChangedVideInfo(sps, pps);
    }
    /**
     * 接收到开启云眼音频请求时,回调返回
     */
    public void resOpenCloudEyeAudio(int sessionId) {
        infoService.resOpenCloudEyeAudio(sessionId);
    }
    /**
     * 接收到关闭云眼音频请求时,回调返回
     */
    public void resCloseCloudEyeAudio(int sessionId) {
        infoService.resCloseCloudEyeAudio(sessionId);
    }
    /**
     * 收到服务回调,回复开启直播结果
     */
    public void resOpenCloudEye(boolean success, int sessionId) {
        infoService.resOpenCloudEye(success, sessionId);
        // The video pre-info packet is sent only when the open succeeded.
        if (success) {
            videoService.sendPreInfo();
        }
    }
    /**
     * 收到服务回调，接收到请求关闭直播请求回复
     */
    public void resCloseCloudEye(boolean success, int sessionId) {
        infoService.resCloseCloudEye(success, sessionId);
    }

    public void resChangeCloudEyeResolution(boolean success, int sessionId, String resolution) {
        infoService.resChangeCloudEyeResolution(success, sessionId, resolution);
    }

    /**
     * 发起某个组的语音对讲
     */
    public void requestPtt(String groupId) {
        // The flag is raised before the request goes out, so isPTTPressed already reports true
        // while the request and the audio pre-info are being sent.
        _pttPressed = true;
        infoService.requestPtt(groupId);
        //发送音频预导包
        sendAudioPreInfo();
    }
    public void sendAudioPreInfo(){
        if (audioService != null) {
            audioService.sendPreInfo();
        }
    }

    /**
     * 取消语音
     */
    public void releasePtt() {
        // The flag is cleared first, so readers stop seeing a pressed key before the release
        // request is sent.
        _pttPressed = false;
        infoService.releasePtt();
    }

    /**
     * 请求当前所有组群的状态
     */
    public void requestAllGroupStatus() {
        infoService.requestAllGroupStatus();
    }

    /**
     * 请求当前组的状态
     */
    public void requestGroupStatus(String groupId) {
        infoService.requestGroupStatus(groupId);
    }

    /***
     * 退出对讲
     */
    public void exitPoc() {
        infoService.exitPoc();
    }

    /**
     * 切换组
     */
    public void switchGroup(String groupId) {
        if (infoService != null) {
            infoService.switchGroup(groupId);
        }
    }

    /**
     * 收到临时组群的请求,拒绝或接受
     */
    public void rejectTempGroup(String groupId, int bANDS) {
        infoService.rejectTempGroup(groupId, bANDS);
    }

    public void acceptTempGroup(String groupId, int bANDS) {
        infoService.acceptTempGroup(groupId, bANDS);
    }
    /**
     * 接收到开启下载语音请求时,回调返回
     */
    public void resDownAudioOpen(boolean result, int sessionId){
        if(infoService!=null){
            infoService.resDownAudioOpen(result, sessionId);
        }
    }

    /**
     * 请求加入临时组群
     */
    public void requestJoinTmpGroup(String[] tels, String groupId) {
        infoService.joinTmpGroup(tels, groupId);
    }

    /**
     * 请求加入临时组群
     */
    public void requestJoinTmpGroup( String tel,String groupId) {
        infoService.joinTmpGroup(tel,groupId);
    }

    /**
     * 打开求救
     */
    public void requestOpenSos( String groupId , String trackInfo) {
        infoService.openSos(groupId, trackInfo);
    }
    /**
     * 关闭求救
     */
    public void requestCloseSos(int sessionId) {
        infoService.closeSos(sessionId);


    }

    public String getAccName() {
        return accName;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public boolean isSim() {
        return isSim;
    }

    public int getPort() {
        return port;
    }

    /**
     * These getters return null before start and after shutdown.
     */
    public InfoService getInfoService() {
        return infoService;
    }
    public AudioService getAudioService(){
        return audioService;
    }
    public VideoService getVideoService(){
        return videoService;
    }
}
