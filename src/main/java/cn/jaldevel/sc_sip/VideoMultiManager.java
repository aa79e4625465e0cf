/*
 * Runs the video side of a multi-party meeting call. It captures the local camera, encodes it, and
 * sends it over one main channel with socket number 0. It also opens up to nine remote member
 * streams, each keyed by a socket number from TTVS and decoded into its own TextureView. Typical
 * order: initMulti builds the camera pipeline and meeting receiver, and startSocket opens the main
 * channel. requrstOpenVideo asks the session for a member's stream, and the AddVideo response
 * broadcast leads to initMultiSocket opening that stream's transport, whose data flows into the
 * matching decoder. USE_RTP_TERMINAL picks between RtpTerminalMultiManager and plain UDP/TCP
 * sockets. videoResMap, listenerNums and a main-looper handler re-request streams that deliver no
 * key frame, and destroy tears everything down.
 */
package cn.jaldevel.sc_sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.WindowManager;

import cn.jaldevel.sc_sip.meeting.MeetingMessage;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageArgs;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageOps;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageTypes;
import cn.jaldevel.sc_sip.sipsdp.SdpMediaInfo;
import cn.jaldevel.sc_sip.sipsdp.SessionMediaInfo;
import cn.jaldevel.utils.TaskThreadPoolFactory;

import com.velvirio.sc_rtp_terminal.RtpTerminalMultiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pjsip.camera.CameraHelper;
import org.pjsip.decode.IVideoDecoder;
import org.pjsip.decode.VideoDecodeFactory;
import org.pjsip.decode.VideoDecoderCallback;
import org.pjsip.decode.h264.BaseH264Decoder;
import org.pjsip.decode.h265.BaseH265Decoder;
import org.pjsip.encode.FboEncodeManager;
import org.pjsip.gles.CameraEGLRenderer;
import org.pjsip.socket.ISCSocket;
import org.pjsip.socket.ISocketCallback;
import org.pjsip.socket.NakedStreamPacketizer;
import org.pjsip.socket.Packetizer;
import org.pjsip.socket.RtpPacket;
import org.pjsip.socket.RtpPacketizer;
import org.pjsip.socket.TcpSocket;
import org.pjsip.socket.UdpSocket;

import velvirio.cn.sc_base.log.SCLog;

