/*
 * The PoC (push-to-talk) state the screens show, kept from the PoC agent's signalling: whether
 * this terminal is logged in to the agent (online) and talking in PoC (pocOnLine), the current
 * group number, the talk groups (PocGroup per dispatch group of the user) with their speaker,
 * state and members, SOS and cloud-eye (video push) flags. Each agent message updates the state
 * and is announced to the PoC screen by a broadcast "<ACTION>.NewPocViewHandleManager"; a dispatch
 * group added, changed or removed in the contact store (a temporary group made, say) rebuilds the groups.
 * The platform's cloud-eye requests (open, close, change resolution) are answered, and while open
 * the camera's H.264 encoder streams to the video port the platform named.
 */
package cn.velvirio.sc_uni_app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import com.velvirio.sc_poc.PocManager;
import com.velvirio.sc_poc.info.IPocInfoListener;
import com.velvirio.sc_poc.info.PocMsg;
import com.velvirio.sc_poc.info.PocMsgField;

import org.json.JSONArray;
import org.pjsip.camera.CameraHelper;
import org.pjsip.encode.FboEncodeManager;
import org.pjsip.gles.CameraEGLRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jaldevel.sc_sip.SipContext;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.Base;
import cn.velvirio.sc_uni_app.vo.PocGroup;
import velvirio.cn.contact.event.ContactEventArgs;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.DispGroup;

public class NewPocViewHandleManager implements IPocInfoListener {
    private static final String TAG = "NewPocViewHandleManager";
    private static final String SUFFIX = ".NewPocViewHandleManager";
    public static final String UPDATE_POC_VIEW_NEW = "UPDATE_POC_VIEW_NEW" + SUFFIX;
    public static final String EXTRA_POC_BROADCAST_ACTION = "EXTRA_POC_BROADCAST_ACTION" + SUFFIX;
    public static final String UPDATE_ON_GROUP_STATUS = "UPDATE_ON_GROUP_STATUS" + SUFFIX;
    public static final String EXTRA_GROUP_BROADCAST_ACTION = "EXTRA_GROUP_BROADCAST_ACTION" + SUFFIX;
    public static final String UPDATE_ON_MEMBER_STATUS = "UPDATE_ON_MEMBER_STATUS" + SUFFIX;
    public static final String DATA_SOURCE_UPDATE_COMPLETE_NEW = "DATA_SOURCE_UPDATE_COMPLETE_NEW" + SUFFIX;
    public static final String ACTION_MEMBER_JOIN_STATE = "ACTION_MEMBER_JOIN_STATE" + SUFFIX;
    public static final String ACTION_GROUP_SWITCH = "ACTION_GROUP_SWITCH" + SUFFIX;
    public static final String ACTION_GROUP_SPEAKER_CHANGE = "ACTION_GROUP_SPEAKER_CHANGE" + SUFFIX;
    public static final String GROUP_SWITCH = "GROUP_SWITCH" + SUFFIX;

    private static volatile NewPocViewHandleManager instance;

    /** Set by the SDK's injector (NewPocViewHandleManager_MembersInjector) or from SipManager. */
    public SipContext sipContext;

    private volatile boolean onLine;
    private volatile boolean pocOnLine;
    private volatile String currentTel;
    private volatile boolean sosOpenSending;
    private volatile boolean cloudEyeAudio;
    public volatile boolean isReSetResolution;
    private Long groupIdWait2Switch;
    private final List<PocGroup> dataSource = Collections.synchronizedList(new ArrayList<PocGroup>());
    /** The camera and its H.264 encoder streaming to the platform while it has the cloud eye open. */
    private CameraHelper cloudEyeCamera;
    private FboEncodeManager cloudEyeEncoder;
    private CameraEGLRenderer cloudEye;

    public static NewPocViewHandleManager getInstance() {
        if (instance == null) {
            synchronized (NewPocViewHandleManager.class) {
                if (instance == null) {
                    instance = new NewPocViewHandleManager();
                }
            }
        }
        return instance;
    }

    private Context context() {
        return SipManager.getInstance().getContext();
    }

    private void broadcast(String action, String extraKey, String extra) {
        Context ctx = context();
        if (ctx == null) return;
        Intent intent = new Intent(action);
        if (extraKey != null) intent.putExtra(extraKey, extra);
        ctx.sendBroadcast(intent);
    }

