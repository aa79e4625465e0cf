/*
 * Shares web links and images to social platforms through the share SDK and reports each outcome
 * to a caller-supplied listener. The static factory stores the ShareBean that every share method
 * reads, so a bean must be supplied before sharing. Each share method first checks that the target
 * app is installed, then builds a UMWeb or UMImage and starts a ShareAction with the shared
 * shareListener. When the platform reports a result, the listener maps it to a share-goal code,
 * builds a JSON record through getParamsJson, and hands it to the OnSharedListener through
 * sendToServer.
 */
package com.caldanor.icity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.IcityToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import org.json.JSONObject;

public class SharedUtil {
    private static final String TAG = "SharedUtil";
    /**
     * Share-state codes sent as "shareState" and passed to the listener alongside the JSON record.
     */
    public static final String SUCCESS_STATE = "1";
    public static final String FAIL_STATE = "2";
    public static final String CANCEL_STATE = "3";
    /**
     * Share-goal codes returned by getShareType for each supported platform and sent as
     * "shareGoal".
     */
    private static final String PYQUAN_CODE = "1";
    private static final String WEIXIN_CODE = "0";
    private static final String QQ_CODE = "2";
    private static final String SINA = "4";
    private static final String QZONE_CODE = "3";
    /**
     * Per-share working values, overwritten by each share call before the ShareAction is built.
     */
    private String mTitle;
    private UMImage mImage;
    private String mDescription;
    private OnSharedListener mOnSharedListener;
    /**
     * Static, so the bean set by getInstance(Context, ShareBean) stays in place for every later
     * instance, including ones made with the one-argument factory.
     */
    private static ShareBean mShareBean;

    /**
     * Common callback for all share calls; results from platforms that getShareType maps to "-1"
     * produce no report.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogProxy.i(TAG, "onResult: ");
            String shareType = getShareType(share_media);
            if (!"-1".equals(shareType)) {
                sendToServer(getParamsJson(SUCCESS_STATE, shareType), SUCCESS_STATE);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogProxy.i(TAG, "onError: " + throwable.getMessage());
            // Failure and cancel show a toast before reporting, while success reports without one.
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_failure));
            String shareType = getShareType(share_media);
            if (!"-1".equals(shareType)) {
                sendToServer(getParamsJson(FAIL_STATE,shareType),FAIL_STATE);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogProxy.i(TAG, "onCancel: ");
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_cancle));
            String shareType = getShareType(share_media);
            if (!"-1".equals(shareType)) {
                sendToServer(getParamsJson(CANCEL_STATE,shareType),CANCEL_STATE);
            }
        }
    };


    /**
     * Each call returns a fresh instance, so a listener set on an earlier instance does not carry
     * over; only the bean is shared.
     */
    public static SharedUtil getInstance(Context context, ShareBean shareBean) {
        mShareBean = shareBean;
        return new SharedUtil();
    }
    public static SharedUtil getInstance(Context context) {
        return new SharedUtil();
    }