public class VideoMultiManager implements VideoDecoderCallback, ISocketCallback,
		RtpPacketizer.OnRtpPacketListener , NakedStreamPacketizer.OnNakedStreamListener, RtpTerminalMultiManager.IVideoRtpTerminalCallback {
	private static final String TAG= "VideoMultiManager";
	
	/**
	 * Non-null only between initPjCameraParam and destroyCamera; initPjCameraParam returns early
	 * while it is set, so the camera pipeline is built at most once per init/destroy cycle.
	 */
	private CameraHelper cameraHelper;
	/**
	 * Draws camera frames to the local preview surface and feeds encodeManager; it is created and
	 * released together with cameraHelper under cameraLock.
	 */
	private CameraEGLRenderer eglRenderer;
	/**
	 * Its encoded frames go straight to rtpPacketizer through setOnEncodeFrameCallback.
	 */
	private FboEncodeManager encodeManager;
	/**
	 * A NakedStreamPacketizer or RtpPacketizer, fixed when the camera pipeline is built; it calls
	 * back onNakedStreamPacketComplete or onRtpPacketComplete respectively.
	 */
	private Packetizer rtpPacketizer;
	/**
	 * WindowManager display rotation (0 to 3), read once at camera setup and used by the encoder,
	 * the renderer and getCorrectPreviewSize.
	 */
	int displayRotation;
	HandlerThread mThread;

	/**
	 * Main-channel socket for the non-terminal path; sendPreStream maps socket number 0 to this
	 * field rather than to the sockets map.
	 */
	private ISCSocket scSocket;
	/**
	 * Per-member sockets for the non-terminal path, keyed by socket number; initMultiSocket
	 * destroys and replaces an existing entry and requrstCloseVideo removes it.
	 */
	private Map<Integer, ISCSocket>  sockets = new HashMap<>();// 多路的消息来往

	/**
	 * Keyed by socket number; getFreeSocketNum treats a TTVS number as free exactly when no
	 * decoder is stored under it.
	 */
	private Map<Integer, IVideoDecoder> decodeManagers = new HashMap<>(); // 多路的图像显示
	private BroadcastReceiver receiver;

	private TextureView localTextureView;

	/**
	 * Keyed by socket number; updatePicParam looks the view up here to rescale it when the decoder
	 * reports a new picture size.
	 */
	private Map<Integer, TextureView> remoteTextureViews = new HashMap<>();
	
	/**
	 * Filled by updatePicParam so changeTextureViewToFull can reapply the last decoded size after
	 * switching views.
	 */
	private Map<Integer, Size> screenMapVideoSizes = new HashMap<>(); // 所有的键是 textureView 的hashcode

	// 远端视频最大接收数量
	public static final int[] TTVS =  {10001, 20002, 30003, 40004, 50005 ,60006, 70007,80008,90009};

	/**
	 * Incremented on every requrstOpenVideo; the retry handler stops re-requesting once a socket's
	 * count reaches LISTENER_REQUEST_NUM_MAX * 2.
	 */
	private Map<Integer, Integer> listenerNums = new HashMap<>(); // 多路的监听请求次数
	/**
	 * The handler compares against twice this value, so retries stop at a count of 6.
	 */
	public static final int LISTENER_REQUEST_NUM_MAX = 3;
	/**
	 * Main-looper handler whose message what is a socket number; removeAndSendMsg arms it 7000 ms
	 * ahead to check whether that stream has delivered a key frame.
	 */
	private Handler listenerHandler;

	/**
	 * One bean per requested member stream, keyed by socket number; the bean also holds the number
	 * and tel, so lookups by tel scan the values.
	 */
	private Map<Integer, VideoResBean> videoResMap = new HashMap<>();// 多路监听请求
	/**
	 * Optional video codec types of the current session, handed to VideoDecodeFactory to choose a
	 * decoder; cleared on destroy.
	 */
	private ArrayList<String> types = new ArrayList<>();
	
	/**
	 * Guards building and releasing the camera pipeline and the sendPreviewStream toggle.
	 */
	private final Object cameraLock = new Object();
	
	/**
	 * When false, neither local nor remote views get a scaling transform.
	 */
	private boolean scaleVideo = true;

	/**
	 * Size applied by changeTextureViewToFull when no size has been recorded for the item view;
	 * each recorded size overwrites it.
	 */
	private int decodeVideoWidth = 480;
	private int decodeVideoHeight = 720;

	/**
	 * Cleared by initMulti and set again by destroy.
	 */
	private boolean isDestroy = true;
	private long destroyDecoderTime = 0;

	/**
	 * Set by initSocket once the main channel is up; startSocket returns early while it is true,
	 * and only destroy clears it.
	 */
	private boolean isStartSocket = false;
	private boolean isIntiDecoder = false;

	/**
	 * Gate for outgoing local video in both packetizer callbacks; reset to true whenever the
	 * camera pipeline is rebuilt.
	 */
	private boolean sendPreviewStream = true;
	
	/**
	 * Terminal managers keyed by socket number; key 0 is the main-channel manager also held in
	 * rtpTerminalManager.
	 */
	private Map<Integer, RtpTerminalMultiManager> terminalManagers = new HashMap<>();
	
	/**
	 * checkLastFrameTime reports a stream stopped when its last frame is at least this many
	 * milliseconds old.
	 */
	public static final long STREAM_DURATION_TIMEOUT = 3000;

	private VideoStreamUpdateListener videoStreamUpdateListener;
	
	private SipContext sipContext;
	
	/**
	 * Static and reloaded from configuration in prepareRtp, initPjCameraParam and getLocalUdpPort,
	 * so the most recent read decides the transport path everywhere.
	 */
	private static boolean USE_RTP_TERMINAL = true;

	/**
	 * Main-channel terminal manager with socket number 0; created by prepareRtp and dropped by
	 * destroyMySocket or destroySocket.
	 */
	private RtpTerminalMultiManager rtpTerminalManager;
	/**
	 * Counts packets sent on the main channel in onRtpPacketComplete; reset by initMulti and
	 * reStartSocket.
	 */
	private int testCount = 0;
	/**
	 * Counts packets received in onReceivedData; reset when a decoder is created, reset or
	 * released.
	 */
	private int receivedCount = 0;
	private int level = 1;

	public boolean isStartSocket(){
		return  isStartSocket;
	}

	/*
	o	同时显示一个画面 SPLIT_SCREEN_1
o	同时显示四个画面 SPLIT_SCREEN_4
o	同时显示9个画面 SPLIT_SCREEN_9
 */
	public static final int SPLIT_SCREEN_1 = 1;
	public static final int SPLIT_SCREEN_4 = 4;
	public static final int SPLIT_SCREEN_9 = 9;
	
	/**
	 * The handler is created here, not in initMulti, so it exists before any request or close call
	 * touches it.
	 */
	public VideoMultiManager(SipContext sipContext){
		this.sipContext = sipContext;
		initHandler();
	}
	
	/**
	 * Each step guards itself: camera setup returns if a camera exists, the receiver registers
	 * only once and prepareRtp creates the main manager only if missing. So a repeated call mainly
	 * resets the counters and the destroy flag.
	 */
	public void initMulti(){
		
		testCount = 0;
		receivedCount = 0;
		
		SCLog.e(TAG,"initMulti()");
		isDestroy = false;
		
		initPjCameraParam();
		registerBroadcastReceiver();
		prepareRtp();
	}
	
	/**
	 * Registers the manager under key 0 so that sendPreStream(0) finds it; when the configuration
	 * flag is false nothing is created and an existing manager is left in place.
	 */
	public void prepareRtp() {
		SipConfigurationService configurationService = sipContext.getConfigurationService();
		USE_RTP_TERMINAL = configurationService.getBoolean("GENERAL_USE_TRANS_OPTIMSipConfigurationEntry", true);
		if (USE_RTP_TERMINAL) {
			SCLog.e(TAG,"prepareRtp 111 new RtpTerminalMultiManager");
			
			if (rtpTerminalManager == null) {
				SCLog.e(TAG,"prepareRtp 222 new RtpTerminalMultiManager");
				rtpTerminalManager = new RtpTerminalMultiManager(0);
				rtpTerminalManager.setRtpTerminalCallback(this);
				
				terminalManagers.put(0, rtpTerminalManager);
			}

		}
	}
	
	/**
	 * Preview size comes from preIndex: 0 gives 352x288, 1 gives 640x480, 2 gives 1280x720, 3
	 * gives 1920x1080, and any other value keeps 352x288. getBestPreviewSize then fits that
	 * request to the camera's supported sizes. For example, preIndex 2 requests 1280x720.
	 */
	private void initPjCameraParam(){
		synchronized (cameraLock) {
			if (cameraHelper != null) {
				return;
			}
			
			SipConfigurationService configurationService = sipContext.getConfigurationService();
			USE_RTP_TERMINAL = configurationService.getBoolean("GENERAL_USE_TRANS_OPTIMSipConfigurationEntry", true);
			int preIndex = configurationService.getInt("QOS_PREF_VIDEO_MULTI_SIZE.SipConfigurationEntry",0);
			
			boolean useFfc = configurationService.getBoolean("GENERAL_USE_FFCSipConfigurationEntry", false);
			
			int cameraId = 0;
			// Camera 1 is chosen only when the device reports at least two cameras and the
			// front-facing-camera flag is on; otherwise camera 0 is used.
			if (Camera.getNumberOfCameras() >= 2 && useFfc) {
				cameraId = 1;
			}
			int y= getPreHeight(preIndex);
			int x= getPreWidth(preIndex);
			
			Log.d(TAG, "preIndex=" + preIndex + "  h,w=" + y + "," + x);
			Point point = getBestPreviewSize(cameraId, x, y);
			
			int previewWidth = point.x;
			int previewHeight = point.y;
			// Defaults of 20 fps and 512 kbps apply when the keys are missing.
			int frameRate = configurationService.getInt("GENERIC_VIDEO_FPS",  20);
			int bitrate = configurationService.getInt("GENERIC_VIDEO_UPLOAD_KBPS", 512);
			boolean enableAutoFocus = configurationService.getBoolean("ENABLE_CAMERA_AUTO_FOCUS.SipConfigurationEntry", false);
			

			CameraHelper.Param param = new CameraHelper.Param();
			param.setCameraId(cameraId);
			param.setPreviewSize(previewWidth, previewHeight);
			param.setFps(frameRate);
			param.setEnableAutoFocus(enableAutoFocus);

			cameraHelper = new CameraHelper(param);
			displayRotation = ((WindowManager) sipContext.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getRotation();
			
			Log.d(TAG, "preIndex=" + preIndex + "  y,x=" + previewHeight + "," + previewWidth + ", fps=" + frameRate
					+ ",bitrate=" + bitrate +",displayRotation=" + displayRotation);
			
			// The packetizer type is fixed here; a later change of the configuration flag takes
			// effect only after destroy and a new initMulti.
			if(USE_RTP_TERMINAL){
				rtpPacketizer =new NakedStreamPacketizer(sipContext.getContext(),  this);
			}else{
				rtpPacketizer = new RtpPacketizer(this);
			}

			encodeManager = new FboEncodeManager(displayRotation, new Size(previewWidth, previewHeight), frameRate, bitrate);
			// Output chain: encoder, then packetizer, then this class's packet callback, then the
			// network.
			encodeManager.setOnEncodeFrameCallback(rtpPacketizer);

			eglRenderer = new CameraEGLRenderer(displayRotation, cameraHelper, encodeManager);
			// The renderer starts before any preview surface exists; a surface is attached later
			// through updateLocationTextureView.
			eglRenderer.start();
			sendPreviewStream = true;
		}
	}
	
	/**
	 * Registers on the application context, so the receiver outlives any single activity until
	 * unregisterBroadcastReceiver runs. The exported-flag overload is used from API 33 (TIRAMISU),
	 * where it first exists.
	 */
	private void registerBroadcastReceiver() {
		SCLog.e(TAG,"registerBroadcastReceiver()");
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT".equals(intent.getAction())) {
						handleMeetingInfo(intent);
					}
				}
			};
	
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("cn.jaldevel.sip.SipMeetingMessageArgs.ACTION_MEETING_EVENT");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				sipContext.getContext().getApplicationContext().registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				sipContext.getContext().getApplicationContext().registerReceiver(receiver, intentfilter);
			}
		}
	}
	
	/**
	 * Detaches any previous view first, which also tells the renderer its surface is gone. If the
	 * new view's surface already exists, onSurfaceTextureAvailable will not fire, so the surface
	 * is pushed to the renderer directly here. eglRenderer must already exist, meaning initMulti
	 * has run.
	 */
	public void updateLocationTextureView(TextureView local) {
		
		Log.i(TAG,"updateLocationTextureView: " + (local == null ? "null" :  local.hashCode()));
		removeLocalTextureView();
		localTextureView = local;
		if (localTextureView != null) {
			localTextureView.setSurfaceTextureListener(new EncodeSurfaceTextureListener());
			if (local.isAvailable()) {
				eglRenderer.screenSurfaceChanged(localTextureView.getSurfaceTexture(), localTextureView.getMeasuredWidth(), localTextureView.getMeasuredHeight());
				onTextureAvailable();
			}
		}
	}
	/**
	 * Forwards the preview surface lifecycle to the renderer and rescales the local view after
	 * every create or resize.
	 */
	private class EncodeSurfaceTextureListener implements TextureView.SurfaceTextureListener {
		int surfaceWidth;
		int surfaceHeight;

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

			Log.i(TAG, "egl onSurfaceTextureAvailable: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()) + ", width=" + width + ", height=" + height);

			surfaceWidth = width;
			surfaceHeight = height;

			if (eglRenderer != null) {
				eglRenderer.screenSurfaceCreated(surface, surfaceWidth, surfaceHeight);
			}
			onTextureAvailable();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.i(TAG, "egl onSurfaceTextureSizeChanged: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()) + ", width=" + width + ", height=" + height);

			surfaceWidth = width;
			surfaceHeight = height;

			if (eglRenderer != null) {
				eglRenderer.screenSurfaceChanged(surface, surfaceWidth, surfaceHeight);
			}
			onTextureAvailable();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.i(TAG, "egl onSurfaceTextureDestroyed: SurfaceTexture" + (surface == null ? "null" : surface.hashCode()));

			if (eglRenderer != null) {
				eglRenderer.screenSurfaceDestroyed();
			}
			// Returning false leaves releasing the SurfaceTexture to the caller rather than the
			// TextureView.
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	}
	
	/**
	 * Also runs at the start of updateLocationTextureView, and works when no view is attached.
	 */
	public void removeLocalTextureView(){
		if (localTextureView != null) {
			Log.i(TAG, "removeLocalTextureView: " + localTextureView.hashCode());
			localTextureView.setSurfaceTextureListener(null);
		}
		localTextureView = null;
		if (eglRenderer != null) {
			eglRenderer.screenSurfaceDestroyed();
		}
	}
	
	/**
	 * Opens the main channel on first use, then re-requests this member's stream if it has not yet
	 * delivered a key frame.
	 */
	public void refreshMediaInfo(int socketNum){
		SCLog.e(TAG,"refreshMediaInfo()");
		if (!isStartSocket) {
			SCLog.e(TAG,"refreshMediaInfo(): initSocket()");
			startSocket();
		}
		refreshVideo(socketNum);
	}
	
	/**
	 * Walks TTVS in order and returns the first number with no decoder; returns 0 when all nine
	 * have one.
	 */
	public int getFreeSocketNum(){
		for (int i = 0; i < TTVS.length; i++) {
			int socketNum = TTVS[i];
			if (decodeManagers.get(socketNum) == null) {
				return socketNum;
			}
		}
		return 0;
	}
	
	/**
	 * Fails quietly, without creating a decoder, when there is no session or no media info.
	 * Otherwise the session's codec types pick the decoder, and both decoder and view are stored
	 * under socketNum, replacing earlier entries for that number.
	 */
	public void initTextureDecoder(TextureView textureView,int socketNum){

		receivedCount = 0;
		
		if (sipContext.getCurrentSession() == null) {
			SCLog.e(TAG, "initMultiDecoder getCurrentSession = null");
			return;
		}

		SessionMediaInfo mediaInfo = sipContext.getCurrentSession().getSessionMediaInfo();
		SCLog.i(TAG, "initMultiDecoder mediaInfo: " + (mediaInfo == null ? "null" : mediaInfo.toString()));

		if (mediaInfo == null)
			return;
		
		types = mediaInfo.getOptionalVideoTypes();
		
		IVideoDecoder decodeManager = VideoDecodeFactory.getVideoDecode(socketNum, types, textureView);
		decodeManager.setDecoderCallback(this);
		decodeManagers.put(socketNum, decodeManager);
		
		remoteTextureViews.put(socketNum,textureView);
		
		
	}
	
	
	/**
	 * Each message is a 7000 ms check for one socket number. If the stream has a tel but no key
	 * frame, it is closed and reopened, and the reopen arms the next check. Trace: the first open
	 * sets the count to 1, and each failed check reopens and adds 1. When a check finds the count
	 * at 6, it stops, so there are at most five automatic retries.
	 */
	public void initHandler(){
		if (listenerHandler == null) {
			listenerHandler = new Handler(Looper.getMainLooper(), new Handler.Callback(){
	
				@Override
				public boolean handleMessage(Message msg) {
					int socketNum = msg.what;
					VideoResBean videoResBean = videoResMap.get(socketNum);
					if (videoResBean != null) {
						String tel = videoResBean.getTel();
						if (!TextUtils.isEmpty(tel)) {
							if (!videoResBean.getHasKeyFrame()) {
								Integer requestCount = listenerNums.get(socketNum);
								if (requestCount != null && requestCount >= LISTENER_REQUEST_NUM_MAX * 2) {
									Log.e(TAG, socketNum + " requestVideoInfo requrstOpenVideo return 请求视频次数 超过>" + requestCount);
									return true;
								} 
								requestVideoInfo(socketNum, tel);
							}
						}
					}
					return false;
				}
				
			});
		}
	}
	
	/**
	 * Runs the runnable on the main looper after time milliseconds; it does nothing before a
	 * handler exists.
	 */
	public void handleRun(Runnable runnable,int time) {
		if (listenerHandler != null) {
			listenerHandler.postDelayed(runnable, time);
		}
	}
	
	/**
	 * The socket setup runs on the executor after registering that thread with the library. Then,
	 * only while the encoder codec exists, it forces up to three key frames 1400 ms apart, about
	 * 4.2 s in total. If the codec is not created, the loop ends at once without sleeping.
	 */
	public void startSocket(){
		SCLog.e(TAG," startSocket : " + (!isStartSocket && !isDestroy));
		
		if (isStartSocket) {
			SCLog.e(TAG," startSocket return : "  + "isDestroy=" + isDestroy + ",isStartSocket=" + isStartSocket);
			return;
		}
		
		TaskThreadPoolFactory.VIDEO_MANAGER_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				sipContext.libRegisterThread(Thread.currentThread().getName());
				initSocket();
				if (encodeManager != null) {
					for (int i = 0; i < 3 && encodeManager != null; i++) {
						if(encodeManager.isCodecCreated()){
							encodeManager.updateIKeyFrame();
							try {
								Thread.sleep(1400);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Unlike startSocket it ignores isStartSocket and always drops the main channel first. On the
	 * terminal path it recreates the manager and binds its local port before reconnecting.
	 * isStartSocket is left true.
	 */
	public void reStartSocket(){
		Log.e(TAG,"netlog reStartSocket  ==> isDestroy=" + isDestroy + ",isStartSocket=" + isStartSocket);
		destroyMySocket();
		testCount = 0;
		if(USE_RTP_TERMINAL){
			prepareRtp();
			getLocalUdpPort();
		}
		
		TaskThreadPoolFactory.VIDEO_MANAGER_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				sipContext.libRegisterThread(Thread.currentThread().getName());
				initSocket();
				if (encodeManager != null) {
					for (int i = 0; i < 3 && encodeManager != null; i++) {
						if(encodeManager.isCodecCreated()){
							encodeManager.updateIKeyFrame();
							try {
								Thread.sleep(1400);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * On the terminal path it needs rtpTerminalManager from prepareRtp and configures it from the
	 * session's video address and SDP. On the socket path it connects only when no main socket
	 * exists yet. Both paths end by sending pre-stream packets, marking the channel started and
	 * asking the server to close its SBC video.
	 */
	private void initSocket(){
		if(USE_RTP_TERMINAL){
			SCLog.e(TAG, "initSocket() 111");
			
			SipConfigurationService configurationService = sipContext.getConfigurationService();
			configurationService.getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false);

			SipSession session = sipContext.getCurrentSession();

			if (session == null) {
				SCLog.e(TAG, "initSocket() session=null");
				return;
			}
			SCLog.e(TAG, "initSocket() 222");

			SessionMediaInfo mediaInfo = session.getSessionMediaInfo();
			if (mediaInfo == null) {
				SCLog.e(TAG, "initSocket() mediaInfo=null");
				return;
			}
			SCLog.e(TAG, "initSocket() 333 videoip=" + mediaInfo.getVideoIp() + ",port=" + mediaInfo.getVideoPort());
			SdpMediaInfo sMediaInfo = mediaInfo.getVideoSdp();
			if (sMediaInfo == null) {
				SCLog.e(TAG, "initSocket() videoMediaInfo==null");
				return;
			}

			// SDP mapping: the transport is UDP unless "a=pro:tcp" is present. The resend, FEC and
			// order-lost flags are 1 when their line exists. The integer attributes default to
			// feccol 8, fecrow 8, fecmode 0, fecgroup 8, orderwindow 1024 and nackwindow 1024.
			rtpTerminalManager.setVideoInfo(session.getCallIDString(), mediaInfo.getVideoIp(),mediaInfo.getVideoPort(),
					true,!sMediaInfo.hasAttributeLine("a=pro:tcp"), true,
					sMediaInfo.hasAttributeLine("a=resendflag") ? 1
							: 0,
					sMediaInfo.hasAttributeLine("a=fecflag") ? 1
							: 0,
					sMediaInfo.getAttributeIntValue("a=feccol",
							8), sMediaInfo
							.getAttributeIntValue(
									"a=fecrow", 8),
					sMediaInfo
							.getAttributeIntValue(
									"a=fecmode", 0),
					sMediaInfo
							.getAttributeIntValue(
									"a=fecgroup",
									8),
					sMediaInfo
							.getAttributeIntValue(
									"a=orderwindow",
									1024),
					sMediaInfo.hasAttributeLine("a=orderlost") ? 1
							: 0,
					sMediaInfo
							.getAttributeIntValue(
									"a=nackwindow",
									1024));
			rtpTerminalManager.startReceivingVideo();
			SCLog.e(TAG, "initSocket() 444");

			// Sent before isStartSocket is set; sendPreStream itself waits 200 ms on the executor
			// before sending.
			sendPreStream(0);
			isStartSocket = true;
			closeSbcVideo();
			SCLog.e(TAG, "initSocket() 555");
		}else{
		
			SCLog.i(TAG, "initSocket:" +(sipContext.getCurrentSession() == null ? "null" : "session=" + sipContext.getCurrentSession().getCallIDString()));
			
			if (scSocket == null && sipContext.getCurrentSession() != null) {
				
				SipConfigurationService configurationService = sipContext.getConfigurationService();
				boolean useUdp = configurationService.getBoolean("GENERAL_USE_UDP_TRANSSipConfigurationEntry", false);
				
				SipSession session = sipContext.getCurrentSession();
				SessionMediaInfo mediaInfo = session.getSessionMediaInfo();
				if(mediaInfo == null){
					SCLog.e(TAG, "initSocket: mediaInfo == null");
					return;
				}

				Log.d(TAG, "netlog isUdp="+useUdp +",videoIp="+mediaInfo.getVideoIp() + ",port=" + mediaInfo.getVideoPort());
				SCLog.e(TAG, "initSocket: CallID=" + session.getCallIDString());
				if (useUdp) {
					// Socket number 0 marks this as the main channel, matching the mapping in
					// sendPreStream.
					scSocket = new UdpSocket(mediaInfo.getVideoIp(), mediaInfo.getVideoPort(), session.getCallIDString(), 0);
					((UdpSocket) scSocket).lossTooMatchAction = lossTooMatchRunnable;  
					((UdpSocket) scSocket).setCallback(this);
				} else {
					scSocket = new TcpSocket(mediaInfo.getVideoIp(), mediaInfo.getVideoPort(), session.getCallIDString(), 0);
					((TcpSocket) scSocket).setCallback(this);
				}
				
				sendPreStream( 0);
				isStartSocket = true;
				closeSbcVideo();
			} else {
				SCLog.e(TAG, "scSocket != null || sipContext.getCurrentSession() == null");
			}
		}
	}
	
	/**
	 * Sends a CloseSbcVideo meeting request on the current session; it does nothing when there is
	 * no session.
	 */
	public void closeSbcVideo(){
		SCLog.i(TAG, "closeSbcVideo()");
		if (sipContext.getCurrentSession() != null) {
			SCLog.i(TAG, "closeSbcVideo() sendInfo");
			sipContext.getCurrentSession().sendMeetingConReq(SipMeetingMessageTypes.CloseSbcVideo);
		}
	}
	
	/**
	 * Re-requests only when the bean has a tel and no key frame has arrived since the last open.
	 */
	private void refreshVideo(int socketNum){
		SCLog.e(TAG,"refreshMediaInfo(): refreshVideo() 检查是否需要重请求视频流信息");
		VideoResBean resBean = videoResMap.get(socketNum);
		if (resBean != null && !TextUtils.isEmpty(resBean.getTel())) {
			// 检查是否需要重请求视频流信息  
			if (!resBean.getHasKeyFrame()) {
				requestVideoInfo(socketNum, resBean.getTel());
			}
		}
	}
	
	/**
	 * Closes first, then reopens 50 ms later on the main looper; the log carries a stack trace to
	 * show which path triggered the retry.
	 */
	private void requestVideoInfo(final int socketNum,final String tel) {
		SCLog.e(TAG, "requestVideoInfo(): 需求重新关闭并请求视频流信息 socketNum=" + socketNum + ", tel=" + tel+","+Log.getStackTraceString(new Throwable("requestVideoInfo")));
		requrstCloseVideo(tel);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				SCLog.e(TAG, "requestVideoInfo "+" 进行了延时操作： socketNum=" + socketNum + ", tel=" + tel);
				requrstOpenVideo(socketNum, tel);
			}
		}, 50);
	}
	/**
	 * Linear scan returning the first bean whose tel matches under TextUtils.equals; returns null
	 * when none matches.
	 */
	private VideoResBean  getVideResByTel(String tel){
		VideoResBean videoResBean ;
		for (Map.Entry<Integer, VideoResBean> entry : videoResMap.entrySet()) {
			videoResBean = entry.getValue();
			if (TextUtils.equals(tel, videoResBean.getTel())) {
				return videoResBean;
			}
		}
		return null;
	}
	private String getTelBySocketNum(int socketnum){
		VideoResBean videoResBean = videoResMap.get(socketnum);
		if(videoResBean != null){
			return videoResBean.getTel();
		}
		return null;
	}
	/**
	 * Sends CloseVideo, cancels the pending retry check, clears key-frame state, reports the
	 * stream stopped and destroys its plain socket. The bean stays in videoResMap, so a later
	 * requrstOpenVideo for the same number replaces it.
	 */
	public void requrstCloseVideo(String tel){
		if(sipContext.getCurrentSession() == null)
			return;
		
		VideoResBean  resBean = getVideResByTel(tel);
		if (resBean != null) {
			int socketNum = resBean.getSocketNum();
			SCLog.e(TAG, "requrstCloseVideo() tel="  + tel +", socketNum=" + socketNum );
			sendCloseInfo(socketNum , tel);
			listenerHandler.removeMessages(socketNum);
			resBean.setHasKeyFrame(false);
			resBean.setLastFrameTime(0);
			
			if(videoStreamUpdateListener != null){
				videoStreamUpdateListener.onStreamStop(socketNum);
			}
			
			if (sockets.get(socketNum) != null) {
				sockets.get(socketNum).destroy();
				sockets.remove(socketNum);
			}
			
		} else {
			Log.i(TAG, "xxx==> requrstCloseVideo videoResBean=="+resBean+", tel="+tel);
		}
		
	}
	
	private void sendCloseInfo(int socketNum,String tel){
		
		// Without a tel or a session, no CloseVideo request is sent.
		if (TextUtils.isEmpty(tel)  || sipContext.getCurrentSession() == null) 
			return ;
		
		SCLog.e(TAG, "sendCloseInfo() socketNum=" + socketNum + ", tel=" + tel+"----关闭-----已发出请求-------");
		
		sipContext.getCurrentSession().sendMeetingMultiReq(SipMeetingMessageTypes.CloseVideo,tel);
	}
	
	/**
	 * Always replaces the bean with a fresh one (no key frame, time 0), sends AddVideo and arms
	 * the 7000 ms check. A count of null or 0 becomes 1, and any other count is incremented, so
	 * clearReOpenVideoCount restarts the retry budget.
	 */
	public void requrstOpenVideo(int socketNum,String tel){
		if (sipContext.getCurrentSession() == null) {
			SCLog.e(TAG, "requrstOpenVideo return session==null");
			return ;
		}
		VideoResBean videoResBean = new VideoResBean(socketNum, tel);
		videoResMap.put(socketNum, videoResBean);
		SCLog.e(TAG, "requrstOpenVideo() videoResMap.put tel=" + tel + ", socketNum=" + socketNum );

		sendOpenInfo(socketNum , tel);
		removeAndSendMsg(socketNum);
		
		Integer runtimes = listenerNums.get(socketNum);
		Log.i(TAG, "requrstOpenVideo socketNum=" + socketNum + " tel=" + tel + " , requestCount==" + runtimes);
		if (runtimes == null || runtimes == 0) {
			runtimes = 1;
			listenerNums.put(socketNum, runtimes);
		} else {
			listenerNums.put(socketNum, ++runtimes);
		}
		
	}
	
	/**
	 * Removing before sending keeps at most one pending check per socket number; a new request
	 * restarts the 7000 ms window.
	 */
	private void removeAndSendMsg(int socketNum) {
		if(listenerHandler != null){
			listenerHandler.removeMessages(socketNum);
			listenerHandler.sendEmptyMessageDelayed(socketNum, 7000);
		}
	}
	
	/**
	 * Without a tel or a session, no AddVideo request is sent.
	 */
	private void sendOpenInfo(int socketNum,String tel){
		if(TextUtils.isEmpty(tel)  || sipContext.getCurrentSession() == null) 
			return;
		SCLog.e(TAG, "requrstOpenVideo() socketNum=" + socketNum + ", tel=" + tel+"---开启------已发出请求-------");
		sipContext.getCurrentSession().sendMeetingMultiReq(SipMeetingMessageTypes.AddVideo,tel);
	}
	
	/**
	 * Handles meeting broadcasts scoped "meeting". An AddVideo response whose result contains
	 * "suc" opens that member's transport with the address and call id from the message. A
	 * protocol of exactly "udp" selects UDP, and anything else selects TCP. CloseVideo responses
	 * are only logged. MemberVolume notifications reach the listener when volume is not negative;
	 * a missing volume reads as -1.
	 */
	private void handleMeetingInfo(Intent intent) {
		SipMeetingMessageArgs eventArgs = intent.getParcelableExtra("EXTRA_SipEventArgs");
		if (eventArgs == null) {
			Log.e(TAG, "Invalid event args");
			return;
		}
		
		SipMeetingMessageOps ops = eventArgs.getOp();
		SipMeetingMessageTypes type = eventArgs.getType();
		
		MeetingMessage message = eventArgs.getMessage();
		if (SipMeetingMessageOps.RESPONSE ==  ops && "meeting".equals(message.optString("scope"))) {
			Log.i(TAG, "-------" + "handleMeetingInfo: " + message.getData().toString());
			
			if (SipMeetingMessageTypes.AddVideo == type) {
				final String tel = message.optString("tel");
				final String videoIp = message.optString("video_ip");
				final int videoPort = message.optInt("video_port", 0);
				final String callId = message.optString("drainage_id");
				String tcp = message.optString("protocol");
				final boolean useUdp = TextUtils.equals(tcp, "udp");
				
				String result = message.optString("result");
				
				SCLog.e(TAG, "handleMeetingInfo() requrstOpenVideo AddVideo: tel=" + tel + ", videoIp=" + videoIp + ", videoPort=" + videoPort + ", suc=" + result + ", callId=" + callId + ", isUdp=" + useUdp);
				if(!TextUtils.isEmpty(result) && result.contains("suc")){
					// Opening the transport is moved to the executor; the receiver itself runs on
					// the main thread.
					TaskThreadPoolFactory.VIDEO_MANAGER_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							sipContext.libRegisterThread(Thread.currentThread().getName());
							initMultiSocket(tel,videoIp,videoPort,callId,useUdp);
						}
					});
				}
			}
			else if (SipMeetingMessageTypes.CloseVideo == type) {
				String tel = message.optString("tel");
				SCLog.e(TAG, "handleMeetingInfo() CloseVideo: " + message.getData().toString());
			}
		}
		else if (SipMeetingMessageOps.NOTIFY ==  ops && "meeting".equals(message.optString("scope"))) {
			if(SipMeetingMessageTypes.MemberVolume == type){
				String tel = message.optString("member");
				int volume = message.optInt("volume", -1);
				
				if(volume > -1 && videoStreamUpdateListener != null){
					videoStreamUpdateListener.onSpeakingMember(tel, volume);
				}
				
			}
		}
	}
	
	/**
	 * The response names the member by tel, so the socket number comes from the bean stored by the
	 * earlier requrstOpenVideo; without that bean nothing is opened. Either path destroys any
	 * previous manager or socket for the number before storing the new one. It then sends
	 * pre-stream packets so the server learns this endpoint.
	 */
	private void initMultiSocket(String tel, String videoIp,int videoPort,String callId, boolean isUdp) {
		
		SCLog.e(TAG, "initMultiSocket: tel=" + tel + ", videoIp=" + videoIp + ", videoPort=" + videoPort + ", callId=" + callId + ", isUdp=" + isUdp);
		
		VideoResBean videoResBean = getVideResByTel(tel);
		if (videoResBean == null) {
			SCLog.e(TAG, "initMultiSocket xxx videoResBean==null 初始化时候 没有 " + "VideoResBean");
			return;
		}
		
		int socketNum = videoResBean.getSocketNum();
		if(USE_RTP_TERMINAL){
			SipSession session = sipContext.getCurrentSession();

			if (session == null) {
				SCLog.e(TAG, "initSocket() session=null");
				return;
			}

			SessionMediaInfo mediaInfo = session.getSessionMediaInfo();
			if (mediaInfo == null) {
				SCLog.e(TAG, "initSocket() mediaInfo=null");
				return;
			}
			SdpMediaInfo sMediaInfo = mediaInfo.getVideoSdp();

			// Each member stream gets its own manager with its own local port, built before its
			// video info is set.
			RtpTerminalMultiManager rtpTerminalManager = new RtpTerminalMultiManager(socketNum);
			rtpTerminalManager.setRtpTerminalCallback(this);
			rtpTerminalManager.buildSocketPort();
			
			synchronized (terminalManagers) {
			if (terminalManagers.get(socketNum) != null) {
				Log.i(TAG ,  "rtp destroy initMultiSocket requrstOpenVideo terminalManagers="+terminalManagers.get(socketNum)+", socketNum=="+socketNum);
				terminalManagers.get(socketNum).destroy();
			}
			terminalManagers.put(socketNum, rtpTerminalManager );
			}
			
			
			// Address, call id and UDP choice come from the AddVideo response, while the FEC,
			// resend and window settings reuse the main session's video SDP with the same defaults
			// as initSocket.
			rtpTerminalManager.setVideoInfo(callId, videoIp, videoPort , true ,   isUdp, true,
					sMediaInfo.hasAttributeLine("a=resendflag") ? 1: 0,
					sMediaInfo.hasAttributeLine("a=fecflag") ? 1 : 0,
					sMediaInfo.getAttributeIntValue("a=feccol", 8),
					sMediaInfo.getAttributeIntValue("a=fecrow", 8),
					sMediaInfo.getAttributeIntValue("a=fecmode", 0),
					sMediaInfo.getAttributeIntValue("a=fecgroup", 8),
					sMediaInfo.getAttributeIntValue("a=orderwindow",1024),
					sMediaInfo.hasAttributeLine("a=orderlost") ? 1: 0,
					sMediaInfo.getAttributeIntValue("a=nackwindow", 1024));
			rtpTerminalManager.startReceivingVideo();
			
			sendPreStream(socketNum);
			
			SCLog.e(TAG, "----- RtpTerminalMultiManager requrstOpenVideo initMultiSocket--------"+"socketNum=" + socketNum+ ", tel=" + tel  );
		}
		else{
		ISCSocket sc_Socket = null;
		
		if (sockets.get(socketNum) != null) {
			sockets.get(socketNum).destroy();
			sockets.remove(socketNum);
		}

		if (isUdp) {
			sc_Socket = new UdpSocket(videoIp, videoPort,callId,socketNum);
			((UdpSocket) sc_Socket).lossTooMatchAction = lossTooMatchRunnable;
			((UdpSocket) sc_Socket).setCallback(this);
		} else {
			sc_Socket = new TcpSocket(videoIp, videoPort,callId,socketNum);
			((TcpSocket) sc_Socket).setCallback(this);
		}
		sockets.put(socketNum, sc_Socket);
		
		SCLog.e(TAG, "-----"+"initMultiSocket requrstOpenVideo --------"+"socketNum=" + socketNum+ ", tel=" + tel + ", scSocket1=" + sockets.get(socketNum) );

		sendPreStream(socketNum);
		}
	
	}
		
	/**
	 * Returns without a session. Otherwise, after 200 ms on the executor, it sends five pre-info
	 * packets through the terminal manager and five call-id packets through the plain socket,
	 * whichever exists for this number. It also re-arms the key-frame check. Exceptions are caught
	 * and printed.
	 */
	public void sendPreStream(final int socketNum ) {

		
		try {
			if (sipContext.getCurrentSession() == null) {
				return ;
			}
			
			TaskThreadPoolFactory.VIDEO_MANAGER_EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					
				
					RtpTerminalMultiManager localRtp = terminalManagers.get(socketNum);
					if (localRtp != null) {
						Log.e(TAG, "rtpTerminalManager sendPreStream");
						for (int i = 0; i < 5; i++) {
							localRtp.sendPreInfo();
						}
						removeAndSendMsg(socketNum);
					}
					
					ISCSocket socket = sockets.get(socketNum);
					String tel = getTelBySocketNum(socketNum);
					removeAndSendMsg(socketNum);
					// The main channel lives in scSocket, not in the sockets map, so number 0 is
					// redirected here.
					if(socketNum == 0){
						socket = scSocket;
					}
					
					SCLog.e(TAG, "sendPreStream: socketNum=" + socketNum + ", tel=" + tel);
					
					if (socket != null) {
						for (int i = 0; i < 5; i++) {
							socket.sendPreCallId();
						}
					} else {
						SCLog.e(TAG, "sendPreStream: socketNum=" + socketNum + ", socket=null");
					}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Non-terminal outgoing path: each finished RTP packet goes out whole over the main socket.
	 * Packets are dropped while the preview is switched off or before the main socket exists.
	 */
	@Override
	public void onRtpPacketComplete(byte[] rtpData) {
		
		if(!sendPreviewStream ){
			Log.e(TAG,"关闭本地摄像头 sendPreviewStream==" + sendPreviewStream);
		}
		
		if (scSocket == null || !sendPreviewStream) {
			return;
		}
		RtpPacket rtpPacket = new RtpPacket(rtpData, rtpData.length);
		rtpPacket.getSequenceNumber();
		rtpPacket.getTimestamp();
		VideoDecodeFactory.rtpPayloadType(0, rtpData);
		VideoDecodeFactory.rtpPayloadNalUnitType(0, rtpData);
		
		if (!VideoDecodeFactory.rtpPayloadIsFUsStart(0, rtpData)) {
			VideoDecodeFactory.rtpPayloadIsFUsEnd(0, rtpData);
		}
		
		testCount++;
		scSocket.sendPacket(rtpData, rtpData.length);
	}
	
	@Override
	public void updatePicParam(int socketNum,int w, int h) {
		if (scaleVideo) {
			Log.d(TAG, "updatePicParam video width[" + w + "] height[" + h + "]" + "  socketnum=" + socketNum);
			TextureView textureView = remoteTextureViews.get(socketNum);
			updateTextureByVideoSize(textureView, w, h);

			TextureView item = remoteTextureViews.get(socketNum);
			if (item != null) {
				screenMapVideoSizes.put(item.hashCode(), new Size(w, h));
			}
		}
	}
	
	/**
	 * Installed on every UdpSocket; it posts a warning log to the main thread.
	 */
	private Runnable lossTooMatchRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(VideoMultiManager.this.sipContext != null){
				new Handler(Looper.getMainLooper()).post(new Runnable(){
	
					@Override
					public void run()
					{
						SCLog.w(TAG, "UdpSocket receiver packet slow");
					}
					
				});
			}
		}
	};
	
	/**
	 * For each TTVS number with a bean, a last frame at least 3000 ms old clears the key-frame
	 * flag and reports a stop; otherwise it reports an update. With the last frame at 10000, now
	 * 12999 reports an update and now 13000 reports a stop. A bean still at time 0 always reports
	 * a stop.
	 */
	public void checkLastFrameTime(){
		
		long now = System.currentTimeMillis();
		for (int i = 0; i < TTVS.length; i++) {
			int socketNum = TTVS[i];
			
			VideoResBean videoResBean = videoResMap.get(socketNum);
			if (videoResBean == null) {
				continue;
			}
			
			long lastFrameTime = videoResBean.getLastFrameTime();
			if(now - lastFrameTime >= STREAM_DURATION_TIMEOUT){
				videoResBean.setHasKeyFrame(false);
				if(videoStreamUpdateListener != null){
					videoStreamUpdateListener.onStreamStop(socketNum);
				}
			}
			else{
				if(videoStreamUpdateListener != null){
					videoStreamUpdateListener.onStreamUpdate(socketNum);
				}
			}
		}
		
	}
	
	/**
	 * Marks the member's stream stopped locally without sending any request or touching its
	 * socket.
	 */
	public void closeWebcam(String tel){
		VideoResBean resBean = getVideResByTel(tel);
		if (resBean != null) {
			final int socketNum = resBean.getSocketNum();
			resBean.setHasKeyFrame(false);
			if(videoStreamUpdateListener != null){
				videoStreamUpdateListener.onStreamStop(socketNum);
			}
		}
	}
	/**
	 * Non-terminal receive path: every packet goes to the socket's decoder. Until the first key
	 * frame, the NAL type decides whether it is one: 5 for H.264 decoders and 20 for H.265
	 * decoders. A key frame is recorded only when a listener is set. After that, every available
	 * packet refreshes lastFrameTime.
	 */
	@Override
	public void onReceivedData(int socketNum, byte[] data, int len) {

		RtpPacket rtpPacket = new RtpPacket(data, len);
		rtpPacket.getSequenceNumber();
		rtpPacket.getTimestamp();
		VideoDecodeFactory.rtpPayloadType(0, data);
		int payNalType = VideoDecodeFactory.rtpPayloadNalUnitType(0, data);
		
		if (!VideoDecodeFactory.rtpPayloadIsFUsStart(0, data)) {
			VideoDecodeFactory.rtpPayloadIsFUsEnd(0, data);
		}
		receivedCount++;
		if (decodeManagers.get(socketNum) != null ) {
			decodeManagers.get(socketNum).handleRtpData(rtpPacket);
		}
		
		if (rtpPacket.isAvailable()) {
			
			long timeMillis = System.currentTimeMillis();
			VideoResBean videoResBean = videoResMap.get(socketNum);
			if (videoResBean != null) {
				if(!videoResBean.getHasKeyFrame()){
					boolean keyFrame = false;
					if(decodeManagers.get(socketNum) != null){
						if(decodeManagers.get(socketNum) instanceof BaseH264Decoder){
							keyFrame = (payNalType == BaseH264Decoder.NAL_TYPE_IDR);
						}
						else if(decodeManagers.get(socketNum) instanceof BaseH265Decoder){
							if(payNalType == BaseH265Decoder.PAYLOAD_HEADER_TYPE_IDR){
								keyFrame = true;
							}
						}
					}

					if(keyFrame && videoStreamUpdateListener != null){
						videoResBean.setHasKeyFrame(true);
						videoResBean.setLastFrameTime(timeMillis);
						Log.i(TAG, "checkLastFrameTime 222 onStreamUpdate="+socketNum);
						videoStreamUpdateListener.onStreamUpdate(socketNum);
					}
				}
				else{
					videoResBean.setLastFrameTime(timeMillis);
				}
			}
		}
		
	}

	/**
	 * Applies only to TCP sockets whose number is one of TTVS.
	 */
	@Override
	public void decodeFramesOutOfXPS(int ttvNum) {
		for (int i = 0; i < TTVS.length; i++) {
			if (ttvNum == TTVS[i]) {
				if (sockets.get(ttvNum) instanceof TcpSocket) {
					((TcpSocket)sockets.get(ttvNum)).minusFrameCount();
				}
				break;
			}
		}
	}
	
	@Override
	public boolean resetDecoder(int socketNum) {
		receivedCount = 0;
		if (decodeManagers.get(socketNum) != null && decodeManagers.get(socketNum).getTextureView() != null) {
			decodeManagers.get(socketNum).resetDecode();
			return true;
		}
		return false;
	}
	
	/**
	 * Setting 0 makes the next requrstOpenVideo count as the first, restoring the full retry
	 * budget.
	 */
	public void clearReOpenVideoCount(int socketNum){
		listenerNums.put(socketNum, 0);
	}
	
	/**
	 * When a decoder with a bound view exists, it is destroyed and removed and true is returned,
	 * leaving the view mapping in place. Otherwise only the view mapping is removed and false is
	 * returned.
	 */
	public boolean releaseDecoder(int socketNum) {
		
		receivedCount = 0;
		
		Log.d(TAG,"Meetxxx releaseDecoder 111 socketnum="+socketNum);
		if (decodeManagers.get(socketNum) != null && decodeManagers.get(socketNum).getTextureView() != null) {
			decodeManagers.get(socketNum).destroy();
			Log.d(TAG,"Meetxxx releaseDecoder 222 socketnum="+socketNum);
			decodeManagers.remove(socketNum);
			Log.d(TAG,"Meetxxx releaseDecoder 333 socketnum="+socketNum);
			return true;
		}
		remoteTextureViews.remove(socketNum);
		Log.d(TAG,"Meetxxx releaseDecoder 444 socketnum="+socketNum);
		return false;
	}
	
	/**
	 * Forwards only for socket numbers listed in TTVS that have a decoder.
	 */
	@Override
	public void dropCurrentPic(int socketNum) {
		for (int i = 0; i < TTVS.length; i++) {
			if (socketNum == TTVS[i] && decodeManagers.get(socketNum) != null) {
				decodeManagers.get(socketNum).dropCurrentFrame();
			}
		}
	}
	
	/**
	 * Opens the camera briefly to read its supported sizes and keeps the last size that fits
	 * inside the request and beats the current best in either dimension. Request 640x480 with
	 * [320x240, 640x360, 800x600]: 320x240, then 640x360; 800x600 does not fit. If nothing fits or
	 * the camera cannot be opened, the requested size is returned.
	 */
	private Point getBestPreviewSize(int cameraId, final int videoWidth, final int videoHeight) {
		int bestWidth = 0;
		int bestHeight = 0;

		List<Camera.Size> fullList = null;
		try {
			Camera open = Camera.open(cameraId);
			Camera.Parameters parameters1 = open.getParameters();
			fullList = parameters1.getSupportedPreviewSizes();
			open.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (fullList != null) {
			for (Camera.Size currentSize : fullList) {
				if (currentSize.width <= videoWidth && currentSize.height <= videoHeight) {
					if (currentSize.width > bestWidth || currentSize.height > bestHeight) {
						bestWidth = currentSize.width;
						bestHeight = currentSize.height;
					}
				}
			}
		}

		if (bestWidth <= 0 || bestHeight <= 0 || (videoWidth == bestWidth && videoHeight == bestHeight)) {
			return new Point(videoWidth, videoHeight);
		}
		return new Point(bestWidth, bestHeight);
	}
	
	/**
	 * Rescales the local preview to the camera size after orienting it to the display rotation.
	 */
	public void onTextureAvailable() {
		if (scaleVideo && cameraHelper != null) {
			Size videoSize = cameraHelper.getSupportPreviewSize();

			Size videoSize1 = getCorrectPreviewSize(displayRotation, videoSize);

			Log.d(TAG, "videoxxx 222 videoSize w=" + videoSize1.getWidth() + ",h=" + videoSize1.getHeight());

			updateTextureByVideoSize(localTextureView, videoSize1);
		}
	}

	/**
	 * Rotation 0 or 2 makes the width the smaller side, and 1 or 3 makes it the larger side. For
	 * example, 1280x720 at rotation 0 becomes 720x1280, and at rotation 1 it stays 1280x720.
	 */
	private Size getCorrectPreviewSize(int displayRotation, Size previewSize) {
		if (displayRotation == 0 || displayRotation == 2) {
			if (previewSize.getWidth() > previewSize.getHeight()) {
				return new Size(previewSize.getHeight(), previewSize.getWidth());
			} else {
				return new Size(previewSize.getWidth(), previewSize.getHeight());
			}
		} else {
			if (previewSize.getWidth() > previewSize.getHeight()) {
				return new Size(previewSize.getWidth(), previewSize.getHeight());
			} else {
				return new Size(previewSize.getHeight(), previewSize.getWidth());
			}
		}
	}
	
	private void updateTextureByVideoSize(TextureView textureView, Size videoSize){
		updateTextureByVideoSize(textureView, videoSize.getWidth(), videoSize.getHeight());
	}
	
	public void setScaleVideo(boolean need){
		this.scaleVideo = need;
	}
	
	public void setVideoStreamUpdateListener(VideoStreamUpdateListener listener){
		this.videoStreamUpdateListener = listener;
	}
	
	/**
	 * Ignored while no renderer exists, so it only matters between camera setup and teardown; the
	 * camera keeps capturing either way.
	 */
	public void sendPreview(boolean on){
		synchronized (cameraLock) {
			if(eglRenderer != null){
				sendPreviewStream = on;
			}
		}
	}
	/**
	 * cameraHelper is non-null whenever eglRenderer is, since both are built and released together
	 * under this lock.
	 */
	public boolean isSendPreview(){
		synchronized (cameraLock) {
			return (eglRenderer != null && cameraHelper.isPreviewing() && sendPreviewStream);
		}
	}
	/**
	 * Open streams are closed before videoResMap is cleared because requrstCloseVideo finds each
	 * bean by tel in that map. That close also sends CloseVideo and cancels each pending retry
	 * check. Camera, views, decoders, receiver and sockets follow, and the flags reset so
	 * initMulti can run again.
	 */
	public void destroy(){
		SCLog.e(TAG,"destroy 111");
		for (int i = 0; i < TTVS.length; i++) {
			int socketNum = TTVS[i];
			VideoResBean resBean = videoResMap.get(socketNum);
			if (resBean != null) {
				resBean.setHasKeyFrame(false);
				resBean.setLastFrameTime(0);
				if(!TextUtils.isEmpty(resBean.getTel())){
					requrstCloseVideo(resBean.getTel());
				}
			}
		}
		listenerNums.clear();
		videoResMap.clear();
		
		SCLog.e(TAG,"destroy 222 isStartSocket=" + isStartSocket);
		
		destroyCamera();
		removeRemoteTextureView();
		SCLog.e(TAG,"destroy 333");
		destroyDecoder();
		unregisterBroadcastReceiver();
		SCLog.e(TAG,"destroy 444 isStartSocket=" + isStartSocket);
		
		destroySocket();
		
		isDestroy = true;
		isStartSocket = false;
		SCLog.e(TAG,"destroy 555 isStartSocket=" + isStartSocket);
		isIntiDecoder = false;
		types.clear();
		SCLog.e(TAG,"destroy 666");
	}
	
	/**
	 * Destroys every decoder, empties the map, so every TTVS number becomes free again, and
	 * records the time.
	 */
	private void destroyDecoder(){
		for (IVideoDecoder decodeManager : decodeManagers.values()) {
			if (decodeManager != null) {
				decodeManager.destroy();
			}
		}
		decodeManagers.clear();
		destroyDecoderTime = System.currentTimeMillis();
	}
	
	/**
	 * Detaches listeners so the views stop reporting surface events, then forgets them.
	 */
	private void removeRemoteTextureView(){
		for (TextureView textureView : remoteTextureViews.values()) {
			if (textureView != null) {
				textureView.setSurfaceTextureListener(null);
			}
		}
		remoteTextureViews.clear();
	}
	
	/**
	 * Every reference is nulled after release so a later initPjCameraParam rebuilds the full
	 * pipeline.
	 */
	private void destroyCamera(){
		synchronized (cameraLock) {
			if (cameraHelper != null) {
				cameraHelper.release();
				cameraHelper = null;
			}
			if (encodeManager != null) {
				encodeManager.release();
				encodeManager = null;
			}
			if (rtpPacketizer != null) {
				rtpPacketizer.destroy();
				rtpPacketizer = null;
			}
			if (eglRenderer != null) {
				eglRenderer.release();
				eglRenderer = null;
			}
		}
	}
	
	/**
	 * Drops only the main channel (socket and key-0 manager); member streams stay open.
	 */
	private void destroyMySocket(){
		SCLog.e(TAG,"destroyMySocket");
		if (scSocket != null) {
			scSocket.destroy();
			scSocket = null;
		}
		if (rtpTerminalManager != null) {
			rtpTerminalManager.destroy();
			terminalManagers.remove(0);
			rtpTerminalManager = null;
		}
	}
	
	/**
	 * The main manager is destroyed and removed from key 0 first, so the loop below does not
	 * destroy it a second time.
	 */
	private void destroySocket(){
		SCLog.e(TAG,"destroySocket");
		if (scSocket != null) {
			scSocket.destroy();
			scSocket = null;
		}

		for (ISCSocket socket : sockets.values()) {
			if (socket != null) {
				socket.destroy();
			}
		}
		sockets.clear();
		
		synchronized (terminalManagers) {
		if (rtpTerminalManager != null) {
			rtpTerminalManager.destroy();
			terminalManagers.remove(0);
			rtpTerminalManager = null;
		}
		for (RtpTerminalMultiManager terminalManager : terminalManagers.values()) {
			Log.e(TAG, "rtp destroy destroySocket terminalManagers="+terminalManager+", size=="+terminalManagers.size());
			terminalManager.destroy();
		}
		
		terminalManagers.clear();
		}
	}

	/**
	 * Nulling the field lets registerBroadcastReceiver register a new receiver after a later
	 * initMulti.
	 */
	private void unregisterBroadcastReceiver() {
		SCLog.e(TAG,"unregisterBroadcastReceiver()");
		if (receiver != null) {
			sipContext.getContext().getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Moves the decoder's output to the full-screen view or back to the item view. The size comes
	 * from what was recorded for the item view's hashCode, or else the last size used (480x720 at
	 * first). A decoder must exist for socketNum.
	 */
	public void changeTextureViewToFull(boolean full, TextureView textureView, int socketNum, TextureView itemTextureView) {
		IVideoDecoder decodeManager = decodeManagers.get(socketNum);
		Size videoSize = screenMapVideoSizes.get(itemTextureView.hashCode());
		if (videoSize != null) {
			decodeVideoWidth = videoSize.getWidth();
			decodeVideoHeight = videoSize.getHeight();
			Log.i(TAG, "videoxxx 111 changeTextureViewToFull ttvNum=" + socketNum + ",decodeVideoWidth=" + decodeVideoWidth + ",decodeVideoHeight=" + decodeVideoHeight);
		}

		if (full) {// 放大
			decodeManager.setTextureView(textureView);
			if (scaleVideo) {
				updateTextureByVideoSize(textureView, decodeVideoWidth, decodeVideoHeight);
			}
		} else {// 单个
			decodeManager.setTextureView(itemTextureView);
			if (scaleVideo) {
				updateTextureByVideoSize(itemTextureView, decodeVideoWidth, decodeVideoHeight);
			}
		}
	}
	
	/**
	 * Builds a transform for a TextureView, which otherwise stretches content to the view. The
	 * scale by video/view first restores the video's own size, and the translate centres it. Fill
	 * stretches it back to the view; otherwise it uses min(sx, sy). For a 1000x500 view and
	 * 800x600 video, fill gives 1000x500, and otherwise about 667x500 centred.
	 */
	public void updateTextureByVideoSize(final TextureView textureView, int videoWidth, int videoHeight) {

		if (textureView != null) {

			int viewWidth = textureView.getWidth();
			int viewHeight = textureView.getHeight();
			
			int viewCha = viewWidth - viewHeight;
			int videoCha = videoWidth - videoHeight;
			
			boolean videoFullFill = sipContext.getConfigurationService().getBoolean("GENERAL_VIDEO_FULL_FILL.SipConfigurationEntry", true);
			
			Log.e(TAG," updatePicParam updateTextureByVideoSize view w,h="+viewWidth+","+viewHeight+"  video w,h="+videoWidth+","+videoHeight +" ,fullfill=" + videoFullFill);
			
			// Fill stays enabled only when view and video both have width greater than height, or
			// both have height greater than width; a square view or video turns it off.
			if (viewCha > 0 && videoCha > 0) {// 都是横屏
				SCLog.e(TAG,"updatePicParam 都是横屏 要拉伸铺满 viewCha=" + viewCha + ",videoCha=" + videoCha);
			}
			else if(viewCha < 0 && videoCha < 0){// 都是 竖屏
				SCLog.e(TAG,"updatePicParam 都是竖屏 要拉伸铺满 viewCha=" + viewCha + ",videoCha=" + videoCha);
			}
			else {// 方向不一致时不拉伸铺满
				videoFullFill = false;
			}
			
			float sx = viewWidth / (float) videoWidth;
			float sy = viewHeight / (float) videoHeight;
			float maxScale = Math.min(sx, sy);

			Matrix matrix = new Matrix();
			matrix.preTranslate(((viewWidth - videoWidth) / 2), ((viewHeight - videoHeight) / 2));// 图像移动到corp中心位置

			matrix.preScale(videoWidth / (float) viewWidth, videoHeight / (float) viewHeight); // matrix 乘法叠加
															
			if (videoFullFill) {
				matrix.preScale(sx, sy, viewWidth / 2, viewHeight / 2);// matrix 乘法叠加
			}
			else{
				matrix.preScale(maxScale, maxScale, viewWidth / 2, viewHeight / 2);// matrix 乘法叠加
			}

			// The transform is applied through post so it runs on the view's UI thread whatever
			// thread computed it.
			textureView.post(new Runnable() {
				@Override
				public void run() {
					textureView.setTransform(matrix);
					textureView.invalidate();
				}
			});
		}
	}

	/**
	 * On the terminal path the main manager builds and returns the port, and is created first if
	 * missing. Otherwise candidates 10052, 10054 and so on are probed in steps of 2 below 65535,
	 * and the first one bindLocalPort accepts is returned. If none binds, 10052 is returned.
	 */
	public int getLocalUdpPort() {
		
		SipConfigurationService configurationService = sipContext.getConfigurationService();
		USE_RTP_TERMINAL = configurationService.getBoolean("GENERAL_USE_TRANS_OPTIMSipConfigurationEntry", true);
		
		if(USE_RTP_TERMINAL){
			if (rtpTerminalManager == null) {
				Log.i(TAG, "Rtp XXX 网传 rtpTerminalManager == null getLocalUdpPortport");
				prepareRtp();
				
			}
			int localUdpPort = rtpTerminalManager.buildSocketPort();
			Log.i(TAG, "Rtp XXX 网传 getLocalUdpPortport="+localUdpPort);
			return localUdpPort;
		}

		Log.i(TAG, "111 getLocalUdpPort 10052");
		// 检测准备可用的端口
		int port = 10052;

		int localPort = port;
		do {
			boolean bindLocalPort = UdpSocket.bindLocalPort(localPort);
			if (bindLocalPort) {
				port = localPort;
				break;
			}

			localPort = localPort + 2;
		} while (localPort < 65535);

		Log.i(TAG, "222 getLocalUdpPort "+port);
		return port;
	}

	/**
	 * The value passed as len serves as the socket number. Data reaches the decoder only when that
	 * number is in TTVS. Any non-empty payload counts as a key frame and refreshes the frame time,
	 * with no NAL check, but only while a listener is set.
	 */
	@Override
	public void onReceivedCodeData(int len, int ttvNum, byte[] data, int datLen, long timeMillis) {
		for (int i = 0; i < TTVS.length; i++) {
			int socketNum = TTVS[i];
			if (len == socketNum) {
				if (decodeManagers.get(socketNum) != null) {
					decodeManagers.get(socketNum).handleEncodedData(data, datLen);
				}
				break;
			}
		}

		if (datLen > 0) {
			long now = System.currentTimeMillis();
			VideoResBean videoResBean = videoResMap.get(len);
			if (videoResBean != null) {
				if (videoStreamUpdateListener != null) {
					videoResBean.setHasKeyFrame(true);
					videoResBean.setLastFrameTime(now);
					videoStreamUpdateListener.onStreamUpdate(len);
				}
			}
		}
	}

	@Override
	public void packetLostRateCallback(int socketNum, float receivedLostRate, float receivedLostRateRecovery, int rttTime,
			float sendLostRate, float sendLostRateRecovery, int socktNum) {
		SCLog.i(TAG, "Rtp XXX packetLostRate:receivedLostRate=" + receivedLostRate + ", receivedLostRateRecovery=" + receivedLostRateRecovery
				+ ", rttTime=" + rttTime + ", sendLostRate=" + sendLostRate + ", sendLostRateRecovery=" + sendLostRateRecovery
				+ ", socketNum=" + socketNum);
	}

	
	/**
	 * Terminal outgoing path: drops the encoded stream while the preview is off or before the main
	 * manager exists.
	 */
	@Override
	public void onNakedStreamPacketComplete(byte[] vbufStream) {
		if(!sendPreviewStream ){
			Log.e(TAG,"关闭本地摄像头 sendPreviewStream==" + sendPreviewStream);
			return ;
		}
		if(rtpTerminalManager != null)
			rtpTerminalManager.sendVideoStream(vbufStream, vbufStream.length);
	}
	
	/**
	 * preIndex 1, 2 and 3 give 480, 720 and 1080; 0 and any other value give 288.
	 */
	private static int getPreHeight(int preIndex) {
		int height = 288;
		if (preIndex != 0) {
			if (preIndex != 1) {
				if (preIndex != 2) {
					if (preIndex == 3) {
						height = 1080;
					}
				} else {
					height = 720;
				}
			} else {
				height = 480;
			}
		}
		return height;
	}

	/**
	 * preIndex 1, 2 and 3 give 640, 1280 and 1920; 0 and any other value give 352.
	 */
	private static int getPreWidth(int preIndex) {
		int width = 352;
		if (preIndex != 0) {
			if (preIndex != 1) {
				if (preIndex != 2) {
					if (preIndex == 3) {
						width = 1920;
					}
				} else {
					width = 1280;
				}
			} else {
				width = 640;
			}
		}
		return width;
	}
	
	/**
	 * Invoked synchronously from whichever thread raised the event, which may be the main thread,
	 * executor tasks or socket callbacks.
	 */
	static public interface VideoStreamUpdateListener {
		public void onStreamUpdate(int socketNum);
		public void onStreamStop(int socketNum);
		public void onSpeakingMember(String tel,int volume);
	}
	
	/**
	 * Request state for one member stream, created fresh by every requrstOpenVideo.
	 */
	class VideoResBean {
		private int socketNum;
		private String tel;
		/**
		 * Set by the first detected key frame or any terminal data, and cleared by close, timeout,
		 * closeWebcam or destroy; the retry handler re-requests while it is false.
		 */
		private boolean hasKeyFrame;
		/**
		 * Milliseconds of the last frame; 0 means none since the last open or close.
		 */
		private long lastFrameTime;

		public VideoResBean(int socketNum ,String tel) {
			super();
			this.socketNum = socketNum;
			this.tel = tel;
			this.hasKeyFrame = false;
			this.lastFrameTime = 0;
		}

		public int getSocketNum() {
			return socketNum;
		}

		public void setSocketNum(int socketNum) {
			this.socketNum = socketNum;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public boolean getHasKeyFrame() {
			return hasKeyFrame;
		}

		public void setHasKeyFrame(boolean hasKeyFrame) {
			this.hasKeyFrame = hasKeyFrame;
		}

		public long getLastFrameTime() {
			return lastFrameTime;
		}

		public void setLastFrameTime(long lastFrameTime) {
			this.lastFrameTime = lastFrameTime;
		}
		
	}

}
