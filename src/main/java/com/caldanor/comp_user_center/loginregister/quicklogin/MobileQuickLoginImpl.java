/*
 * Wraps the GenAuthnHelper carrier SDK for one-tap login and phone binding. QuickLoginMachine gets
 * the singleton with the helper and a LoginImplCallBack. loginAuth and quickBind first set the
 * auth page theme through setUiConfig, then start SDK authorization with distinct request codes.
 * The SDK answers on tokenListener, which parses the JSON into MobileQuickLoginAuthBean and passes
 * a token, cancel or error to the callback. getPhoneInfo issues a prefetch whose answer is never
 * forwarded. reset drops the singleton so a later getInstance takes fresh arguments.
 */
package com.caldanor.comp_user_center.loginregister.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.comp_user_center.loginregister.model.MobileQuickLoginAuthBean;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.FastJsonUtils;

import org.json.JSONObject;

public class MobileQuickLoginImpl implements QuickLoginInterface {

    /**
     * Volatile so the double-checked lock in getInstance never exposes a half-built instance to
     * another thread.
     */
    private volatile static MobileQuickLoginImpl instance;

    private Context appContext;

    public static final String TAG = "MobileQuickLogin_ERROR";

    private GenAuthnHelper authnHelper;

    private String appId;

    private String appKey;

    private TextView textView;

    /**
     * Request codes let tokenListener tell SDK calls apart: 3334 prefetch, 3335 login, 3336 bind.
     */
    public static final int REQUEST_CODE_BASE = 3333;

    public static final int REQUEST_GET_PHONE_INFO = REQUEST_CODE_BASE + 1;

    public static final int REQUEST_LOGIN_AUTH = REQUEST_CODE_BASE + 2;

    public static final int REQUEST_QUICK_BIND = REQUEST_CODE_BASE + 3;

    /**
     * Fixed at construction; later getInstance arguments are ignored until reset clears the
     * instance.
     */
    private QuickLoginMachine.LoginImplCallBack loginImplCallBack;

    /**
     * The helper and callback arguments are used only when the instance is created, so a second
     * caller with different ones still gets the first instance.
     */
    public static MobileQuickLoginImpl getInstance(Context context, GenAuthnHelper authnHelper, QuickLoginMachine.LoginImplCallBack loginImplCallBack) {
        if (instance == null) {
            synchronized (MobileQuickLoginImpl.class) {
                if (instance == null) {
                    instance = new MobileQuickLoginImpl(context, authnHelper, loginImplCallBack);
                }
            }
        }
        return instance;
    }

    private MobileQuickLoginImpl(Context context, GenAuthnHelper authnHelper, QuickLoginMachine.LoginImplCallBack loginImplCallBack) {
        this.authnHelper = authnHelper;
        // Stored as passed, not converted to an application context. It is used to inflate the
        // auth views and to start LoginRegisterActivity with NEW_TASK.
        this.appContext = context;
        this.loginImplCallBack = loginImplCallBack;
        // Credentials read from resources once and passed to every SDK call.
        appId = context.getString(R.string.bicity_mobile_quicklogin_appid);
        appKey = context.getString(R.string.bicity_mobile_quicklogin_appkey);
    }


    /**
     * Example: code 103000 passes the bean's token to onGetToken. Code 200020 calls onCancel. Any
     * other code, or a bean that failed to parse, calls onError.
     */
    private void handleResult(MobileQuickLoginAuthBean resultBean) {
        if (resultBean != null) {
            if (resultBean.getResultCode() == 103000) {
                loginImplCallBack.onGetToken(resultBean.getToken());
            } else if (resultBean.getResultCode() == 200020) {
                //用户取消
                loginImplCallBack.onCancel();
            } else {
                //取号失败
                loginImplCallBack.onError();
            }
        } else {
            loginImplCallBack.onError();
        }
    }


