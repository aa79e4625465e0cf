/*
 * Gates route navigation on login state. Routes in the pay, auth, user, wallet, feedback, friend,
 * needhj and bus groups, and the single path /livevideo/LiveVideoActivity, continue only when
 * LoginUtil reports a login; otherwise the login screen is opened and the navigation is
 * interrupted. The login group behaves the same, except that a green-channel postcard is
 * interrupted without opening the login screen. Every other route passes through unchanged.
 */
package com.caldanor.comp_user_center.interceptor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.caldanor.comp_user_center.loginregister.activity.LoginRegisterActivity;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.ib.util.LoginUtil;

@Interceptor(priority = 1, name = "login")
public class LoginInterceptorImpl implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String group = postcard.getGroup();
        String path = postcard.getPath();
        // Putting the literal first in equals, like TextUtils.equals, keeps a null group or path
        // from throwing; a null simply matches nothing and falls to the last branch.
        if ("pay".equals(group) ||
                "auth".equals(group) ||
                "user".equals(group) ||
                "wallet".equals(group) ||
                TextUtils.equals("feedback", group) ||
                TextUtils.equals("friend", group) ||
                TextUtils.equals("needhj", group) ||
                TextUtils.equals("bus", group) ||
                TextUtils.equals(path, "/livevideo/LiveVideoActivity")) {
            if (LoginUtil.getInstance().isLogin()) {
                callback.onContinue(postcard);
            } else {
                Intent intent = new Intent(BaseApplication.getInstance(), LoginRegisterActivity.class);
                // The login screen receives the postcard's name under "comefrom" and
                // h5_with_callback set to true.
                intent.putExtra("comefrom", postcard.getName());
                intent.putExtra("h5_with_callback", true);
                // The application context is not an Activity, so Android requires NEW_TASK here or
                // startActivity throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getInstance().getApplicationContext().startActivity(intent);
                // Interrupting with a null cause ends this navigation, so the requested route is
                // not opened by this code after the user logs in.
                callback.onInterrupt(null);
            }

        } else if(TextUtils.equals("login", group)){
            if (LoginUtil.getInstance().isLogin()) {
                callback.onContinue(postcard);
            } else {
                // In the login group, a green-channel postcard is interrupted without launching
                // the login screen.
                if(!postcard.isGreenChannel()){
                    Intent intent = new Intent(BaseApplication.getInstance(), LoginRegisterActivity.class);
                    intent.putExtra("comefrom", postcard.getName());
                    intent.putExtra("h5_with_callback", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.getInstance().getApplicationContext().startActivity(intent);
                }
                callback.onInterrupt(null);

            }
        }else {
            // Any group not listed above continues without a login check.
            callback.onContinue(postcard);
        }
    }

    /**
     * No setup is needed, so init is left empty.
     */
    @Override
    public void init(Context context) {

    }
}
