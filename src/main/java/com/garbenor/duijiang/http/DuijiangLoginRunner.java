/*
 * Signs the user in by posting the account, the encoded password and device details to the Login
 * path. It then copies the user, module and intercom server data from the reply into
 * QavsdkApplication and notifies XApplication of the login. addUrlCommonParams adds a deviceuuid:
 * on X1 phones it is the device serial, read through hidden SystemProperties methods, and on other
 * devices it comes from XApplication. Password encoding goes to the first registered PwdEncrypter
 * and falls back to MD5.
 */
package com.garbenor.duijiang.http;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

public class DuijiangLoginRunner extends XHttpRunner {

	/**
	 * Found through XApplication.getManagers; getEncrptPwd uses only the first one it yields.
	 */
	public static interface PwdEncrypter extends AppBaseListener {

		String onEncryptPwd(String pwd);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		// Event parameters: index 0 is the account name and index 1 is the plain password.
		String uName = (String) event.getParamAtIndex(0);
		String pwd = (String) event.getParamAtIndex(1);
		
		// a sign-in by the host's code has no password: none is sent
		pwd = TextUtils.isEmpty(pwd) ? null : getEncrptPwd(pwd);
		RequestParams requestParams = new RequestParams();
		requestParams.add("account", uName);
		requestParams.add("pwd", pwd);

		requestParams.add("phonemodel", SystemUtils.getPhoneModel()
				+ ",android " + Build.VERSION.RELEASE);
		requestParams.add("android_sdk_int", Build.VERSION.SDK_INT
				+ "");
		// A new random UUID on each login, not a value read from the SIM.
		requestParams.add("imsi", UUID.randomUUID().toString());
		requestParams.add("is_auto", "0");

		requestParams.add("is_root", "0");

		// A non-automatic login drops the stored app URL before posting.
		if (!AppAccountManager.isAutoLogin()) {
			// Clear last one
			QavsdkApplication.setAPPURL("");
		}

		JSONObject jogj = doPost(event, DuijiangURLUtils.Login, requestParams);

		// uid and name are required: getString throws when either is missing, so the event is not
		// marked successful. avatar and fun_list fall back to empty strings.
		QavsdkApplication.setUid(jogj.getString("uid"));
		QavsdkApplication.setUnikename(jogj.getString("name"));
		QavsdkApplication.setUname(uName);
		QavsdkApplication.setAvatar(jogj.optString("avatar"));
		QavsdkApplication.setIdentifier("");
		QavsdkApplication.setUsersig("");
		QavsdkApplication.setModules(jogj.optString("fun_list"), false);

		parseTalkInfo(jogj);

		XApplication.getInstance().notifyHttpLogin(event, jogj);

		event.setSuccess(true);

	}

	/**
	 * 解析登录返回的对讲服务器地址、端口和密钥
	 */
	private void parseTalkInfo(JSONObject jogj) {

		// Each setting changes only when the reply has a non-empty value, so a missing value keeps
		// what was stored before. A port that is not a number, e.g. "80a", is printed and ignored.
		String ip = jogj.optString("talk_imurl");
		String port = jogj.optString("talk_import");
		String key = jogj.optString("talk_key");
		if (!TextUtils.isEmpty(ip)) {
			QavsdkApplication.setTalkImUrl(ip);
		}

		if (!TextUtils.isEmpty(port)) {
			try {
				QavsdkApplication.setTalkImPort(Integer.valueOf(port));
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(key)) {

			QavsdkApplication.SetTalkkey(key);
		}
	}

	/**
	 * The first PwdEncrypter decides. If there is none, or it returns an empty result, the MD5 of
	 * pwd is used.
	 */
	public static String getEncrptPwd(String pwd) {

		Collection<PwdEncrypter> lsPwdEncrypters = XApplication
				.getManagers(PwdEncrypter.class);
		String encryptPwd = null;
		for (PwdEncrypter pwdEncrypter : lsPwdEncrypters) {
			encryptPwd = pwdEncrypter.onEncryptPwd(pwd);
			break;
		}
		if (TextUtils.isEmpty(encryptPwd)) {
			encryptPwd = Encrypter.encryptByMD5(pwd);
		}
		return encryptPwd;
	}

	/**
	 * 读取X1设备的序列号
	 */
	public static String getX1CSN() {

		String csn;
		try {
			Class<?> clsSystemProperties = Class
					.forName("android.os.SystemProperties");
			Method method = clsSystemProperties.getDeclaredMethod("getStable",
					String.class);
			method.setAccessible(true);
			csn = (String) method.invoke(null, "stable.sys.msnno");
			if (!TextUtils.isEmpty(csn)) {
				// Keeps the first space-separated token after trimming, e.g. " AB12 X " becomes
				// "AB12".
				csn = csn.trim();
				if (csn.contains(" ")) {
					csn = csn.split(" ")[0];
				}
				return csn;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String getX1SN() {
		// Prefers the getStable serial. Only when that is empty does it read gsm.serial through
		// SystemProperties.get, trimmed the same way, and it returns "" when both are empty or
		// unreadable.
		String msno = getX1CSN();
		if (!TextUtils.isEmpty(msno)) {
			return msno;
		}

		String SN = null;
		Class<?> c = null;
		try {
			c = Class.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("get", String.class);
			method.setAccessible(true);
			SN = (String) method.invoke(null, "gsm.serial");
			if (!TextUtils.isEmpty(SN)) {
				SN = SN.trim();
				if (SN.contains(" ")) {
					SN = SN.split(" ")[0];
				}
				return SN;
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	protected String addUrlCommonParams(Event event, String url, RequestParams params) throws Exception {

		String deviceUUID = "";
		// X1 phones identify by the serial from getX1SN, which may be "" when neither property can
		// be read; other devices use XApplication.getDeviceUUID.
		if (QavsdkApplication.mIsX1Phone) {
			deviceUUID = getX1SN();
		} else {
			deviceUUID = XApplication.getDeviceUUID(XApplication
					.getApplication());
		}

		VedioLiveDebugLog.write("LoginRunner deviceuuid:" + deviceUUID);
		params.add("deviceuuid", deviceUUID);
		return super.addUrlCommonParams(event, url, params);
	}
}