    /**
     * The JSON is parsed before the request code is checked, so prefetch answers are parsed too
     * but then dropped.
     */
    private GenTokenListener tokenListener = new GenTokenListener() {
        @Override
        public void onGetTokenComplete(int requestCode, JSONObject jsonObject) {
            MobileQuickLoginAuthBean resultBean = FastJsonUtils.getObject(jsonObject.toString(), MobileQuickLoginAuthBean.class);
            switch (requestCode) {
                // Prefetch results end here, and loginImplCallBack is not called for them.
                case REQUEST_GET_PHONE_INFO:
                    break;
                case REQUEST_LOGIN_AUTH:
                case REQUEST_QUICK_BIND:
                    handleResult(resultBean);
                    break;
                default:
                    break;
            }

        }
    };

    /*
     * 预获取
     * */
    public void getPhoneInfo() {
        // The answer arrives on tokenListener under REQUEST_GET_PHONE_INFO and is discarded, so
        // callers get no result from this call.
        authnHelper.getPhoneInfo(appId, appKey, tokenListener, REQUEST_GET_PHONE_INFO);
    }


    /**
     * 获取取号结果信息
     */
    @Override
    public void loginAuth() {
        // Without a helper, onError is reported at once instead of opening the auth page.
        if (authnHelper != null) {
            setUiConfig("login");
            authnHelper.loginAuth(appId, appKey, tokenListener, REQUEST_LOGIN_AUTH);
        } else {
            loginImplCallBack.onError();
        }
    }


    /**
     * 获取取号结果信息
     */
    @Override
    public void quickBind() {
        // Same SDK call as login, but with the bind theme and REQUEST_QUICK_BIND. Both codes route
        // to handleResult identically.
        if (authnHelper != null) {
            setUiConfig("bind");
            authnHelper.loginAuth(appId, appKey, tokenListener, REQUEST_QUICK_BIND);
        } else {
            loginImplCallBack.onError();
        }
    }


