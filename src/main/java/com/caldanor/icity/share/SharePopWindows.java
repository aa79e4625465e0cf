/*
 * Shows a full-width share sheet whose buttons send a ShareBean to WeChat, WeChat Moments, QQ,
 * QZone or Sina Weibo through SharedUtil, or to email, SMS or the clipboard through Android
 * intents. Each constructor stores the bean, gets a SharedUtil for it and registers this window as
 * its OnSharedListener before inflating the layout. Share results that SharedUtil reports
 * therefore arrive in onShareResult, which passes them to the caller's listener. Every show method
 * applies the current dark-mode setting before displaying.
 */
package com.caldanor.icity.share;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.ib.IcityToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

public class SharePopWindows extends BasePopupWindow implements OnSharedListener {

    public static final String SUCCESS_STATE = "1";
    public static final String FAIL_STATE = "2";
    public static final String CANCEL_STATE = "3";
    private static final String WEIXIN_CODE = "0";
    private static final String PYQUAN_CODE = "1";
    private static final String QQ_CODE = "2";
    private static final String QZONE_CODE = "3";
    private static final String SINA = "4";
    private final String TAG = "SharePopWindows";
    private String mDescription;
    private UMImage mImage;
    private String mTitle;
    private Context context;
    private View sharePopView;
    private SharedUtil mSharedUtil;

    private ShareBean shareBean;
    private boolean isImagShare = false;
    /**
     * Picks the SharedUtil call for the five SDK platforms: null or empty means normalShare with
     * the SHARE_MEDIA value, "1" means imgShare with its SnsPlatform, and "2" means img64Share;
     * any other value shares nothing and the button only dismisses.
     */
    private String imgshareType;

    public SharePopWindows(Context context, ShareBean shareBean) {
        super(context);

        this.context = context;
        this.shareBean = shareBean;
        // The listener is registered before initView, so the click handlers built there already
        // use a SharedUtil whose results come back to this window.
        mSharedUtil = SharedUtil.getInstance(context, shareBean);
        mSharedUtil.setOnSharedListener(this);
        initView();
    }

