/*
 * Lets a user who has no city account yet type one, checks it locally, confirms it in a dialog and
 * sends it to the presenter. onClick checks length and character rules and either shows the
 * failures through AccountNumberPromptAdapter or opens the confirmation dialog. Confirming calls
 * the presenter injected by setPresenter. The host activity passes the server result to
 * onAccountCallback, which on success reports the account through AccountSetSuccessCallback.
 * setPresenter must be called before submission, and the host activity must implement
 * AccountSetSuccessCallback.
 */
package com.caldanor.comp_user_center.userinfo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.userinfo.AccountSetListener;
import com.caldanor.comp_user_center.userinfo.adapter.AccountNumberPromptAdapter;
import com.caldanor.comp_user_center.userinfo.contract.AccountNumberContract;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.HintTitleDialog;

import java.util.ArrayList;

/**
 * @describe:用户未设置过城市号进入的页面
 */

public class AccountNumberSetFragment extends BaseFragment implements View.OnClickListener, AccountSetListener.AccountSetCallback {

    private EditText mEtAccount;
    private AccountNumberPromptAdapter accountNumberPromptAdapter;
    /**
     * Captured at submit time and reported on success, so it holds the value that passed local
     * validation.
     */
    private String cityAccount;
    /**
     * Holds the validation and server messages currently shown; each submit clears it first.
     */
    private ArrayList<String> errorMessageList;
    private AccountSetSuccessCallback callback;
    private AccountNumberContract.AccountNumberPresenter accountNumberPresenter;


    public void setPresenter(AccountNumberContract.AccountNumberPresenter presenter) {
        this.accountNumberPresenter = presenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // AccountSetSuccessCallback.
        callback = (AccountSetSuccessCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_account_num_set, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtAccount = view.findViewById(R.id.edit_text_account);
        RecyclerView errorView = view.findViewById(R.id.recycler_view_error_message);

        errorView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; messages are pushed later through setErrorMessageList.
        accountNumberPromptAdapter = new AccountNumberPromptAdapter(getActivity(), new ArrayList<>());
        errorView.setAdapter(accountNumberPromptAdapter);
        TextView textViewSubmit = view.findViewById(R.id.text_view_submit);
        textViewSubmit.setOnClickListener(this);

        errorMessageList = new ArrayList<>();

        TextView accountHint01 = view.findViewById(R.id.tv_account_hint01);
        // The statement text is formatted with the app name string.
        String safetyClause01 = getString(R.string.user_center_account_num_statement1, getString(R.string.shell_app_name));
        accountHint01.setText(safetyClause01);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_view_submit) {
            boolean isVerifyPassed = true;//判断所有检验是否通过
            errorMessageList.clear();
            cityAccount = mEtAccount.getText().toString();
            //检查长度
            if (cityAccount.length() >= 6 && cityAccount.length() <= 10) {
                errorMessageList.remove("城市号长度应在6-10个字符之间");
            } else {
                isVerifyPassed = false;
                errorMessageList.add("城市号长度应在6-10个字符之间");
            }

            //检查数字字母
            if (!StringUtil.checkCityAccount(cityAccount)) {
                isVerifyPassed = false;
                errorMessageList.add("城市号必须包含英文字母");
                errorMessageList.add("城市号仅能使用英文和数字");
            } else {
                errorMessageList.remove("城市号必须包含英文字母");
                errorMessageList.remove("城市号仅能使用英文和数字");
            }

            // Either every failure is displayed or, with none, the confirmation dialog opens; no
            // request is sent without confirmation.
            if (!isVerifyPassed) {
                accountNumberPromptAdapter.setErrorMessageList(errorMessageList);
            } else {
                showVerifyDialog();
            }
        }
    }

    private void showVerifyDialog() {
        HintTitleDialog.HintTitleDialogBuilder builder = new HintTitleDialog.HintTitleDialogBuilder(getActivity());
        // Only the second button sends the request; the first one just closes the dialog.
        builder.title(R.string.user_center_account_num_statement13)
                .content(requireContext().getString(R.string.user_center_account_num_statement14, cityAccount))
                .button1(R.string.user_center_account_num_statement15, hintTitleDialog -> hintTitleDialog.dismiss())
                .button2(R.string.sure, hintTitleDialog -> {
                    setCityAccount();
                    hintTitleDialog.dismiss();
                })
                .isBlack(true).build().show(getChildFragmentManager(), "HintTitleDialog");
    }

    private void setCityAccount() {
        // Earlier messages are cleared before the request, so only the server's answer will be
        // shown afterwards.
        errorMessageList.clear();
        accountNumberPromptAdapter.setErrorMessageList(errorMessageList);
        accountNumberPresenter.setCityAccount(mEtAccount.getText().toString());
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onAccountCallback(boolean success, String errorMessage) {
        if (success) {
            // Reports the locally validated cityAccount, not a value returned by the server.
            callback.onSetSuccess(cityAccount);
        } else {
            // An empty server message falls back to a generic toast; otherwise the message is
            // appended and shown inline.
            if (TextUtils.isEmpty(errorMessage)) {
                UIToolKit.getInstance().showToastShort(getActivity(), "服务出错了");
            } else {
                errorMessageList.add(errorMessage);
                accountNumberPromptAdapter.setErrorMessageList(errorMessageList);
            }
        }
    }

    /**
     * AccountNumberShowActivity implements this and switches to the locked display when it is
     * called.
     */
    public interface AccountSetSuccessCallback {
        void onSetSuccess(String accountNum);
    }
}
