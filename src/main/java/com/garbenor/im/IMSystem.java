/*
 * Service that holds the XMPP connection of the logged-in IM user. On ACTION_LOGIN it connects on
 * a background thread with the IMLoginInfo the IMLoginInfoProvider managers build from the
 * stored credentials, logs in and tells its plugins (one per IMServicePlugin manager). A lost
 * connection is retried after IMKernel's reconnect time, except after a login conflict (stream
 * error "conflict"). Messages with an IM notice (MessageEvent) go to the IMNoticePlugin managers.
 */
package com.garbenor.im;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.CheckAliveTaskEx;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.KeepAliveTaskEx;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SMXMPPConnection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sm.StreamErrorXMPPException;
import org.jivesoftware.smack.util.StringUtils;

public class IMSystem extends Service {

	public static final String ACTION_LOGIN = "com.garbenor.im.action.LOGIN";
	public static final String RESOURCE = "android";

	private static IMSystem sRunning;

	static IMSystem getRunning() {
		return sRunning;
	}

	private final List<IMBasePlugin> mPlugins = new ArrayList<IMBasePlugin>();
	private HandlerThread mThread;
	private Handler mHandler;
	private volatile SMXMPPConnection mConnection;
	private volatile boolean mStopped;
	private volatile boolean mConflict;

	private final Runnable mLoginRunnable = new Runnable() {
		@Override
		public void run() {
			doLogin();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = this;
		if (IMKernel.getInstance().isFoceground()) {
			startForeground(XApplication.getInstance().buildFocegroundId(),
					XApplication.getInstance().buildFocegroundNotification());
		}
		mThread = new HandlerThread("IMSystem");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		for (IMServicePlugin sp : XApplication.getManagers(IMServicePlugin.class)) {
			IMBasePlugin plugin = sp.createIMPlugin();
			if (plugin != null) {
				mPlugins.add(plugin);
				plugin.onAttachService(this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mStopped = false;
		mConflict = false;
		mHandler.removeCallbacks(mLoginRunnable);
		mHandler.post(mLoginRunnable);
		return START_STICKY;
	}

	public Connection getConnection() {
		return mConnection;
	}

	public boolean isConnected() {
		SMXMPPConnection c = mConnection;
		return c != null && c.isAuthenticated();
	}

	public List<IMBasePlugin> getPlugins() {
		return mPlugins;
	}

	protected IMLoginInfo createLoginInfo(String user, String pwd) {
		for (IMLoginInfoProvider p : XApplication.getManagers(IMLoginInfoProvider.class)) {
			IMLoginInfo info = p.createIMLoginInfo(user, pwd);
			if (info != null) {
				return info;
			}
		}
		return null;
	}

	private void doLogin() {
		if (mStopped || isConnected()) {
			return;
		}
		String user = IMKernel.getLoginUser();
		String pwd = IMKernel.getLoginPwd();
		IMLoginInfo info = createLoginInfo(user, pwd);
		if (info == null || TextUtils.isEmpty(info.getIP())) {
			notifyError(new Exception("no IM server"));
			return;
		}
		SMXMPPConnection old = mConnection;
		mConnection = null;
		if (old != null) {
			old.disconnect();
		}
		ConnectionConfiguration config = new ConnectionConfiguration(info.getIP(), info.getPort(), info.getServer());
		config.setReconnectionAllowed(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(true);
		final SMXMPPConnection connection = new SMXMPPConnection(config);
		try {
			connection.connect();
			connection.addConnectionListenerNoCheck(new ConnectionListener() {
				@Override
				public void connectionClosed() {
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					if (connection == mConnection) {
						onConnectionError(e);
					}
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionSuccessful() {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}
			});
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					onReceiveNotice((Message) packet);
				}
			}, new PacketExtensionFilter(MessageEvent.ElementName, MessageEvent.Namespace));
			connection.login(info.getUser(), info.getPwd(), RESOURCE);
		} catch (Exception e) {
			FileLogger.InfoLogger.log("IMSystem login fail:" + e.getMessage());
			try {
				connection.disconnect();
			} catch (Exception ignored) {
			}
			notifyError(e);
			return;
		}
		if (mStopped) {
			connection.disconnect();
			return;
		}
		mConnection = connection;
		// the stream's keep-alive and check-alive alarms, which also wake a sleeping device
		KeepAliveTaskEx.app = getApplication();
		KeepAliveTaskEx.mAm = (AlarmManager) getSystemService(ALARM_SERVICE);
		KeepAliveTaskEx.delay = SmackConfiguration.getKeepAliveInterval();
		KeepAliveTaskEx.start();
		CheckAliveTaskEx.init(getApplication());
		CheckAliveTaskEx.start();
		for (IMBasePlugin plugin : mPlugins) {
			plugin.onLoginGet(connection);
		}
	}

	private void onConnectionError(Exception e) {
		if (e instanceof StreamErrorXMPPException
				&& ((StreamErrorXMPPException) e).getStreamError() != null
				&& "conflict".equals(((StreamErrorXMPPException) e).getStreamError().getCode())) {
			mConflict = true;
			mConnection = null;
			for (IMBasePlugin plugin : mPlugins) {
				plugin.onConflict();
			}
			return;
		}
		mConnection = null;
		notifyError(e);
	}

	private void notifyError(Exception e) {
		for (IMBasePlugin plugin : mPlugins) {
			plugin.onConnectionClosedOnError(e);
		}
		if (!mStopped && !mConflict) {
			mHandler.removeCallbacks(mLoginRunnable);
			mHandler.postDelayed(mLoginRunnable, IMKernel.getInstance().getBackgroundReconnectTime());
		}
	}

	private void onReceiveNotice(Message message) {
		MessageEvent event = (MessageEvent) message.getExtension(MessageEvent.ElementName, MessageEvent.Namespace);
		String from = message.getFrom();
		final IMNotice notice = new IMNotice(StringUtils.parseName(from), event.mAttris.getAttributeValue("name"), event);
		XApplication.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				for (IMNoticePlugin p : XApplication.getManagers(IMNoticePlugin.class)) {
					p.onHandleIMNotice(notice);
				}
			}
		});
	}

	/** Closes the connection; the service keeps running until stopped. */
	protected void releaseConnection() {
		SMXMPPConnection c = mConnection;
		mConnection = null;
		if (c != null) {
			try {
				c.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		mStopped = true;
		mHandler.removeCallbacksAndMessages(null);
		releaseConnection();
		for (IMBasePlugin plugin : mPlugins) {
			plugin.onDestroy();
		}
		mThread.quit();
		if (sRunning == this) {
			sRunning = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
