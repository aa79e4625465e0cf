/*
 * Application of the recorder plug-in build. Loading the class (the plug-in runtime does so on
 * install, the plug-in's screens and service on first use) wires the plug-in into the framework
 * once: the IM manager that turns "live_invite" notices into the invitation dialog, the recorder's
 * request-parameter plugin and sign parameters, the camera service's video back, the recorder
 * servers, the device's key receiver, the conflict screen and the runners of its login and module requests. Init starts it as the application of the plug-in's own process.
 */
package com.garbenor.zhifa_video;

import android.app.Application;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.receiver.HotKeyManager;
import com.garbenor.videolive.receiver.VideoHotKeyReceiver;
import com.garbenor.videolive.video.VideoAppManager;
import com.garbenor.videolive.video.videoback.VideoBackServicePlugin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.vediolive.CommonParmas;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.waiqing.vediolive.XConflictActivity;
import com.garbenor.waiqing.vediolive.http.GetMdules;
import com.garbenor.waiqing.vediolive.http.LoginRunner;
import com.garbenor.waiqing.vediolive.http.VideoHttpPlugin;
import com.garbenor.waiqing.vediolive.http.VideoUrls;
import com.garbenor.zhifa_video.im.ZhifaVideoIMManager;

public class ZhifaVideoApplication extends VideoBaseApplication {

	private static boolean sSetup;

	static {
		// In the host's process the framework is up already; in the plug-in's own process Init
		// runs first and onCreate wires the plug-in.
		if (XApplication.getApplication() != null) {
			setup();
		}
	}

	public ZhifaVideoApplication() {
		super();
	}

	public ZhifaVideoApplication(Application application) {
		super(application);
	}

	public static void Init(Application application) {
		new ZhifaVideoApplication(application).init(application);
	}

	@Override
	public void onCreate(Application application) {
		super.onCreate(application);
		loadStringArrayPlugin();
		setup();
	}

	@Override
	public Class<?> onGetMainClass() {
		return ZhifaVideoActivity.class;
	}

	static synchronized void setup() {
		if (sSetup) {
			return;
		}
		sSetup = true;
		// The recorder runtime of the host's process, when Init did not make this the application.
		if (!(getInstance() instanceof ZhifaVideoApplication)) {
			new ZhifaVideoApplication();
		}
		X1App.init(XApplication.getInstance());
		VideoUrls.initServer();
		XApplication.addManager(ZhifaVideoIMManager.getInstance());
		XApplication.addManager(VideoHttpPlugin.getInstance());
		XApplication.addManager(new CommonParmas());
		// the camera service's video back: the RTSP push to the streaming server
		XApplication.addManager(new VideoAppManager() {
			@Override
			public VideoBackServicePlugin createVideoBackServicePlugin() {
				return new VideoBackServicePlugin();
			}
		});
		HotKeyManager.register(VideoHotKeyReceiver.class);
		ActivityType.registerActivityClass(ActivityType.ConflictActivity, XConflictActivity.class);
		registerRunners();
	}

	/**
	 * The recorder's login and module runners. The walkie-talkie plug-in registers its own login
	 * runner under the same code, so the recorder's screen registers these again when it opens.
	 */
	static void registerRunners() {
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(WQEventCode.HTTP_Login, new LoginRunner());
		em.registerEventRunner(VideoUrls.GetMdules, new GetMdules());
	}
}
