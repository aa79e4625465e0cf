/*
 * Asks for a new account after an earlier step, carrying that step's old account and faceKey
 * through the fragment arguments. It reuses the account-input layout, swapping the hint and the
 * button label. On submit it forwards the old account, new account and faceKey to the host
 * activity through InputNewAccountEventListener rather than calling a presenter. The listener is
 * picked up in onAttach and dropped in onDestroy.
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
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.UIToolKit;

/**
 * @Title: InputNewAccountFragment
 * @Description: 输入新账号的界面
 */
public class InputNewAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String OLD_ACCOUNT = "account";
    private static final String FACE_KEY = "faceKey";
    private String mOldAccount;
    private String mFaceKey;
    private EditText accountEdit;
    private InputNewAccountEventListener listener;

    public static InputNewAccountFragment getInstance(String oldAccount, String faceKey) {
        InputNewAccountFragment fragment = new InputNewAccountFragment();
        Bundle params = new Bundle();
        params.putString(OLD_ACCOUNT, oldAccount);
        params.putString(FACE_KEY, faceKey);
        fragment.setArguments(params);
        return fragment;
    }

    public InputNewAccountFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener is tolerated; listener stays null and
        // submits are then ignored.
        if (activity instanceof InputNewAccountEventListener) {
            listener = (InputNewAccountEventListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, so mOldAccount and mFaceKey stay null when the fragment
        // was built without getInstance.
        Bundle args = getArguments();
        if (args != null) {
            mOldAccount = args.getString(OLD_ACCOUNT);
            mFaceKey = args.getString(FACE_KEY);
        }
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
        // Clearing the listener after destroy stops the fragment from keeping a reference to the
        // host activity.
        listener = null;
    }

    private void initView(View view) {
        accountEdit = view.findViewById(R.id.edit_user_account);
        accountEdit.setHint(getResources().getString(R.string.user_center_et_hint_9));
        TextView tvGetCode = view.findViewById(R.id.tv_commit);
        tvGetCode.setText(getResources().getString(R.string.user_center_bt_getverify));
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_commit) {
            //提交新账号，获取验证码
            String account = accountEdit.getText().toString();
            if (!TextUtils.isEmpty(account)) {
                if (listener != null) {
                    // This null check pairs with onAttach: without a listening host the tap does
                    // nothing and no toast appears.
                    listener.onNewAccount(mOldAccount, account, mFaceKey);
                }
            } else {
                UIToolKit.getInstance().showToastShort(getActivity(), "账号不能为空！");
            }
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getViewName() {
        return "InputNewAccountFragment";
    }

    public interface InputNewAccountEventListener {
        void onNewAccount(String oldAccount, String newAccount, String faceKey);
    }
}
