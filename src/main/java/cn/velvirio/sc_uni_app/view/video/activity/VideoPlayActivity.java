/*
 * Plays one surveillance device's live video over a SIP call in a full-screen view, and lets the
 * user switch to sibling devices, steer the camera and push the stream to chosen members. initView
 * reads the device from the launching intent, dials its short number and registers a receiver.
 * Each SIP invite broadcast then goes through handleSipEvent, which binds the video manager to the
 * TextureView on CONNECTED and closes the viewing record on TERMINATED. A VideoRecordBean opened
 * by newRecord lives from dial to hang-up and is written once by saveRecord. Leaving always goes
 * through closeVideo's staged, delayed teardown.
 */
package cn.velvirio.sc_uni_app.view.video.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.api.BussinessApiImpl;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.PowerManagerUtil;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.contact.SelectMemberActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.widget.NavController;
import cn.velvirio.sc_uni_app.widget.VideoListDialog;
import cn.jaldevel.sc_sip.SipInviteEventTypes;
import cn.jaldevel.sc_sip.SipSession;
import cn.jaldevel.sc_sip.cloudplatform.CloudPlatformMessageCmdHelper;
import cn.jaldevel.sc_sip.event.SipInviteEvent;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import velvirio.cn.sc_base.log.SCLog;
import velvirio.sc_network.OnRemoteDataListsListener;
import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.model.VideoRecordBean;
import velvirio.sc_video.service.impl.VideoServiceImpl;

/**
 * 视频播放
 */
public class VideoPlayActivity extends BaseActivity implements VideoListDialog.OnVideoItemClickListener, NavController.OnNavAndDirectionListner {
    private static final String TAG = VideoPlayActivity.class.getName();
    TextView mTvClose;
    TextView mTvTitle;
    ImageView mImgLeader;
    ImageView mImgPush;
    ImageView mImgReplay;
    ImageView mImgList;
    TextureView mTtvVideo;

    private VideoLayerInfo mVideoLayerInfo;
    private BroadcastReceiver mBroadCastRecv;

    private SipSession mAVSession;
    private VideoServiceImpl mVideoService;

    /**
     * Matches the member picker's result in onActivityResult to the push action.
     */
    private static final int REQUEST_CODE_SELECT = 1;
    private BussinessApiImpl mBussinessApi;

    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    /**
     * Horizontal travel in raw pixels that a move must exceed to count as a slide; for example,
     * down at x=600 and move to x=350 gives 250 > 200, so isSliding is set.
     */
    private final float MINSLOPDISTANCE = 200;
    private boolean isSliding = false;
    private VideoListDialog mVideoListDialog;

    private float lastVolumeValue = 0;
    /**
     * True only between a CONNECTED event and the next INPROGRESS or TERMINATED; TERMINATED reads
     * it to tell whether the camera ever opened.
     */
    private boolean connected = false;

    /**
     * Static, so it is still readable after this instance is gone; closeVideo sets it to the
     * finish moment and TERMINATED resets it to 0.
     */
    public static long lastFinishTime = 0;

    private CloudPlatformMessageCmdHelper cmdHelper;