    private void updateView(String what) {
        broadcast(UPDATE_POC_VIEW_NEW, EXTRA_POC_BROADCAST_ACTION, what);
    }

    /** The agent's answer says "suc" (or, without a result, code 0). */
    private static boolean ok(PocMsg msg) {
        if (msg == null) return false;
        if (msg.has(PocMsgField.KEY_RESULT)) return PocMsgField.VALUE_RESULT_SUC.equals(msg.optString(PocMsgField.KEY_RESULT));
        return msg.optInt(PocMsgField.KEY_CODE, PocMsgField.VALUE_CODE_OK) == PocMsgField.VALUE_CODE_OK;
    }

    private static String[] strings(PocMsg msg, String key) {
        Object o = msg.opt(key);
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            String[] out = new String[a.length()];
            for (int i = 0; i < a.length(); i++) out[i] = a.optString(i);
            return out;
        }
        if (o instanceof String && !TextUtils.isEmpty((String) o)) return ((String) o).split(",");
        return null;
    }

    /** Rebuilds the talk groups from the user's dispatch groups, keeping known PoC state. */
    public void reloadData() {
        if (rebuild()) broadcast(DATA_SOURCE_UPDATE_COMPLETE_NEW, null, null);
    }

    private boolean rebuild() {
        Context ctx = context();
        if (ctx == null) return false;
        List<DispGroup> groups = ContactManager.getInstance(ctx).getPocDispGroup();
        List<PocGroup> fresh = new ArrayList<>();
        if (groups != null) {
            for (DispGroup g : groups) {
                PocGroup p = new PocGroup(g);
                PocGroup old = getPocGroupById(g.getId());
                if (old != null) p.setPocState(old);
                fresh.add(p);
            }
        }
        synchronized (dataSource) {
            dataSource.clear();
            dataSource.addAll(fresh);
        }
        return true;
    }

    public List<PocGroup> getDataSource() {
        synchronized (dataSource) {
            return new ArrayList<>(dataSource);
        }
    }

    public PocGroup getPocGroupByTel(String tel) {
        if (TextUtils.isEmpty(tel)) return null;
        synchronized (dataSource) {
            for (PocGroup g : dataSource) {
                if (tel.equals(g.getGroupTel())) return g;
            }
        }
        return null;
    }

    public PocGroup getPocGroupById(Long id) {
        if (id == null) return null;
        synchronized (dataSource) {
            for (PocGroup g : dataSource) {
                if (g.dispGroup != null && id.equals(g.dispGroup.getId())) return g;
            }
        }
        return null;
    }

    public PocGroup getPocGroupById(long id) {
        return getPocGroupById(Long.valueOf(id));
    }

    public PocGroup getCurrentGroup() {
        return knownGroup(currentTel);
    }

    /** The group of that number; a number not yet known rebuilds the groups first (the directory may have arrived since). */
    private PocGroup knownGroup(String tel) {
        PocGroup g = getPocGroupByTel(tel);
        if (g == null && !TextUtils.isEmpty(tel) && rebuild()) {
            // screens hear of it only when it brings the group: they ask again on that news
            g = getPocGroupByTel(tel);
            if (g != null) broadcast(DATA_SOURCE_UPDATE_COMPLETE_NEW, null, null);
        }
        return g;
    }

    /** The current group while someone speaks in it, else any group with a speaker. */
    public PocGroup getCurrentSpeakingGroup() {
        PocGroup current = getCurrentGroup();
        if (current != null && current.isSpeaking()) return current;
        synchronized (dataSource) {
            for (PocGroup g : dataSource) {
                if (g.isSpeaking()) return g;
            }
        }
        return current;
    }

    public boolean isCurrentPocTel(String tel) {
        return tel != null && tel.equals(currentTel);
    }

    public String getCurrentTel() { return currentTel; }
    public void setCurrentTel(String currentTel) { this.currentTel = currentTel; }
    public boolean isOnLine() { return onLine; }
    public boolean isPocOnLine() { return pocOnLine; }
    public void setPocOnLine(boolean pocOnLine) { this.pocOnLine = pocOnLine; }
    public boolean isSosOpenSending() { return sosOpenSending; }
    public void setSosOpenSending(boolean sosOpenSending) { this.sosOpenSending = sosOpenSending; }
    public boolean isCloudEyeAudio() { return cloudEyeAudio; }
    public Long getGroupIdWait2Switch() { return groupIdWait2Switch; }
    public void setGroupIdWait2Switch(Long groupIdWait2Switch) { this.groupIdWait2Switch = groupIdWait2Switch; }

    private Context groupEventsContext;

    /** Dispatch groups added, changed or removed in the contact store rebuild the talk groups. */
    private final BroadcastReceiver groupEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactEventArgs args = intent.getParcelableExtra("Extra_AbsEventArgs");
            if (args != null && args.getType() == ContactEventArgs.TYPE_DISP_GROUP) reloadData();
        }
    };

    private void listenToGroupEvents() {
        Context ctx = context();
        if (ctx == null || ctx.getApplicationContext() == groupEventsContext) return;
        groupEventsContext = ctx.getApplicationContext();
        IntentFilter filter = new IntentFilter("velvirio.cn.contact.ContactEventArgs.ACTION_ADD");
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_UPDATE");
        filter.addAction("velvirio.cn.contact.ContactEventArgs.ACTION_DEL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            groupEventsContext.registerReceiver(groupEvents, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            groupEventsContext.registerReceiver(groupEvents, filter);
        }
    }

    @Override
    public void onLoginResult(PocMsg pocMsg) {
        onLine = ok(pocMsg);
        pocOnLine = onLine;
        Log.i(TAG, "onLoginResult online=" + onLine);
        if (onLine) {
            listenToGroupEvents();
            String tel = pocMsg.optString(PocMsgField.KEY_POC_TEL);
            if (!TextUtils.isEmpty(tel)) currentTel = tel;
            reloadData();
            PocManager.getInstance().requestAllGroupStatus();
        }
        updateView("on_login");
    }

    @Override
    public void onLogoutResult(PocMsg pocMsg) {
        stopCloudEye();
        onLine = false;
        pocOnLine = false;
        // logged out, the terminal is in no group, and the groups' talk state is gone with the session
        currentTel = null;
        dataSource.clear();
        updateView("on_logout");
    }

    @Override
    public void onKeepAliveReceived(PocMsg pocMsg) {
        onLine = true;
    }

    @Override
    public void onSdpConsulted(PocMsg pocMsg) {
        updateView("on_sdp");
    }

    @Override
    public void onPocStatusReceived(PocMsg pocMsg) {
        applyGroupStatus(pocMsg);
        updateView("on_poc_status");
    }

    @Override
    public void onAllPocStatusReceived(PocMsg pocMsg) {
        Object groups = pocMsg.opt(PocMsgField.KEY_GROUPS);
        if (groups instanceof JSONArray) {
            JSONArray a = (JSONArray) groups;
            for (int i = 0; i < a.length(); i++) {
                try {
                    applyGroupStatus(new PocMsg(a.getJSONObject(i)));
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
        updateView("on_poc_status");
    }

    private void applyGroupStatus(PocMsg msg) {
        PocGroup g = knownGroup(msg.optString(PocMsgField.KEY_GROUP_NO, msg.optString(PocMsgField.KEY_POC_TEL)));
        if (g == null) return;
        g.setGroupState(msg.optInt(PocMsgField.KEY_STATUS, PocGroup.GROUP_STATUS_online));
        String speaker = msg.optString(PocMsgField.KEY_SPEAKER);
        g.setSpeaker(TextUtils.isEmpty(speaker) ? null : speaker);
        g.setSpeaking(!TextUtils.isEmpty(speaker));
        String[] onlines = strings(msg, PocMsgField.KEY_ONLINES);
        if (onlines != null) g.setOnlines(onlines);
        String[] members = strings(msg, PocMsgField.KEY_MEMBERS);
        if (members != null) g.setMembers(members);
    }

    @Override
    public void onPocSwitched(PocMsg pocMsg) {
        if (ok(pocMsg)) {
            String tel = pocMsg.optString(PocMsgField.KEY_POC_TEL, pocMsg.optString(PocMsgField.KEY_GROUP_NO));
            if (!TextUtils.isEmpty(tel)) currentTel = tel;
            pocOnLine = true;
        }
        broadcast(ACTION_GROUP_SWITCH, EXTRA_GROUP_BROADCAST_ACTION, currentTel);
    }

    @Override
    public void onPocExited(PocMsg pocMsg) {
        // out of the group, still logged in to PoC: another group can be joined
        if (ok(pocMsg)) currentTel = null;
        updateView("on_poc_exit");
    }

    @Override
    public void onPttRequested(PocMsg pocMsg) {
        PocGroup g = getCurrentGroup();
        if (g != null && ok(pocMsg)) {
            g.setSpeaker(PocManager.getInstance().getPocTel());
            g.setSpeaking(true);
        }
        updateView("on_ptt_status");
    }

    @Override
    public void onPttReleased(PocMsg pocMsg) {
        PocGroup g = getCurrentGroup();
        if (g != null) {
            g.setSpeaker(null);
            g.setSpeaking(false);
        }
        updateView("on_ptt_status");
    }

    @Override
    public void onSosOpened(PocMsg pocMsg) {
        sosOpenSending = ok(pocMsg);
        updateView("on_sos");
    }

    @Override
    public void onSosClosed(PocMsg pocMsg) {
        sosOpenSending = false;
        updateView("on_sos");
    }

    @Override
    public void onPocTmpGroupResult(PocMsg pocMsg) {
        reloadData();
    }

    @Override
    public void onPocJoinTmpGroupResult(PocMsg pocMsg) {
        Context ctx = context();
        if (ctx == null) return;
        // the PoC page reads the members asked for ("member") and whether they were joined ("state")
        String[] members = pocMsg == null ? null : strings(pocMsg, PocMsgField.KEY_MEMBERS);
        Intent intent = new Intent(ACTION_MEMBER_JOIN_STATE);
        intent.putExtra(EXTRA_POC_BROADCAST_ACTION, pocMsg == null ? null : pocMsg.optString(PocMsgField.KEY_RESULT));
        intent.putExtra("member", members == null ? new String[0] : members);
        intent.putExtra("state", ok(pocMsg));
        ctx.sendBroadcast(intent);
    }

    /** The platform asks for the camera: it is streamed to the video port the request names. */
    @Override
    public void onCloudEyeOpened(PocMsg pocMsg) {
        PocManager.getInstance().connect2VideoPort(pocMsg.optString(PocMsgField.KEY_IP), pocMsg.optInt(PocMsgField.KEY_PORT, 0));
        PocManager.getInstance().resOpenCloudEye(true, pocMsg.getSeq());
        stopCloudEye();
        startCloudEye();
        Base.SV.isOpenCloudEye = true;
        PocManager.getInstance().notifyFirstVideoInfo(Base.SV.getResolutionStr(), String.valueOf(Base.CS.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512)));
        updateView("on_cloud_eye");
    }

    @Override
    public void onCloudEyeClosed(PocMsg pocMsg) {
        stopCloudEye();
        Base.SV.isOpenCloudEye = false;
        PocManager.getInstance().resCloseCloudEye(true, pocMsg.getSeq());
        updateView("on_cloud_eye");
    }

    /** The back camera, drawn into the encoder, whose H.264 goes to the PoC video service (as a video call's does to its socket). */
    private synchronized void startCloudEye() {
        int[] size = Base.SV.getVideoSize();
        int fps = Base.CS.getInt("GENERIC_VIDEO_FPS", 20);
        int rotation = ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        CameraHelper.Param param = new CameraHelper.Param();
        param.setCameraId(CameraHelper.getBackCameraId());
        param.setPreviewSize(size[0], size[1]);
        param.setFps(fps);
        param.setEnableAutoFocus(true);
        cloudEyeCamera = new CameraHelper(param);
        cloudEyeEncoder = new FboEncodeManager(rotation, new Size(size[0], size[1]), fps, Base.CS.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512));
        cloudEyeEncoder.setOnEncodeFrameCallback(new FboEncodeManager.OnEncodeFrameCallback() {
            @Override
            public void onEncodeBuffer(byte[] data) {
                PocManager.getInstance().onReceiveLocalH264Data(data);
            }

            @Override
            public void onSpsPpsCreate(byte[] sps, byte[] pps) {
                PocManager.getInstance().onReceiveSpsPpsData(sps, pps);
            }
        });
        cloudEye = new CameraEGLRenderer(rotation, cloudEyeCamera, cloudEyeEncoder);
        cloudEye.start();
    }

    private synchronized void stopCloudEye() {
        if (cloudEye == null) return;
        cloudEyeCamera.release();
        cloudEyeEncoder.release();
        cloudEye.release();
        cloudEye = null;
    }

    @Override
    public void onCloudEyeAudioOpened(PocMsg pocMsg) {
        cloudEyeAudio = true;
    }

    @Override
    public void onCloudEyeAudioClosed(PocMsg pocMsg) {
        cloudEyeAudio = false;
    }

    @Override
    public void onJoinTmpGroup(PocMsg pocMsg) {
        reloadData();
        broadcast(GROUP_SWITCH, null, null);
    }

    @Override
    public void onCancelJoinTempPoc(PocMsg pocMsg) {
        reloadData();
        broadcast(GROUP_SWITCH, null, null);
    }

    @Override
    public void onNotifiedGroupSwitch(PocMsg pocMsg) {
        onPocSwitched(pocMsg);
    }

    @Override
    public void onNotifiedSpeaking(PocMsg pocMsg) {
        PocGroup g = knownGroup(pocMsg.optString(PocMsgField.KEY_GROUP_NO, currentTel));
        if (g != null) {
            String speaker = pocMsg.optString(PocMsgField.KEY_SPEAKER);
            g.setSpeaker(TextUtils.isEmpty(speaker) ? null : speaker);
            g.setSpeaking(!TextUtils.isEmpty(speaker));
        }
        broadcast(ACTION_GROUP_SPEAKER_CHANGE, null, null);
    }

    @Override
    public void onNotifiedMemStatus(PocMsg pocMsg) {
        Context ctx = context();
        if (ctx == null) return;
        Intent intent = new Intent(UPDATE_ON_MEMBER_STATUS);
        intent.putExtra("memberTel", pocMsg.optString(PocMsgField.KEY_MEMBER));
        intent.putExtra("state", pocMsg.optString(PocMsgField.KEY_STATE));
        ctx.sendBroadcast(intent);
    }

    @Override
    public void onNotifiedGroupStatus(PocMsg pocMsg) {
        applyGroupStatus(pocMsg);
        PocGroup g = knownGroup(pocMsg.optString(PocMsgField.KEY_GROUP_NO));
        if (g != null) {
            String[] leaves = strings(pocMsg, PocMsgField.KEY_LEAVE_MEMBERS);
            g.setLeaves(leaves);
        }
        broadcast(UPDATE_ON_GROUP_STATUS, EXTRA_GROUP_BROADCAST_ACTION, pocMsg.optString(PocMsgField.KEY_GROUP_NO));
    }

    /** The platform sets the cloud eye's resolution (CIF, 480P, 720P, 1080P): a running camera restarts at it. */
    @Override
    public void onChangeResolution(PocMsg pocMsg) {
        isReSetResolution = true;
        String resolution = pocMsg.optString(PocMsgField.KEY_VIDEO_RESOLUTION);
        Base.CS.putInt("GENERIC_CLOUD_RESOLUTION", Base.SV.getVideoIdWithResolution(resolution), true);
        if (cloudEye != null) {
            stopCloudEye();
            startCloudEye();
        }
        PocManager.getInstance().resChangeCloudEyeResolution(true, pocMsg.getSeq(), resolution);
        PocManager.getInstance().notifyChangedVideoInfo(Base.SV.getResolutionStr(), String.valueOf(Base.CS.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512)));
    }

    @Override
    public void onNetDiag(PocMsg pocMsg) {
    }

    @Override
    public void onAliveRepeatFail() {
        onLine = false;
        pocOnLine = false;
        updateView("on_alive_fail");
    }

    @Override
    public void onUpdateState(String updateState) {
        updateView(updateState);
    }

    @Override
    public void onDownAudioOpen(PocMsg pocMsg) {
        PocManager.getInstance().resDownAudioOpen(true, pocMsg.optInt(PocMsgField.KEY_SEQ, 0));
    }

    @Override
    public void onDownAudioClose(PocMsg pocMsg) {
    }
}
