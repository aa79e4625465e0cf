/*
 * Runs the second step of the SMS password change: it takes the new password, checks it locally
 * and submits it with the already verified code and phone. The code and phone arrive in the
 * argument bundle, and the presenter is injected through setPresenter. The result comes back
 * through onGetMsgModifyPwd, which tells the host's IMsgModifyNextListener on success. A
 * TextWatcher on the password field switches the submit button's clickability and background by
 * text length, and a ToggleButton switches the field between plain and masked text.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;

public class SafeCenterMsgModifyNextFragment extends BaseFragment implements LoginMainEventListener.MsgModifyPwdNextListener {
    private static final String TAG = "SafeCenterMsgModifyNext";
    /**
     * Filled in onCreate from the argument keys "strCode" and "strPhone"; the fragment must be
     * created with arguments, or getArguments is null and onCreate throws.
     */
    private String strCode;
    private String strPhone;
    private TextView mTvCommit;
    private ToggleButton mTbShowPwd;
    private EditText mEtPwd;
    /**
     * True when the watched text has at least six characters; showBtCommint reads it to enable or
     * disable submit.
     */
    private boolean newLength = false;
    /**
     * Not created here; setPresenter must be called before the commit button is used, because the
     * click handler calls it directly.
     */
    private SafeCenterLoginContract.Presenter presenter;
    private IMsgModifyNextListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // IMsgModifyNextListener.
        listener = (IMsgModifyNextListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        strCode = bundle.getString("strCode");
        strPhone = bundle.getString("strPhone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.user_center_layout_fragment_safe_center_msg_next, container, false);
        initViews(layout);
        return layout;
    }

    private void initViews(View layout) {
        mEtPwd = layout.findViewById(R.id.et_pwd);
        // The watcher updates the submit button state after every edit of the password field.
        mEtPwd.addTextChangedListener(new EditChangedListener(mEtPwd));
        mTvCommit = layout.findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(noDoubleClickListener);
        mTbShowPwd = layout.findViewById(R.id.bt_showpwd);
        mTbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the characters as typed; unchecked masks them again.
                if (isChecked) {
                    //如果选中，显示密码
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //否则隐藏密码
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Showing the keyboard needs a BaseActivity host; if requireActivity or the cast fails,
        // the error is only logged and the view is still built.
        try {
            ((BaseActivity) requireActivity()).showInputMethod(mEtPwd);
        } catch (Exception e) {
            LogProxy.d(TAG, "null");
        }
    }

    /**
     * The click listener checks the view id, so only tv_commit triggers a submission.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.tv_commit) {
                // Trimmed first, so leading and trailing spaces are never part of the password; "
                // abc123 " is checked and sent as "abc123".
                String pwd = mEtPwd.getText().toString().trim();
                // Checks run in order: empty, the StringUtil password rule, then Chinese
                // characters. The first one that fails shows its toast and stops before anything
                // is sent.
                if (TextUtils.isEmpty(pwd)) {
                    UIToolKit.getInstance().showToastShort(getActivity(), ResourcesUtil.getString(getActivity(), R.string.user_center_modify_error4));
                    return;
                }
                if (!StringUtil.isRegisterPwSafe(pwd)) {
                    UIToolKit.getInstance().showToastShort(getActivity(), ResourcesUtil.getString(getActivity(), R.string.user_center_password));
                    return;
                }
                if (StringUtil.isContainChinese(pwd)) {
                    UIToolKit.getInstance().showToastShort(getActivity(), ResourcesUtil.getString(getActivity(), R.string.user_center_modify_error6));
                    return;
                }
                // The keyboard is hidden before the request, through both the activity's and the
                // fragment's own hideInputMethod.
                try {
                    ((BaseActivity) requireActivity()).hideInputMethod();
                } catch (Exception e) {
                    LogProxy.d(TAG, "null");
                }
                hideInputMethod();

                UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
                // personType picks the request. A value of 0 or 2 uses modifyPwdByMsg. A value of
                // 1 uses modifyBossPwd with the corporate code, but only when the bean is a
                // LoginUserInfoBean. Any other value, or 1 with another bean type, sends nothing.
                int personType = userInfoBean.getPersonType();
                if (personType == 0 || personType == 2) {
                    presenter.modifyPwdByMsg(strCode, strPhone, pwd);
                } else if (personType == 1 && userInfoBean instanceof LoginUserInfoBean) {
                    presenter.modifyBossPwd(strCode, strPhone, pwd, ((LoginUserInfoBean) userInfoBean).getCorporateCode());
                }
            }
        }
    };

    @Override
    public void onGetMsgModifyPwd(boolean result, String message) {
        // The server message is shown on both outcomes; the host is only moved on when the change
        // succeeded.
        UIToolKit.getInstance().showToastShort(getActivity(), message);
        if (result) {
            listener.onMsgModifyNextFinished();
        }
    }

    /**
     * Setting clickable to false also blocks the commit listener, and the background swap shows
     * which state is active.
     */
    private void showBtCommint() {
        if (newLength) {
            mTvCommit.setClickable(true);
            mTvCommit.setBackgroundResource(R.drawable.background_selector_setting_btn);
        } else {
            mTvCommit.setClickable(false);
            mTvCommit.setBackgroundResource(R.drawable.user_center_background_item_btn_no_press);
        }
    }

    public void setPresenter(SafeCenterLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getTitle() {
        return "修改密码第二步";
    }

    @Override
    public String getViewName() {
        return "SafeCenterMsgModifyNextFragment";
    }


    class EditChangedListener implements TextWatcher {

        /**
         * Captured in beforeTextChanged and read in afterTextChanged; its length decides
         * newLength.
         */
        private CharSequence temp;
        private EditText et;

        EditChangedListener(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher only acts for the et_pwd field, even though it is built around any
            // EditText.
            if (et.getId() == R.id.et_pwd) {
                newLength = temp.length() >= 6;
                showBtCommint();
            }
        }
    }

    /**
     * Called by this fragment only after the presenter reports a successful password change.
     */
    public interface IMsgModifyNextListener {
        public void onMsgModifyNextFinished();
    }
}