    private PowerManagerUtil powerManagerUtil;
    /**
     * Call ID captured on INPROGRESS; every later event whose session has a different ID is
     * ignored by handleSipEvent.
     */
    private String currentCallId;
    /**
     * Short number of the device that was dialed, also the target of the pan-tilt commands.
     */
    private String currentTel;
    /**
     * Open viewing record, non-null from newRecord until saveRecord writes it and clears it.
     */
    private VideoRecordBean mVideoRecordBean;
    NavController mNcVideo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    private void initBindView() {
        mTvClose = findViewById(R.id.tv_close);
        mTvTitle = findViewById(R.id.tv_title);
        mImgLeader = findViewById(R.id.img_leader);
        mImgPush = findViewById(R.id.img_push);
        mImgReplay = findViewById(R.id.img_replay);
        mImgList = findViewById(R.id.img_list);
        mTtvVideo = findViewById(R.id.ttv_video);
        mNcVideo = findViewById(R.id.nc_video);

        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeVideo();
            }
        });
        mImgLeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mImgPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the picker to return account IDs; the chosen IDs come back through
                // onActivityResult under REQUEST_CODE_SELECT.
                Bundle bundle = new Bundle();
                bundle.putBoolean(SelectMemberActivity.EXTRA_GET_ACC_ID, true);
                bundle.putString(SelectMemberActivity.EXTRA_TITLE_NAME, "选择要推送的人员");
                startActivityForResult(SelectMemberActivity.class, bundle, REQUEST_CODE_SELECT);
            }
        });
        mImgReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mImgList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog exists only after the sibling list has loaded, and never for a pushed
                // video, so before that the tap does nothing.
                if (mVideoListDialog != null) {
                    mVideoListDialog.show(view);
                }

            }
        });
    }

    @Override
    public void initView() {

        // Views are bound first because getData may hide mImgList.
        initBindView();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The service must exist before getData, which uses it to fetch the sibling devices.
        mVideoService = new VideoServiceImpl(this, DataModel.getVideoUrl(SipManager.getInstance()), DataModel.getInstance().token);
        getData();
        initReceiver();

        cmdHelper = new CloudPlatformMessageCmdHelper(this);
        powerManagerUtil = new PowerManagerUtil();

        // Dials only when the intent carried a device; without one nothing is called and the
        // direction control stays unwired.
        if (mVideoLayerInfo != null) {
            currentTel = mVideoLayerInfo.getDev_short_num();
            CallUtil.makeSurveillanceCall(this, sipContext, currentTel);
            // Opened right after dialing, so the record's start time is the dial time.
            newRecord();
            mNcVideo.setOnNavAndDirectListener(this);
        }

        mBussinessApi = new BussinessApiImpl(this, DataModel.getBusinessUrl(SipManager.getInstance()));
    }

    /**
     * 初始化广播监听
     */
    private void initReceiver() {
        mBroadCastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT".equals(intent.getAction())) {
                    handleSipEvent(intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.jaldevel.sip.SipInviteEventArgs.ACTION_INVITE_EVENT");
        filter.setPriority(100);
        // Unregistered in onDestroy; the receiver only forwards invite events to handleSipEvent.
        registerReceiver(mBroadCastRecv, filter);
    }

    private void getData() {
        if (getIntent() != null) {
            mVideoLayerInfo = getIntent().getParcelableExtra(VideoInfoActivity.EXTRA_DATA);
            if (mVideoLayerInfo != null) {

                // A pushed video gets no sibling list, so the list button is hidden and no dialog
                // is built.
                if (mVideoLayerInfo.getIsPushed()) {
                    mImgList.setVisibility(View.GONE);
                } else {
                    // Fetches every device under the same parent; the match is marked selected and
                    // replaces mVideoLayerInfo, so the activity and the dialog share one object,
                    // and position stays -1 if nothing matches.
                    mVideoService.getChildVideoData(mVideoLayerInfo.getParentid(), new OnRemoteDataListsListener<VideoLayerInfo>() {
                        @Override
                        public void onSuccess(List<VideoLayerInfo> list) {
                            int position = -1;
                            for (VideoLayerInfo info : list) {

                                // If several entries share the device ID, the last one wins both
                                // the selection and the position.
                                if (info.getDev_id().equals(mVideoLayerInfo.getDev_id())) {
                                    info.setSelected(true);
                                    mVideoLayerInfo = info;
                                    position = list.indexOf(info);
                                }

                            }

                            currentTel = mVideoLayerInfo.getDev_short_num();
                            mVideoListDialog = new VideoListDialog(VideoPlayActivity.this, list);
                            mVideoListDialog.setClickListener(VideoPlayActivity.this);
                            mVideoListDialog.setLastPlayPostion(position);
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            ToastUtil.showToast(VideoPlayActivity.this, errMsg);
                        }

                        @Override
                        public void onNullData() {

                        }
                    });
                }

            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A left slide opens the device list: DOWN stores the start, MOVE marks a slide once the
        // horizontal travel passes the threshold, UP opens the dialog.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                //移动
                moveX = event.getRawX();
                moveY = event.getRawY();

                //减少多余触摸
                if (Math.abs(moveX - downX) > MINSLOPDISTANCE) {
                    isSliding = true;
                }

                break;

            case MotionEvent.ACTION_UP:
                //离开
                if (event.getRawX() - downX <= 0 && isSliding) {
                    if (mVideoListDialog != null) {
                        mVideoListDialog.show(mImgList);
                    }
                }

                // Cleared on every lift so the next gesture starts fresh.
                isSliding = false;

                break;
        }

        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through the delayed teardown instead of finishing at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeVideo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with boardView in onPause, so the effect lasts only while the screen is in front.
        powerManagerUtil.brightView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (powerManagerUtil != null) {
            powerManagerUtil.boardView();
        }
    }


    @Override
    protected void onDestroy() {
        SCLog.e(TAG, "hangUpCall onDestroy");
        // Runs on every destroy, so the call and the video manager are released even when the
        // activity ends some other way than closeVideo.
        hungUpVideo();
        if (mBroadCastRecv != null) {
            unregisterReceiver(mBroadCastRecv);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeVideo();
    }

    private void hungUpVideo() {
        // A session is known only after a broadcast arrived; the video manager is destroyed either
        // way.
        if (mAVSession != null) {
            mAVSession.hangUpCall("hangUp Video Play");
            // saveRecord reads mVideoLayerInfo, hence the check before it.
            if (mVideoLayerInfo != null && mVideoRecordBean != null) {
                saveRecord();
            }
        }

        sipContext.getVideoManager().destroy();

    }

    private void closeVideo() {//关闭页面

        // Rendering stops first, hang-up follows 100 ms later and finish 300 ms after that, so
        // about 400 ms pass from the tap to finish.
        sipContext.getVideoManager().stopRender();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                hungUpVideo();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        finish();

                        lastFinishTime = System.currentTimeMillis();

                    }
                }, 300);

            }
        }, 100);


    }

    private void handleSipEvent(Intent intent) {
        // The session comes from the SIP context, not the intent, so it is whichever call is
        // current when the broadcast arrives.
        mAVSession = sipContext.getCurrentSession();

        if (mAVSession == null) {
            Log.e(TAG, "Invalid session object");
            // When the call can't be followed, any open record is closed so its viewing time is
            // kept.
            saveRecord();
            return;
        }

        SipInviteEvent eventArgs = intent.getParcelableExtra("EXTRA_SipEventArgsINVITE_ARGS");
        if (eventArgs == null) {
            SCLog.e(TAG, "Invalid event args");
            saveRecord();
            return;
        }

        SipInviteEventTypes eventTypes = eventArgs.eventType;

        if (eventTypes == null) {
            // A missing type is treated as TERMINATED once the record has been saved.
            saveRecord();
            eventTypes = SipInviteEventTypes.TERMINATED;
        }

        // Only INPROGRESS may adopt a new call ID; any other event must come from the call
        // recorded then, so late events from a call left during a switch are dropped.
        if (eventTypes != SipInviteEventTypes.INPROGRESS) {
            if (!TextUtils.equals(mAVSession.getCallIDString(), currentCallId)) {
                return;
            }
        }
        switch (eventTypes) {
            case INPROGRESS://正在呼叫
                connected = false;
                // Audio stays muted while ringing and is unmuted on CONNECTED or TERMINATED.
                sipContext.setVolumeSilent(true);
                currentCallId = mAVSession.getCallIDString();
                break;
            case CONNECTED:
                // Binds output to the TextureView, then opens the socket and sends the pre-stream
                // request, in that order.
                sipContext.getVideoManager().init(mTtvVideo);

                sipContext.getVideoManager().startSocket();
                if (mVideoListDialog != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again because the dialog can change during the 500 ms delay.
                            if (mVideoListDialog != null) {
                                mVideoListDialog.setPlaying(true);
                            }
                        }
                    }, 500);
                }
                sipContext.getVideoManager().sendPreStream();
                sipContext.setVolumeSilent(false);
                connected = true;
                Log.i(TAG, "CONNECTED");

                break;
            case TERMINATED://断开连接
                sipContext.setVolumeSilent(false);
                saveRecord();
                // Ending without ever reaching CONNECTED means the camera never delivered video.
                if (!connected) {
                    ToastUtil.showToast(this, "无法打开摄像头");
                }
                connected = false;
                lastFinishTime = 0;
                Log.i(TAG, "TERMINATED");
                break;
            case EARLY_MEDIA:
                Log.i(TAG, "EARLY_MEDIA");
                break;
        }
    }

    @Override
    public void onVideoItemClick(int position, final VideoLayerInfo videoLayerInfo) {
        // Switching hangs up the old call, saves its record and resets the video view before the
        // new device is dialed.
        if (mAVSession != null) {
            SCLog.e(TAG, "sipSession hangUpCall onVideoItemClick");
            mAVSession.hangUpCall("hangUpCall VideoPlayActivity onVideoItemClick");
            saveRecord();
            sipContext.getVideoManager().destroyPart();
            sipContext.getVideoManager().changeTextureView(null, null, false);
            sipContext.getVideoManager().changeTextureView(null, mTtvVideo, false);
        }

        // The new dial and record start 500 ms later, after the old call's hang-up has been
        // issued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, mVideoLayerInfo and currentTel still describe the old device.
                mVideoLayerInfo = videoLayerInfo;
                currentTel = mVideoLayerInfo.getDev_short_num();
                CallUtil.makeSurveillanceCall(VideoPlayActivity.this, sipContext, currentTel);
                newRecord();
            }
        }, 500);

        ToastUtil.showToast(this, "切换中");


    }


    @Override
    public void onNavAndDirection(int direction) {
        if (mAVSession != null) {
            sipContext.sendCloudPlatform(cmdHelper.start(direction), currentTel);
        }
    }

    @Override
    public void onNavUp() {
        if (mAVSession != null) {
            sipContext.sendCloudPlatform(cmdHelper.stop(), currentTel);
        }
    }

    private void saveRecord() {
        // Pushed videos are never recorded; clearing the bean after the write keeps a later
        // TERMINATED or hang-up from storing it twice.
        if (mVideoLayerInfo != null && !mVideoLayerInfo.isPushed()) {
            if (mVideoRecordBean != null) {
                mVideoRecordBean.setStopTime(new Date());
                VideoDataManager.getInstance().getVideoRecordManager().insertOrReplace(mVideoRecordBean);
                mVideoRecordBean = null;
            }
        }
    }

    private void newRecord() {
        // Without a short number no record opens, and mVideoRecordBean keeps its previous value.
        if (!mVideoLayerInfo.isPushed() && !TextUtils.isEmpty(mVideoLayerInfo.getDev_short_num())) {
            mVideoRecordBean = new VideoRecordBean();
            mVideoRecordBean.setVideoId(mVideoLayerInfo.getId());
            mVideoRecordBean.setStartTime(new Date());
            mVideoRecordBean.setDevTel(mVideoLayerInfo.getDev_short_num());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results are only passed to super.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT:
                    long[] accIds = data.getLongArrayExtra(SelectMemberActivity.EXTRA_ARGS_SELECT_ACC_IDS);
                    if (accIds == null) {
                        return;
                    }
                    // IDs are joined without brackets or spaces: [12, 34] becomes "[12, 34]" and
                    // then "12,34", and an empty array gives an empty string.
                    mBussinessApi.pushVideo("1", mVideoLayerInfo.getDev_id(), mVideoLayerInfo.getDev_short_num(), Arrays.toString(accIds).replace("[", "").replace("]", "").replace(" ", "").trim(), new OnRemoteDataListsListener() {
                        @Override
                        public void onSuccess(List list) {
                            ToastUtil.showToast(context, "推送成功");
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            ToastUtil.showToast(context, errMsg);
                        }

                        @Override
                        public void onNullData() {

                        }
                    });
                default:
                    break;
            }
        }
        // Every result, handled or not, also reaches the base implementation.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
