/*
 * First screen of the password change. It shows the signed-in user's phone number with the middle
 * digits masked, and on commit it asks the host activity to move on to message verification. The
 * host is reached through IModifyPwdListener, which is set only if the activity implements it.
 */
package com.caldanor.comp_user_center.safecenter.changepwd;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.comp_user_center.R;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;

public class SafeCenterModifyPwdFragment extends BaseFragment {

    private static final String TAG = "SafeCenterModifyPwdFrag";

    private IModifyPwdListener listener;

    public interface IModifyPwdListener{
        void onModifyClicked();

        void onModifyFinished();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this interface the fragment still displays, but the commit button does nothing.
        if(activity instanceof IModifyPwdListener){
            listener=(IModifyPwdListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_layout_fragment_safe_center_modify, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
        String phoneNum = userInfoBean.getPhoneNum();
        // Keeps the first three and last four digits, so 12345678901 becomes 123****8901. The
        // stored number must have at least 11 characters, or substring throws.
        StringBuilder sb = new StringBuilder(phoneNum.substring(0, 3)).append("****").append(phoneNum.substring(7, 11));
        TextView textView = view.findViewById(R.id.tv_description1);
        textView.setText(getString(R.string.user_center__des, sb.toString()));
        view.findViewById(R.id.tv_commit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(listener!=null){
                    listener.onModifyClicked();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // Returns null; the activity sets the title bar text itself.
        return null;
    }

    @Override
    public String getViewName() {
        return null;
    }
}
