/*
 * Shows the user's city account. When the account may still be changed, a button leads the host
 * to identity verification first (GotoSetCallback).
 */
package com.caldanor.comp_user_center.userinfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;

public class AccountNumberShowFragment extends BaseFragment {

    private GotoSetCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (GotoSetCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_account_num_show, container, false);
        Bundle args = getArguments();
        String cityAccount = args == null ? null : args.getString("KEY_city_account");
        boolean changable = args != null && args.getBoolean("KEY_is_changable", false);
        TextView tvAccount = view.findViewById(R.id.tv_city_account);
        tvAccount.setText(TextUtils.isEmpty(cityAccount) ? getString(R.string.user_center_account_num_not_set) : cityAccount);
        TextView tvChange = view.findViewById(R.id.tv_change_account);
        tvChange.setVisibility(changable ? View.VISIBLE : View.GONE);
        tvChange.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                callback.jump2Authenticate();
            }
        });
        return view;
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * 可修改城市号时，先去实名认证再设置
     */
    public interface GotoSetCallback {
        void jump2Authenticate();
    }
}
