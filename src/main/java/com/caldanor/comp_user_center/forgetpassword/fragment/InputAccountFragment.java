/*
 * Shows one account field and a submit button. On submit it trims the entered text, requires it to
 * be non-empty and a phone number per StringUtil.isPhone, then asks the shared
 * FindPasswordContract.Presenter to send a verification code; otherwise it shows a toast. An
 * account passed through getInstance is shown read-only. The presenter arrives through
 * setPresenter and must be set before the button is tapped.
 */
package com.caldanor.comp_user_center.forgetpassword.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.forgetpassword.contract.FindPasswordContract;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * @Title: InputAccountFragment
 * @Description: 输入账号的Fragment, 传入账号时直接显示且不可编辑
 */
public class InputAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_ACCOUNT = "ACCOUNT";
    private EditText accountEdit;
    private FindPasswordContract.Presenter presenter;

    /**
     * Storing the account under KEY_ACCOUNT in the arguments lets it survive fragment recreation;
     * a null or empty account leaves the field editable.
     */
    public static InputAccountFragment getInstance(String account) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCOUNT, account);
        InputAccountFragment fragment = new InputAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public InputAccountFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_find_password_input_aacount, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initView(View view) {
        String account = null;
        if (getArguments() != null) {
            account = getArguments().getString(KEY_ACCOUNT);
        }
        accountEdit = view.findViewById(R.id.edit_user_account);
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            // Removing the key listener blocks typing, so a prefilled account cannot be changed
            // while the field keeps showing its text.
            accountEdit.setKeyListener(null);
        }
        ((TextView) view.findViewById(R.id.tv_commit)).setOnClickListener(this);
    }

    public void setPresenter(FindPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            //提交手机号码，获取验证码
            String account = accountEdit.getText().toString().trim();
            // The checks run in order, first empty after trimming and then phone format; for
            // example "  " trims to "" and gets the empty-account toast without reaching isPhone.
            if (!TextUtils.isEmpty(account)) {
                if (StringUtil.isPhone(account)) {
                    // presenter is null unless setPresenter was called, and in that case this call
                    // throws.
                    presenter.getVerifyCode(account);
                } else {
                    UIToolKit.getInstance().showToastShort(getActivity(), "手机号格式不正确！");
                }
            } else {
                UIToolKit.getInstance().showToastShort(getActivity(), "账号不能为空！");
            }
        }
    }

    @Override
    public String getTitle() {
        return "输入注册手机号";
    }

    @Override
    public String getViewName() {
        return "InputAccountFragment";
    }
}
