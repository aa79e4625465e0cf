/*
 * Places SIP calls on behalf of an activity. The number is checked first, then the SIP state, and
 * each refusal is reported with a toast instead of an exception. makeCall needs a registered
 * context. makeSurveillanceCall needs network readiness and a present account. A missing account
 * triggers reRegister() and returns without calling, so the caller has to try again later.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velvirio.sc_uni_app.R;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import velvirio.cn.sc_base.log.SCLog;

public final class CallUtil {
    public static void makeCall(Activity activity, SipContext sipContext, String mediaType, String tel) {
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(activity, R.string.warn_tel_required, Toast.LENGTH_SHORT).show();
            return;
        }
        SipCallMediaType media = null;
        // Only the two literal strings select a media type; any other value passes null media on
        // to sipContext.makeCall.
        if ("voice_call".equals(mediaType)) {
            media = SipCallMediaType.Audio;
        } else if ("video_call".equals(mediaType)) {
            media = SipCallMediaType.Video;
        }
        if (sipContext != null && sipContext.isRegistered()) {
            sipContext.makeCall(tel, media);
        } else {
            Toast.makeText(activity, "音视频服务未连接", Toast.LENGTH_SHORT).show();
            SCLog.e("CallUtil", "makeCall() error sipContext == null:" + (sipContext == null));
        }
    }

    public static void makeSurveillanceCall(Activity activity, SipContext sipContext, String tel) {
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showToast(activity, R.string.warn_tel_required);
            return;
        }
        // A null activity or context both end in the same failure toast, which then receives a
        // null activity when the activity is missing.
        if (activity != null && sipContext != null) {
            if (!sipContext.isNetworkReady()) {
                ToastUtil.showToast(activity, "当前网络不可用");
                return;
            }

            if (sipContext.getAccount() == null) {
                ToastUtil.showToast(activity, "账号已失效，正在重新登录");
                sipContext.reRegister();
                return;
            }
            sipContext.makeSurveillanceCall(tel);
        } else {
            ToastUtil.showToast(activity, "呼叫失败");
        }
    }
}
