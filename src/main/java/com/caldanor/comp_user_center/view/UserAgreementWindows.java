/*
 * Shows a full-screen popup before login or registration that asks the user to read and accept the
 * user agreement and privacy policy. The constructor inflates the layout and initView wires the
 * two buttons and the window properties once. Each show call then rebuilds the prompt text for the
 * chosen operation, hides the soft keyboard, stores the confirm callback and displays the window
 * over the anchor view's window. Cancel only dismisses, while confirm dismisses and then runs the
 * stored callback. The two highlighted phrases in the prompt are clickable and open the matching
 * web page through the router.
 */
package com.caldanor.comp_user_center.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.ib.model.IcityBean;

//登录/注册前弹出，提示用户阅读用户协议和隐私政策
public class UserAgreementWindows extends BasePopupWindow {

    /**
     * Kept for string resources, the window decor in hideInputMethod and the input method service.
     */
    private Activity context;
    private View mView;
    /**
     * Used only as the window token source for showAtLocation, so it must already be attached when
     * show is called.
     */
    private View parentView;
    private TextView btnCancel;
    private TextView content;
    /**
     * Assigned on every show call; the confirm button passes it the popup's root view, not the
     * clicked button.
     */
    private View.OnClickListener okClick;

    public UserAgreementWindows(Activity context, View parentButton) {
        super(context);
        this.context = context;
        this.parentView = parentButton;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params are ignored; initView sets the
        // window to MATCH_PARENT in both directions instead.
        this.mView = inflater.inflate(R.layout.user_center_layout_popup_agreement, null);
        initView(context);
    }

    private void initView(Activity context) {
        content = mView.findViewById(R.id.content);
        btnCancel = mView.findViewById(R.id.but_cancel);

        mView.findViewById(R.id.but_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserAgreementWindows.this.dismiss();
            }
        });

        mView.findViewById(R.id.but_ok).setOnClickListener(view -> {
            // Dismiss happens before the callback, so the callback runs with the popup already
            // closed.
            UserAgreementWindows.this.dismiss();
            okClick.onClick(mView);
        });

        // 设置基本属性
        // 设置弹窗口的可触摸性
        this.setTouchable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x4D000000));

        // 设置点击弹出窗体可关闭
        this.setOutsideTouchable(true);

        this.setContentView(mView);

        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take key events, so the back key closes it.
        this.setFocusable(true);
    }

    /**
     * statue 0 selects the login wording and any other value selects registration; for 0 the
     * cancel button reads "放弃登录" and the prompt ends in "登录".
     */
    private void setOptionType(int statue) {
        String type;
        if (statue == 0) {
            type = "登录";
        } else {
            type = "注册";
        }
        btnCancel.setText("放弃".concat(type));
        String txt = "为了更好的保障你的权益，请阅读并同意用户协议和隐私政策后进行".concat(type);
        SpannableString spannableString = new SpannableString(txt);
        ForegroundColorSpan colorAgreemen = new ForegroundColorSpan(Color.parseColor("#4876FF"));
        ForegroundColorSpan colorPrivacy = new ForegroundColorSpan(Color.parseColor("#4876FF"));
        // Opens the user agreement in the router's web activity, titled with the app name inserted
        // into a string resource.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html");
                bean.setName(context.getString(R.string.user_center_compact03, context.getString(R.string.shell_app_name)));
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling but turns off the underline, so only the separate
                // color span marks the phrase.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same as the agreement link, but the address points at the privacy section of the same
        // page.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                IcityBean bean = new IcityBean();
                bean.setType("web");
                bean.setName(context.getString(R.string.user_center_compact04, context.getString(R.string.shell_app_name)));
                bean.setGotoUrl("https://www.portal.example:8443/icity/apps/areas/city/user-and-privacy-agreement/index.html#/privacy");
                ARouter.getInstance().build("/web/WebviewActivity").withParcelable("icityBean", bean).navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Each phrase is four characters, so the span ends at indexOf plus 4; both phrases are in
        // the fixed prefix, so indexOf never returns -1 whatever the wording.
        spannableString.setSpan(clickableSpan1, txt.indexOf("用户协议"), txt.indexOf("用户协议") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, txt.indexOf("隐私政策"), txt.indexOf("隐私政策") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorAgreemen, txt.indexOf("用户协议"), txt.indexOf("用户协议") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorPrivacy, txt.indexOf("隐私政策"), txt.indexOf("隐私政策") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // ClickableSpan taps only reach onClick when the TextView has LinkMovementMethod.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text is rebuilt before the window shows, so the same popup can be reused for login and
     * then registration.
     */
    public void show(int statue, View.OnClickListener gototmTokenLogin) {
        this.setOptionType(statue);
        hideInputMethod();
        this.okClick = gototmTokenLogin;
        this.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Same as show(int, listener) with statue 0, the login wording.
     */
    public void show(View.OnClickListener gototmTokenLogin) {
        this.setOptionType(0);
        hideInputMethod();
        this.okClick = gototmTokenLogin;
        this.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 隐藏键盘
     */
    public void hideInputMethod() {
        // peekDecorView returns null before the decor exists, in which case there is no keyboard
        // to hide and nothing is done.
        View v = context.getWindow().peekDecorView();
        if (null != v) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
