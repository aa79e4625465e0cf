/*
 * Application of the walkie-talkie plug-in build. Loading the class (the plug-in runtime does so
 * on install, the plug-in's screens on first use) wires the plug-in into the framework once: the
 * screens and service QavsdkApplication hands out, the IM manager, the request-parameter plugin,
 * the server lookup (ApplicationPlugin), the runners of the login, server lookup and talk
 * requests, and the talk back-end (XiaoBuDuijiangProxy). Init starts it as the application of the
 * plug-in's own process.
 */
package com.garbenor.zhifa_duijiang;

import android.app.Application;

import com.garbenor.app.AppAplication;
import com.garbenor.app.AppContext;
import com.garbenor.app.ApplicationPlugin;
import com.garbenor.duijiang.DuijiangBaseAppContext;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.XiaoBuDuijiangProxy;
import com.garbenor.duijiang.http.DuijiangLoginRunner;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.http.GetGroupInfo;
import com.garbenor.duijiang.http.GetGroupList;
import com.garbenor.duijiang.http.GetRecords;
import com.garbenor.duijiang.http.GetSpeakPriority;
import com.garbenor.duijiang.http.GetTenxunSign;
import com.garbenor.duijiang.http.PostFileRunner;
import com.garbenor.duijiang.http.SetBall;
import com.garbenor.duijiang.http.SetRecordRead;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangLoginActivity;
import com.garbenor.zhifa_duijiang.base.ZhifaDuijiangStartActivity;
import com.garbenor.zhifa_duijiang.http.ZhifaDuijiangCommonValuesHttpPlugin;
import com.garbenor.zhifa_duijiang.http.ZhifaDuijiangGetServerRunner;
import com.garbenor.zhifa_duijiang.im.ZhifaDuijiangIMManager;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

public class ZhifaDuijiangApplication extends AppAplication {

	private static boolean sSetup;

	static {
		// In the host's process the framework is up already; in the plug-in's own process Init
		// runs first and onCreate wires the plug-in.
		if (XApplication.getApplication() != null) {
			setup();
		}
	}

	public ZhifaDuijiangApplication(Application application) {
		super(application);
	}

	public static void Init(Application application) {
		new ZhifaDuijiangApplication(application).init(application);
	}

	@Override
	public void onCreate(Application application) {
		super.onCreate(application);
		loadStringArrayPlugin();
		setup();
	}

	@Override
	public AppContext onCreateAppContext(Application application) {
		return DuijiangBaseAppContext.sDuijiangBaseAppContext;
	}

	static synchronized void setup() {
		if (sSetup) {
			return;
		}
		sSetup = true;
		if (ApplicationPlugin.getInstance() == null) {
			ApplicationPlugin.Init(XApplication.getApplication());
		}
		QavsdkApplication.live = ZhifaDuijiangActivity.class;
		QavsdkApplication.member = ZhifaDuijiangMemberActivity.class;
		QavsdkApplication.startActivity = ZhifaDuijiangStartActivity.class;
		QavsdkApplication.loginActivity = ZhifaDuijiangLoginActivity.class;
		QavsdkApplication.mNeedCheckUp = false;

		XApplication.addManager(ZhifaDuijiangIMManager.getInstance());
		XApplication.addManager(new ZhifaDuijiangCommonValuesHttpPlugin());

		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(URLUtils.GetServer, new ZhifaDuijiangGetServerRunner());
		em.registerEventRunner(WQEventCode.HTTP_Login, new DuijiangLoginRunner());
		em.registerEventRunner(DuijiangURLUtils.GetList, new GetGroupList());
		em.registerEventRunner(DuijiangURLUtils.GetGroupInfo, new GetGroupInfo());
		em.registerEventRunner(DuijiangURLUtils.GetRecord, new GetRecords());
		em.registerEventRunner(DuijiangURLUtils.SetRecordRead, new SetRecordRead());
		em.registerEventRunner(DuijiangURLUtils.GetPriority, new GetSpeakPriority());
		em.registerEventRunner(DuijiangURLUtils.GetSign, new GetTenxunSign());
		em.registerEventRunner(DuijiangURLUtils.SetBall, new SetBall());
		// talk records and broadcast recordings go up through it
		em.registerEventRunner(EventCode.HTTP_PostFile, new PostFileRunner());

		// The talk back-end every DuijiangProxy.getInstance() caller uses (XMPP rooms and audio).
		new XiaoBuDuijiangProxy();
	}

	/** A weak code was just set: forget the server found before, so the next lookup uses it. */
	public static void useWeakCodeXZApi() {
		ApplicationPlugin.setServerInfo(null);
	}

	public static ServerInfo requestGetServerInfo() throws Exception {
		return ApplicationPlugin.requestGetServerInfo();
	}

	/** Forgets the stored login and the talk user. */
	public static void clearLoginInfo() {
		ApplicationPlugin.clearLoginInfo();
		QavsdkApplication.clearLoginInfo();
	}
}