    /**
     * The handlers read imgshareType when a button is clicked, not when they are created, so only
     * the field's value at click time decides the share method.
     */
    public SharePopWindows(Context context, ShareBean shareBean, boolean isImagShare, String imgshareType) {
        super(context);
        this.context = context;
        this.shareBean = shareBean;
        mSharedUtil = SharedUtil.getInstance(context, shareBean);
        mSharedUtil.setOnSharedListener(this);
        this.isImagShare = isImagShare;
        this.imgshareType = imgshareType;
        initView();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dark mode is read from SpHelper on every show rather than once in the constructor, so a
        // popup built earlier still follows the current setting; all four show overrides do this
        // before calling super.
        setDark(getContentView(), SpHelper.getInstance().isDarkMode());
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        setDark(getContentView(), SpHelper.getInstance().isDarkMode());
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setDark(getContentView(), SpHelper.getInstance().isDarkMode());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        setDark(getContentView(), SpHelper.getInstance().isDarkMode());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    // 初始化
    private void initView() {
        // Inflated with a null parent, so the layout's root params are not applied; the window's
        // own width and height are set below instead.
        sharePopView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.share_layout_share, null);
        initPopupWindowClick();// 监听事件
        setContentView(sharePopView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // On older Android versions PopupWindow dismisses on outside touches only when a
        // background is set, so an empty BitmapDrawable accompanies setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        // The full device screen width combined with wrap-content height makes the popup span the
        // screen edge to edge.
        setWidth(DeviceUtil.getDeviceScreenWidth(context));
    }

    private void initPopupWindowClick() {
        LinearLayout ll_wx_friends = sharePopView.findViewById(R.id.detail_share_wx_friends_ll);
        LinearLayout ll_wx = sharePopView.findViewById(R.id.detail_share_wx_ll);
        LinearLayout ll_friends = sharePopView.findViewById(R.id.detail_share_qq_friends_ll);
        LinearLayout ll_qqzone = sharePopView.findViewById(R.id.detial_share_qq_zone_ll);
        LinearLayout ll_sina = sharePopView.findViewById(R.id.detail_share_sina);
        LinearLayout ll_email = sharePopView.findViewById(R.id.detail_share_email);
        LinearLayout ll_sms = sharePopView.findViewById(R.id.detail_share_sms);
        LinearLayout ll_copy = sharePopView.findViewById(R.id.detail_share_copy);
        TextView tv_cancle = sharePopView.findViewById(R.id.detail_share_cancle_tv);

        // pop_outside is a view inside the inflated layout, and tapping it dismisses the popup the
        // same way the cancel text does.
        sharePopView.findViewById(R.id.pop_outside).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // ll_friends targets QQ; every platform handler applies the same three-way choice on
        // imgshareType and then dismisses, even when no branch matched.
        ll_friends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imgshareType))
                    mSharedUtil.normalShare(SHARE_MEDIA.QQ);
                else if (TextUtils.equals("1", imgshareType))
                    mSharedUtil.imgShare(SHARE_MEDIA.QQ.toSnsPlatform());
                else if (TextUtils.equals("2", imgshareType))
                    mSharedUtil.img64Share(SHARE_MEDIA.QQ);
                dismiss();
            }
        });
        ll_qqzone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imgshareType))
                    mSharedUtil.normalShare(SHARE_MEDIA.QZONE);
                else if (TextUtils.equals("1", imgshareType))
                    mSharedUtil.imgShare(SHARE_MEDIA.QZONE.toSnsPlatform());
                else if (TextUtils.equals("2", imgshareType))
                    mSharedUtil.img64Share(SHARE_MEDIA.QZONE);
                dismiss();
            }

        });
        // ll_wx_friends sends to SHARE_MEDIA.WEIXIN and ll_wx below sends to WEIXIN_CIRCLE; the
        // view ids, not these variable names, decide which on-screen button triggers which.
        ll_wx_friends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imgshareType))
                    mSharedUtil.normalShare(SHARE_MEDIA.WEIXIN);
                else if (TextUtils.equals("1", imgshareType))
                    mSharedUtil.imgShare(SHARE_MEDIA.WEIXIN.toSnsPlatform());
                else if (TextUtils.equals("2", imgshareType))
                    mSharedUtil.img64Share(SHARE_MEDIA.WEIXIN);
                dismiss();
            }

        });
        ll_wx.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imgshareType))
                    mSharedUtil.normalShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                else if (TextUtils.equals("1", imgshareType))
                    mSharedUtil.imgShare(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
                else if (TextUtils.equals("2", imgshareType))
                    mSharedUtil.img64Share(SHARE_MEDIA.WEIXIN_CIRCLE);
                dismiss();
            }

        });
        ll_sina.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(imgshareType))
                    mSharedUtil.normalShare(SHARE_MEDIA.SINA);
                else if (TextUtils.equals("1", imgshareType))
                    mSharedUtil.imgShare(SHARE_MEDIA.SINA.toSnsPlatform());
                else if (TextUtils.equals("2", imgshareType))
                    mSharedUtil.img64Share(SHARE_MEDIA.SINA);
                dismiss();
            }

        });
        ll_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToEmail();
                dismiss();
            }
        });
        ll_sms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToSms();
                dismiss();
            }
        });
        ll_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the share URL is copied, without the title, and the success toast is shown
                // right after setText.
                dismiss();
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(shareBean.getShareUrl());
                IcityToast.getInstance().showToastShort(context, ResourcesUtil.getString(context, R.string.share_copy_success));
            }
        });
    }

    /**
     * Builds the SMS body from the bean's type. For "news" and "gov" it is the title, a newline,
     * the share URL and the comefrom suffix. For "app" it is "-title-content", a newline and the
     * suffix. Any other type leaves the body empty. For example, title "A", URL "u" and suffix "S"
     * give "A\nuS". The intent uses the vnd.android-dir/mms-sms type and is started directly.
     */
    private void shareToSms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // comefrom formats bicity_comefrom with the app name and is appended straight after the
        // URL, with no separator added here.
        String comefrom = context.getString(R.string.bicity_comefrom, context.getString(R.string.shell_app_name));
        String text = "";
        if ("news".equals(shareBean.getType())) {
            text = shareBean.getTitle() + "\n" + shareBean.getShareUrl() + comefrom;
        } else if ("gov".equals(shareBean.getType())) {
            text = shareBean.getTitle() + "\n" + shareBean.getShareUrl() + comefrom;
        } else if ("app".equals(shareBean.getType())) {
            text = "-" + shareBean.getTitle() + "-" + shareBean.getContent() + "\n" + comefrom;
        }
        LogProxy.w("SharePopWindows", "text=" + text);
        intent.putExtra("sms_body", text);
        intent.setType("vnd.android-dir/mms-sms");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
        }
    }

    /**
     * For "news" and "gov" the subject is title plus suffix and the body matches the SMS text. For
     * "app" only the subject is set, as "title--description", and the body stays empty. Any other
     * type sends an empty subject and body.
     */
    private void shareToEmail() {
        Intent intent = null;
        String title = "";
        String text = "";
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            // A bare mailto: URI leaves the recipient blank for the user to fill in, while the
            // subject and body travel as EXTRA_SUBJECT and EXTRA_TEXT.
            intent.setData(Uri.parse("mailto:"));
            String comefrom = context.getString(R.string.bicity_comefrom, context.getString(R.string.shell_app_name));
            if ("news".equals(shareBean.getType())) {
                title = shareBean.getTitle() + comefrom;
                text = shareBean.getTitle() + "\n" + shareBean.getShareUrl() + comefrom;
            } else if ("gov".equals(shareBean.getType())) {
                title = shareBean.getTitle() + comefrom;
                text = shareBean.getTitle() + "\n" + shareBean.getShareUrl() + comefrom;
            } else if ("app".equals(shareBean.getType())) {
                title = shareBean.getTitle() + "--" + shareBean.getDescription();
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception while building or starting the intent ends here, including
            // ActivityNotFoundException when no app handles mailto, and shows the not-installed
            // toast from the application context.
            IcityToast.getInstance().showToastShort(BaseApplication.getInstance(), ResourcesUtil.getString(BaseApplication.getInstance(), R.string.share_no_installed));
        }
    }

    /**
     * 设置分享监听
     */
    public void setOnSharedListener(OnSharedListener listener) {
        // Only one downstream listener is kept, so a later call replaces the earlier one and
        // passing null stops forwarding.
        this.mOnSharedListener = listener;
    }

    @Override
    public void onShareResult(JSONObject object, String status) {
        if (mOnSharedListener != null) {
            mOnSharedListener.onShareResult(object, status);
        }
    }

    /**
     * Stays null until setOnSharedListener is called, which is why onShareResult checks it before
     * forwarding.
     */
    private OnSharedListener mOnSharedListener;

}
