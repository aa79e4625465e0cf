/*
 * Turns share and share-report requests from a bridged web page into native actions. The
 * constructor resolves the host Activity once, and every share method then builds a ShareBean,
 * filling any blank id, title, description or content from the page's IcityBean. The bean goes
 * either to SharedUtil for one chosen platform or to SharePopWindows, where the user picks the
 * platform. sharedToServer posts a share record, may show a toast, and ends each request by
 * sending a state object back to the page through the web view's executeCallback. The Activity,
 * IcityBean and listener are fixed at construction and shared by every call.
 */
package com.caldanor.icity.web;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.RequiredBehavior;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.share.MarkBean;
import com.caldanor.icity.share.OnSharedListener;
import com.caldanor.icity.share.ShareBean;
import com.caldanor.icity.share.SharePopWindows;
import com.caldanor.icity.share.SharedUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class Webview2NativeMsgHandler {
    private static final String TAG = "Webview2NativeMsgHandler";
    private IBridgeWebViewContainer webViewContainer;
    private Activity activity;
    /**
     * Page data used as the fallback source for share id, type, share URL, name and content
     * whenever the caller leaves them blank.
     */
    private IcityBean icityBean;
    private OnSharedListener onSharedListener;
    /**
     * Supplies both the extParam sent with share records and the executeCallback channel back to
     * the page.
     */
    private NewBridgeWebview bridgeWebview;

    /**
     * The Activity is taken from the container itself or from its host when it is a Fragment; for
     * a Fragment, getActivity returns null while detached, and any other container type leaves
     * activity null.
     */
    public Webview2NativeMsgHandler(IBridgeWebViewContainer webViewContainer, NewBridgeWebview bridgeWebview, OnSharedListener onSharedListener, IcityBean icityBean) {
        this.webViewContainer = webViewContainer;
        if (webViewContainer instanceof Activity) {
            this.activity = (Activity) webViewContainer;
        } else if (webViewContainer instanceof Fragment) {
            this.activity = ((Fragment) webViewContainer).getActivity();
        } else if (webViewContainer instanceof Fragment) {
            this.activity = ((Fragment) webViewContainer).requireActivity();
        }
        this.icityBean = icityBean;
        this.onSharedListener = onSharedListener;
        this.bridgeWebview = bridgeWebview;
    }

    /**
     * 分享图片
     */
    public void goImgShare(String imgUrl, String id, String shareType) {
        // Builds an image-only share: id falls back to the page id, while type and share URL
        // always come from the page bean.
        ShareBean shareBean = new ShareBean();

        if (!TextUtils.isEmpty(id)) {
            shareBean.setId(id);
        } else {
            shareBean.setId("" + icityBean.getId());
        }
        shareBean.setType(icityBean.getType());

        shareBean.setShareUrl(icityBean.getShareUrl());

        // A blank imgUrl is stored as "" so the bean never carries a null image URL.
        if (TextUtils.isEmpty(imgUrl)) {
            shareBean.setImageUrl("");
        } else {
            shareBean.setImageUrl(imgUrl);
        }
        // The shared listener is attached before sharing so that share results reach the same
        // OnSharedListener.
        SharedUtil sharedUtil = SharedUtil.getInstance(activity, shareBean);
        sharedUtil.setOnSharedListener(onSharedListener);
        // Codes "0" to "4" map to WeChat, WeChat Moments, QQ, QZone and Weibo; any other code
        // shares nothing, and a null code throws NullPointerException from the string switch.
        switch (shareType) {
            //微信
            case "0":
                // imgShare takes the SnsPlatform form of the media, unlike normalShare and
                // img64Share, which take SHARE_MEDIA directly.
                sharedUtil.imgShare(SHARE_MEDIA.WEIXIN.toSnsPlatform());
                break;
            //朋友圈
            case "1":
                sharedUtil.imgShare(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
                break;
            //qq
            case "2":
                sharedUtil.imgShare(SHARE_MEDIA.QQ.toSnsPlatform());
                break;
            //qq空间
            case "3":
                sharedUtil.imgShare(SHARE_MEDIA.QZONE.toSnsPlatform());
                break;
            //微博
            case "4":
                sharedUtil.imgShare(SHARE_MEDIA.SINA.toSnsPlatform());
                break;

        }

    }

    /**
     * 三方调取
     *
     * @param url         分享url
     * @param title       标题名称
     * @param description 描述
     * @param imgUrl      图片地址
     */
    @RequiredBehavior.NeedLogin
    public void goNormalShare(String url, String title, String description, String imgUrl, String id, String shareType) {
        // A blank url is replaced by the generated page link from getShareUrl, using the same id
        // fallback.
        if (TextUtils.isEmpty(url)) {
            url = getShareUrl(id);
        }
        ShareBean shareBean = new ShareBean();

        if (!TextUtils.isEmpty(id)) {
            shareBean.setId(id);
        } else {
            shareBean.setId("" + icityBean.getId());
        }
        shareBean.setType(icityBean.getType());

        shareBean.setShareUrl(url);
        if (TextUtils.isEmpty(title)) {
            // A blank title becomes a resource string formatted with the app name.
            shareBean.setTitle(activity.getString(R.string.bicity_comefrom, activity.getString(R.string.shell_app_name)));
        } else {
            shareBean.setTitle(title);
        }

        if (TextUtils.isEmpty(imgUrl)) {
            shareBean.setImageUrl("");
        } else {
            shareBean.setImageUrl(imgUrl);
        }
        if (TextUtils.isEmpty(description)) {
            // A blank description copies the title, so the title must be set first.
            shareBean.setDescription(shareBean.getTitle());
        } else {
            shareBean.setDescription(description);
        }
        // Content ignores the caller's arguments and uses the page content, or the page name when
        // the content is blank.
        if (TextUtils.isEmpty(icityBean.getContent())) {
            shareBean.setContent(icityBean.getName());
        } else {
            shareBean.setContent(icityBean.getContent());
        }

        SharedUtil sharedUtil = SharedUtil.getInstance(activity, shareBean);
        sharedUtil.setOnSharedListener(onSharedListener);
        switch (shareType) {
            //微信
            case "0":
                sharedUtil.normalShare(SHARE_MEDIA.WEIXIN);
                break;
            //朋友圈
            case "1":
                sharedUtil.normalShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            //qq
            case "2":
                sharedUtil.normalShare(SHARE_MEDIA.QQ);
                break;
            //qq空间
            case "3":
                sharedUtil.normalShare(SHARE_MEDIA.QZONE);
                break;
            //微博
            case "4":
                sharedUtil.normalShare(SHARE_MEDIA.SINA);
                break;

        }
    }

    /**
     * Builds the default share link with fixed build and version query values and the current
     * user's city code; an empty id uses the page bean's id instead, for example id "" with bean
     * id 7 gives id=7 in the query.
     */
    private String getShareUrl(String id) {
        if (TextUtils.isEmpty(id)) {
            return "https://app-server.example:8443/icity/apps/appShare/index.html?id=" + icityBean.getId() + "&build=409&version=5.5.2&cityCode=" + BaseApplication.getUserInfo().getCityCode();
        } else {
            return "https://app-server.example:8443/icity/apps/appShare/index.html?id=" + id + "&build=409&version=5.5.2&cityCode=" + BaseApplication.getUserInfo().getCityCode();
        }
    }

    /**
     * 分享图片
     */
    public void goImg64Share(String base64, String id, String shareType) {
        ShareBean shareBean = new ShareBean();

        if (!TextUtils.isEmpty(id)) {
            shareBean.setId(id);
        } else {
            shareBean.setId("" + icityBean.getId());
        }
        shareBean.setType(icityBean.getType());

        // No image URL is set here; the decoded bytes below carry the image.
        shareBean.setShareUrl(icityBean.getShareUrl());

        // NO_WRAP decoding expects the data without line breaks; malformed Base64 makes decode
        // throw IllegalArgumentException before any sharing starts.
        shareBean.setBase64(Base64.decode(base64, Base64.NO_WRAP));

        SharedUtil sharedUtil = SharedUtil.getInstance(activity, shareBean);
        sharedUtil.setOnSharedListener(onSharedListener);
        switch (shareType) {
            //微信
            case "0":
                sharedUtil.img64Share(SHARE_MEDIA.WEIXIN);
                break;
            //朋友圈
            case "1":
                sharedUtil.img64Share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            //qq
            case "2":
                sharedUtil.img64Share(SHARE_MEDIA.QQ);
                break;
            //qq空间
            case "3":
                sharedUtil.img64Share(SHARE_MEDIA.QZONE);
                break;
            //微博
            case "4":
                sharedUtil.img64Share(SHARE_MEDIA.SINA);
                break;

        }
    }

    /**
     * 调用原生分享
     *
     * @param title       标题名称
     * @param description 描述
     * @param imgUrl      图片地址
     */
    @RequiredBehavior.NeedLogin
    public void goShare(String url, String title, String shareContent, String description, String imgUrl, String id, boolean flag) {
        // Opens the platform chooser instead of sharing straight away, using the same fallbacks as
        // goNormalShare except for how image and content are handled.
        if (TextUtils.isEmpty(url)) {
            url = getShareUrl(id);
        }
        ShareBean shareBean = new ShareBean();
        if (!TextUtils.isEmpty(id)) {
            shareBean.setId(id);
        } else {
            shareBean.setId("" + icityBean.getId());
        }
        shareBean.setType(icityBean.getType());
        shareBean.setShareUrl(url);
        if (TextUtils.isEmpty(title)) {
            shareBean.setTitle(activity.getString(R.string.bicity_comefrom, activity.getString(R.string.shell_app_name)));
        } else {
            shareBean.setTitle(title);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            shareBean.setImageUrl("");
        } else {
            // Unlike the other share methods, the image address is first passed through
            // IcityStringUtil.getImgUrl.
            shareBean.setImageUrl(IcityStringUtil.getImgUrl(imgUrl));
        }
        if (TextUtils.isEmpty(description)) {
            shareBean.setDescription(shareBean.getTitle());
        } else {
            shareBean.setDescription(description);
        }
        // An explicit shareContent wins; when it is blank, flag decides whether the page name
        // fills the content or the content stays unset.
        if (TextUtils.isEmpty(shareContent)) {
            if (flag) {
                shareBean.setContent(icityBean.getName());
            }
        } else {
            shareBean.setContent(shareContent);
        }
        SharePopWindows sharePopWindows = new SharePopWindows(activity, shareBean);
        sharePopWindows.setOnSharedListener(onSharedListener);
        // The popup is anchored to the bottom of the container's root view with no offset.
        sharePopWindows.showAtLocation(webViewContainer.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享数据上传到服务器
     */
    public void sharedToServer(JSONObject params, final String state) throws JSONException {
        // Modifies the caller's params object in place by adding extParam before wrapping it.
        params.put("extParam", bridgeWebview.getBridge2NativeManager().getExtParam());
        JSONObject jsonObject1 = new JSONObject();
        // The server receives the record nested under a "params" key.
        jsonObject1.put("params", params);
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://app-server.example:8443/operation-activity-share/share/share")
                .post()
                .params(jsonObject1)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        // Only this response code leads to parsing the mark data and showing a
                        // toast; any other code skips straight to the page callback.
                        if (TextUtils.equals(code, "0000")) {
                            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                            String markInfo = jsonObject2.optString("markInfo");
                            MarkBean markBean = FastJsonUtils.getObject(markInfo, MarkBean.class);
                            // Both branches require state "1"; the coloured toast also needs isPop
                            // equal to 1, and any other state shows no toast.
                            if (TextUtils.equals("1", state) && markBean.isPop == 1) {
                                // With mark 5 the text is "五彩石+5": span 0 to 3 colours the three
                                // label characters white and span 3 to length colours "+5" orange.
                                SpannableString spannable = new SpannableString("五彩石+" + markBean.mark);
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                                spannable.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#fc901d"));
                                spannable.setSpan(span1, 3, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                IcityToast.getInstance().makeOneShotToast(ResourcesUtil.getString(activity, R.string.share_success), spannable);
                            } else if (TextUtils.equals("1", state)) {
                                IcityToast.getInstance().showToastShort(activity, ResourcesUtil.getString(activity, R.string.share_success));
                            }
                        }
                        // Runs after a parsed response whatever its code, echoing the caller's
                        // state back to the page.
                        dealWithCallBack(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request always reports state "2" to the page, whatever state
                        // the caller passed.
                        dealWithCallBack("2");
                    }
                });
    }

    /**
     * Sends {"reqid":"","type":"","data":{"state":state}} as a string to the page through
     * executeCallback.
     */
    private void dealWithCallBack(String state) throws JSONException {
        JSONObject jsonObject3 = new JSONObject();
        jsonObject3.put("reqid", "");
        jsonObject3.put("type", "");
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("state", state);
        jsonObject3.put("data", jsonObject2);
        LogProxy.d(TAG, "dealWithCallBack: " + jsonObject3.toString());
        bridgeWebview.executeCallback(jsonObject3.toString());
    }

}