    /**
     * Shares mShareBean's link as a web card, building the card text per platform; the bean must
     * be set before calling.
     */
    public void normalShare(SHARE_MEDIA share_media) {
        if (!UMShareAPI.get(BaseApplication.getInstance()).isInstall(BaseApplication.getTopActivity(), share_media)) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
            return;
        }
        String title = mShareBean.getTitle();
        String imageUrl = mShareBean.getImageUrl();
        String description = mShareBean.getDescription();
        LogProxy.d(TAG, "initIntent: title=" + title + "   mContent=" + mShareBean.getContent() + "   description=" + description);
        if (SHARE_MEDIA.WEIXIN == share_media) {
            mTitle = title;
            // The content is appended only when it is non-empty and not already part of the title,
            // e.g. title "News" with content "Flood" gives "News--Flood", while title "Flood News"
            // stays as is.
            if (!TextUtils.isEmpty(mShareBean.getContent()) && !title.contains(mShareBean.getContent())) {
                mTitle = title + "--" + mShareBean.getContent();
            }
            mDescription = description;
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
            mTitle = title;

            if (!TextUtils.isEmpty(mShareBean.getContent()) && !title.contains(mShareBean.getContent())) {
                mTitle = title + "--" + mShareBean.getContent();
            }
            // Only the WEIXIN_CIRCLE branch also appends the description, whenever it is non-null,
            // even when empty: "News", "Flood", "Today" gives "News--Flood--Today".
            if (mShareBean.getDescription() != null) {
                mTitle = mTitle + "--" + mShareBean.getDescription();
            }
            mDescription = description;
        } else if (SHARE_MEDIA.QZONE == share_media) {
            // For platforms outside these five branches, mTitle and mDescription keep whatever
            // values an earlier call on this instance left.
            mTitle = title;
            if (!TextUtils.isEmpty(mShareBean.getContent()) && !title.contains(mShareBean.getContent())) {
                mTitle = title + "--" + mShareBean.getContent();
            }
            mDescription = description;
        } else if (SHARE_MEDIA.QQ == share_media) {
            mTitle = title;
            if (!TextUtils.isEmpty(mShareBean.getContent()) && !title.contains(mShareBean.getContent())) {
                mTitle = title + "--" + mShareBean.getContent();
            }
            mDescription = description;
        } else if (SHARE_MEDIA.SINA == share_media) {
            mTitle = title;
            if (!TextUtils.isEmpty(mShareBean.getContent()) && !TextUtils.isEmpty(mShareBean.getContent()) && !title.contains(mShareBean.getContent())) {
                mTitle = mShareBean.getTitle() + "--" + mShareBean.getContent();
            }

            mDescription = description;
        }
        // An empty or null image URL falls back to the bundled share_icon drawable, so the card
        // always carries a thumbnail.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImage = new UMImage(BaseApplication.getInstance(), imageUrl);
        } else {
            mImage = new UMImage(BaseApplication.getInstance(), R.drawable.share_icon);
        }
        UMWeb web = new UMWeb(mShareBean.getShareUrl());
        web.setTitle(mTitle);//标题
        web.setThumb(mImage);  //缩略图
        web.setDescription(mDescription);//描述

        new ShareAction(BaseApplication.getTopActivity()).withMedia(web)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }


    /**
     * Shares only the bean's image, not its link or text, using the platform chosen on the share
     * board.
     */
    public void imgShare(SnsPlatform snsPlatform) {
        if (!UMShareAPI.get(BaseApplication.getInstance()).isInstall(BaseApplication.getTopActivity(), snsPlatform.mPlatform)) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
            return;
        }

        String imageUrl = mShareBean.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            mImage = new UMImage(BaseApplication.getInstance(), imageUrl);
        } else {
            mImage = new UMImage(BaseApplication.getInstance(), R.drawable.share_icon);
        }
        // The image serves as its own thumbnail, and SCALE compression is applied before handing
        // it to the SDK.
        mImage.setThumb(mImage);
        mImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(BaseApplication.getTopActivity()).withMedia(mImage)
                .setPlatform(snsPlatform.mPlatform)
                .setCallback(shareListener).share();


    }

    public void imgShare(SHARE_MEDIA share_media, int imgId) {

        if (!UMShareAPI.get(BaseApplication.getInstance()).isInstall(BaseApplication.getTopActivity(), share_media)) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
            return;
        }

        // The value -1 signals "no image id" and selects the default share icon instead.
        if (-1 != imgId) {
            mImage = new UMImage(BaseApplication.getInstance(), imgId);
        } else {
            mImage = new UMImage(BaseApplication.getInstance(), R.drawable.share_icon);
        }
        mImage.setThumb(mImage);
        mImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(BaseApplication.getTopActivity()).withMedia(mImage).setPlatform(share_media).setCallback(shareListener).share();

    }

    public void imgShare(SHARE_MEDIA share_media, Bitmap bitmap) {
        if (!UMShareAPI.get(BaseApplication.getInstance()).isInstall(BaseApplication.getTopActivity(), share_media)) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
            return;
        }
        // A null bitmap ends the call silently: no toast, no share and no callback report.
        if (bitmap != null) {
            mImage = new UMImage(BaseApplication.getInstance(), bitmap);
            mImage.setThumb(mImage);
            mImage.compressStyle = UMImage.CompressStyle.SCALE;
            new ShareAction(BaseApplication.getTopActivity()).withMedia(mImage)
                    .setPlatform(share_media)
                    .setCallback(shareListener).share();
        }


    }

    /**
     * Shares an image from the bean's raw bytes; a zero-length array selects the default share
     * icon.
     */
    public void img64Share(SHARE_MEDIA share_media) {
        if (!UMShareAPI.get(BaseApplication.getInstance()).isInstall(BaseApplication.getTopActivity(), share_media)) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
            return;
        }
        byte[] bytes = mShareBean.getBase64();
        if (bytes.length != 0) {
            mImage = new UMImage(BaseApplication.getInstance(), bytes);
        } else {
            mImage = new UMImage(BaseApplication.getInstance(), R.drawable.share_icon);
        }
        mImage.setThumb(mImage);
        mImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(BaseApplication.getTopActivity()).withMedia(mImage)
                .setPlatform(share_media)
                .setCallback(shareListener).share();
    }

    /**
     * Maps a platform to its share-goal code, e.g. WEIXIN_CIRCLE gives "1"; any other platform
     * gives "-1".
     */
    private String getShareType(SHARE_MEDIA share_media) {
        if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
            return WEIXIN_CODE;
        }
        if (SHARE_MEDIA.QQ.equals(share_media)) {
            return QQ_CODE;
        }
        if (SHARE_MEDIA.QZONE.equals(share_media)) {
            return QZONE_CODE;
        }
        if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(share_media)) {
            return PYQUAN_CODE;
        }

        if (SHARE_MEDIA.SINA.equals(share_media)) {
            return SINA;
        }
        return "-1";
    }


    /**
     * Builds the same report fields as getParamsJson, as a map. Bean fields are included only when
     * a bean is set, with shareTitle formed as title plus "--" plus content, e.g. "News--Flood".
     */
    public ArrayMap<String, String> getParams(String shareState, String shareType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (mShareBean != null) {
            params.put("contentId", mShareBean.getId());
            params.put("shareType", mShareBean.getType());
            params.put("shareTitle", mShareBean.getTitle() + "--" + mShareBean.getContent());
        }
        params.put("shareState", shareState);
        params.put("shareGoal", shareType);
        // The phone number comes from the stored user info and is added whether or not a bean is
        // set.
        params.put("mobilePhone", SpHelper.getInstance().getUserInfoBean().getPhoneNum());
        return params;
    }

    /**
     * JSON form of getParams, used by shareListener to build the record passed to the listener.
     */
    public JSONObject getParamsJson(String shareState, String shareType) {
        try {
            JSONObject params = new JSONObject();
            if (mShareBean != null) {
                params.put("contentId", mShareBean.getId());
                params.put("shareType", mShareBean.getType());
                params.put("shareTitle", mShareBean.getTitle() + "--" + mShareBean.getContent());
            }
            params.put("shareState", shareState);
            params.put("shareGoal", shareType);
            params.put("mobilePhone", SpHelper.getInstance().getUserInfoBean().getPhoneNum());
            return params;
        } catch (Exception e) {
            LogProxy.w(TAG, e.getMessage());
            return new JSONObject();
        }

    }


    /**
     * Forwards the record and state to the listener; nothing else in this method reports the
     * result.
     */
    private void sendToServer(JSONObject params, String shareState) {
        LogProxy.d(TAG, "sendToServer: ");
        mOnSharedListener.onShareResult(params, shareState);
    }


    /**
     * Must be called on the same instance before a share completes, because sendToServer calls
     * this listener directly.
     */
    public void setOnSharedListener(OnSharedListener onSharedListener) {
        mOnSharedListener = onSharedListener;
    }

}