    /**
     * Configures one builder per operation. The login branch applies the theme inside its branch,
     * and every branch applies it again at the end. Any other operateType applies an unconfigured
     * default theme.
     */
    private void setUiConfig(String operateType) {
        GenAuthThemeConfig.Builder builder = new GenAuthThemeConfig.Builder();
        if (operateType.equals("login")) {
            builder.setBackButton(true);
            // 授权页状态栏颜色
            builder.setStatusBar(appContext.getResources().getColor(R.color.color_FFFFFF), true);
            // 授权页导航栏颜色
            builder.setNavColor(appContext.getResources().getColor(R.color.color_FFFFFF));

            //点击物理返回键回调如果不设置，点击返回无回调
            builder.setGenBackPressedListener(new GenBackPressedListener() {
                // Back key cancels through the callback before closing the SDK page, so the
                // machine learns the flow ended.
                @Override
                public void onBackPressed() {
                    loginImplCallBack.onCancel();
                    authnHelper.quitAuthActivity();
                }
            });

            // Serves only as the parent for inflating the layout's params; the popup is not
            // attached to it.
            final RelativeLayout relativeLayout = new RelativeLayout(appContext);
            relativeLayout.setLayoutParams( new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View popupView = LayoutInflater.from(appContext).inflate(R.layout.user_center_auth_layout, relativeLayout, false);
            // The custom return button behaves exactly like the back key: cancel, then close the
            // auth page.
            popupView.findViewById(R.id.returnId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginImplCallBack.onCancel();
                    authnHelper.quitAuthActivity();
                }
            });
            // NoDoubleClickListener guards against repeat taps. The tap opens the ordinary login
            // screen, cancels the one-tap flow, closes the auth page and records an analytics
            // event.
            popupView.findViewById(R.id.tv_other).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                  Intent intent = new Intent(appContext, LoginRegisterActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  appContext.startActivity(intent);
                  loginImplCallBack.onCancel();
                  authnHelper.quitAuthActivity();
                  CountlyUtil.getInstance().markPointWithoutMap("quanguo_10086_commonlogin_num");
                }
            });
            // The inflated layout becomes the auth page's custom content, so the return and
            // other-login buttons appear on the SDK page.
            builder.setAuthContentView(popupView);

            //设置号码栏字体颜色
            builder.setNumberColor(appContext.getResources().getColor(R.color.color_333333));
            //设置号码栏高度
            builder.setNumFieldOffsetY(188);
            //设置号码栏字体大小
            builder.setNumberSize(16, true);
            // 自定义勾选框图片（iv_agree:勾选，iv_unagree:未勾选，宽高均为14）及协议文本
            builder.setCheckBoxImgPath("iv_agree", "iv_unagree", 14, 14).setPrivacyState(false).
                    setPrivacyAlignment("登录即同意$$运营商条款$$、安e达用户协议和安e达隐私协议并使用本机号码校验", "安e达用户协议", "https://agreement.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html", "安e达隐私协议", "https://agreement.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html#/privacy", "", "", "", "").
                    setPrivacyText(12, 0XFF666666, 0XFF0085D0, true,true);

            // Clause colors: the first color for ordinary text and the second for highlighted
            // clauses.
            builder.setClauseColor(appContext.getResources().getColor(R.color.color_999999), appContext.getResources().getColor(R.color.color_FE952C));

            //设置复选框初始状态，true:默认选中，false:默认不选中
            builder.setPrivacyState(false);
            //setUncheckedImgPath:未选中状态，setCheckedImgPath：选中状态
            builder.setCheckedImgPath("iv_agree");
            builder.setUncheckedImgPath("iv_unagree");
            //协议文字距离底部的偏移量
            builder.setPrivacyOffsetY_B(30);
            //登录按钮文字
            builder.setLogBtnText("本机号码一键登录");
            //登录按钮图片
            builder.setLogBtnImgPath("background_selector_setting_btn");
            //登录按钮文字颜色
            builder.setLogBtnTextColor(Color.WHITE);
            //设置登录按钮距离顶部的偏移量
            builder.setLogBtnOffsetY(304);

            // Applies the login theme; the call after the branches applies the same builder again.
            authnHelper.setAuthThemeConfig(builder.build());

        } else if (operateType.equals("bind")) {
            //设置导航栏颜色
            builder.setNavColor(appContext.getResources().getColor(R.color.color_FFFFFF));
			//设置号码栏字体颜色
			builder.setNumberColor(appContext.getResources().getColor(R.color.color_333333));
            //设置号码栏高度
            builder.setNumFieldOffsetY(188);
            //设置号码栏字体大小
            builder.setNumberSize(16, true);
            //设置条款协议字体颜色
            builder.setClauseColor(appContext.getResources().getColor(R.color.color_999999), appContext.getResources().getColor(R.color.color_FE952C));
            //设置复选框初始状态为选中
            builder.setPrivacyState(true);
            //协议文字垂直偏移量
            builder.setPrivacyOffsetY(241);
            //登录按钮文字
            builder.setLogBtnText("一键绑定本机号码");
            //登录按钮图片
            builder.setLogBtnImgPath("background_selector_setting_btn");
            //登录按钮文字颜色
            builder.setLogBtnTextColor(Color.WHITE);
            //设置登录按钮距离顶部的偏移量
            builder.setLogBtnOffsetY(304);

            //使用其他手机号码
            textView = new TextView(appContext);
            textView.setText("使用其他手机号码");
            textView.setTextColor(appContext.getResources().getColor(R.color.color_999999));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 364 dp to pixels so the text's top margin scales with screen density.
            int topMargin = DeviceUtil.dpTopx(appContext,364);
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setLayoutParams(layoutParams);

        }

        // Applies the final theme for every operateType, including the bind theme built above.
        authnHelper.setAuthThemeConfig(builder.build());
    }


    /**
     * Closes the SDK auth page if a helper exists; there is no effect without one.
     */
    @Override
    public void goBackAfterLoginResult() {
        if (authnHelper != null) {
            authnHelper.quitAuthActivity();
        }
    }


    /**
     * 重置单例对象
     */
    @Override
    public void reset() {
        // Clears only the static reference; the old object keeps its helper and callback, and the
        // next getInstance builds a new one.
        instance = null;
    }


}
