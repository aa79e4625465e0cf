/*
 * Shows two security toggles, one for code login and one for password recovery, and keeps them in
 * step with a server setting through an injected AccountContent.Presenter. initViews asks the
 * presenter for the current values. onGetSafeSetting and onSetSafeSetting receive the replies.
 * isLoginTemp/isFindTemp hold the last confirmed values so a failed update can be rolled back.
 * Without an email, toggle taps are undone and passed to hasEmailOrAuth instead of changing the
 * setting.
 */
package com.caldanor.comp_user_center.safecenter.safesetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.ChangeMainEventListener;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.wallet.contract.AccountContent;

/**
 * 安全设置界面
 */
public class SafeSettingFragment extends BaseFragment implements View.OnClickListener, ChangeMainEventListener.SafeSettingListener {
    //设置页面
    private static final String TAG = "SafeSettingFragment";
    /**
     * mTbAllowLogin controls code login and mTbAllowFind controls password recovery.
     */
    private ToggleButton mTbAllowLogin, mTbAllowFind;
    /**
     * Never created here; it must be supplied through setPresent before the view is built.
     */
    private AccountContent.Presenter mPresenter;

    //验证码登录
    boolean isLoginChecked = false;
    //重设密码
    boolean isFindChecked = false;

    //临时标识，是否选择验证码登录
    boolean isLoginTemp = false;
    /**
     * The temps are the last values confirmed by the server, and a failed set restores them.
     */
    boolean isFindTemp = false;

    /**
     * Decides whether a toggle change is sent to the server or turned into a hasEmailOrAuth
     * request.
     */
    private boolean hasEmail = false;

    /**
     * Calling this after onCreate changes how later toggle events are handled.
     */
    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }


    public static SafeSettingFragment getInstance(boolean hasEmail) {
        SafeSettingFragment fragment = new SafeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasEmail", hasEmail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A value from arguments replaces anything set earlier through setHasEmail; a missing
            // key reads as false.
            hasEmail = arguments.getBoolean("hasEmail");
        }
    }

    @Override
    public void onGetSafeSetting(boolean success, String msg, String isFind, String isLogin) {
        //查询安全设置
        if (success) {
            // Only the exact string "1" counts as on; null or any other value counts as off.
            isLoginChecked = TextUtils.equals(isLogin, "1");
            isFindChecked = TextUtils.equals(isFind, "1");
            isLoginTemp = isLoginChecked;
            isFindTemp = isFindChecked;

            mTbAllowLogin.setTag(1);
            // setChecked notifies the listeners from initViews when the state actually changes, so
            // with an email this can call setSecurity.
            mTbAllowLogin.setChecked(isLoginChecked);
            mTbAllowFind.setTag(1);
            mTbAllowFind.setChecked(isFindChecked);
        } else {
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }

    }

    @Override
    public void onSetSafeSetting(boolean success, String msg) {
        if (success) {
            // On success the toggles' current states become the new confirmed values.
            isLoginChecked = mTbAllowLogin.isChecked();
            isFindChecked = mTbAllowFind.isChecked();
            isLoginTemp = isLoginChecked;
            isFindTemp = isFindChecked;
        } else {
            mTbAllowFind.setTag(1);
            // On failure both toggles and flags return to the confirmed snapshot before the error
            // message is shown.
            mTbAllowFind.setChecked(isFindTemp);
            mTbAllowLogin.setTag(1);
            mTbAllowLogin.setChecked(isLoginTemp);
            isFindChecked = isFindTemp;
            isLoginChecked = isLoginTemp;
            UIToolKit.getInstance().showToastShort(getActivity(), msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_safe_setting, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mTbAllowLogin = view.findViewById(R.id.allow_send_code_iv);
        mTbAllowFind = view.findViewById(R.id.allow_get_pwd_iv);

        mTbAllowLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With an email, each change saves both flags. The flag not being changed uses its
                // stored value, so the other toggle is left as it was.
                if (hasEmail) {
                    isLoginChecked = mTbAllowLogin.isChecked();
                    mPresenter.setSecurity(isFindChecked ? "1" : "0", isLoginChecked ? "1" : "0");
                } else {
                    // isPressed limits this branch to user taps. The tap is undone, and
                    // hasEmailOrAuth gets 1 for the login toggle.
                    if (compoundButton.isPressed()) {
                        mTbAllowLogin.setChecked(!mTbAllowLogin.isChecked());
                        mPresenter.hasEmailOrAuth(1);
                    }
                }
            }
        });


        mTbAllowFind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (hasEmail) {
                    isFindChecked = mTbAllowFind.isChecked();
                    // setSecurity takes the recovery flag first, then the login flag, each as "1"
                    // or "0".
                    mPresenter.setSecurity(isFindChecked ? "1" : "0", isLoginChecked ? "1" : "0");
                } else {
                    if (compoundButton.isPressed()) {
                        mTbAllowFind.setChecked(!mTbAllowFind.isChecked());
                        // The recovery toggle passes 2 to hasEmailOrAuth.
                        mPresenter.hasEmailOrAuth(2);
                    }
                }
            }
        });
        // The listeners are set before this request, so values applied in onGetSafeSetting pass
        // through them.
        mPresenter.getSecurity();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public String getTitle() {
        return "安全中心设置页面";
    }

    @Override
    public String getViewName() {
        return TAG;
    }

    /**
     * Must be called before onCreateView, since initViews calls mPresenter right away.
     */
    public void setPresent(AccountContent.Presenter present) {
        this.mPresenter = present;
    }
}
