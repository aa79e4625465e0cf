/*
 * Shows two toggles that control fingerprint use for the current user, in one of two modes picked
 * by the "login" argument. In login mode the main toggle drives fingerprint login: its state goes
 * to preferences and to FingerPresenter. The server reply then comes back through
 * updateLoginStatus. Otherwise the two toggles are folded into FingerprintUserBean.intOpen and
 * saved with FingerprintUtil. Before the main toggle can first be switched on, a fingerprint auth
 * dialog must succeed, and onAuthSuccess re-checks the toggle to finish the flow.
 */
package com.caldanor.comp_user_center.safecenter.safesetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldanor.comp_user_center.R;
import com.caldanor.comp_user_center.safecenter.ChangeMainEventListener;
import com.caldanor.comp_user_center.safecenter.safesetting.contract.FingerContract;
import com.caldanor.comp_user_center.safecenter.safesetting.presenter.FingerPresenter;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.fingerprint.FingerprintAuthDialogFragment;
import com.caldanor.icity.ib.fingerprint.FingerprintUserBean;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;

/**
 * 指纹设置界面
 */
public class FingerprintSettingFragment extends BaseFragment implements ChangeMainEventListener.FingerprintSettingListener, FingerContract.View {
    /**
     * mTbAllfp is the main switch and mTbPrivatefp depends on it; both share one listener.
     */
    private ToggleButton mTbAllfp, mTbPrivatefp;
    private FingerprintUserBean userBean;
    private FingerprintUtil fingerprintUtil;
    private FingerprintAuthDialogFragment dialogFragment;
    /**
     * Set only in onAuthSuccess and never reset, so the dialog appears only until the first
     * success for this fragment instance.
     */
    private boolean isAuthed = false;
    /**
     * Read from arguments in onCreate and defaults to false when no arguments are set.
     */
    private boolean login = false;
    private TextView mTvTips;

    FingerPresenter mFingerPresenter;

    public static FingerprintSettingFragment getInstance(boolean login) {
        FingerprintSettingFragment fragment = new FingerprintSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("login", login);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            login = arguments.getBoolean("login", false);
        }
        fingerprintUtil = new FingerprintUtil(getActivity());
        // The bean is loaded once in onCreate and saved back after every change, so initViews
        // relies on onCreate having run first.
        userBean = FingerprintUtil.getCurrentUser();

        mFingerPresenter = new FingerPresenter(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.user_center_layout_fragment_fingerprint_setting, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        mTbAllfp = contentView.findViewById(R.id.allow_fingerprint_tb);

        TextView title_fg = contentView.findViewById(R.id.title_fg);

        mTbPrivatefp = contentView.findViewById(R.id.allow_fingerprint_private_tb);

        mTvTips = contentView.findViewById(R.id.tv_fpsetting_content_1);

        if (login) {
            title_fg.setText("开启指纹登录");
            // In login mode only loginOpen sets the main toggle, and the private toggle keeps its
            // layout default.
            mTbAllfp.setChecked(userBean.loginOpen > 0);
            mTvTips.setText(R.string.user_center_fingerprint_setting_content_3);
        } else {
            title_fg.setText(R.string.user_center_fingerprint_setting_all);
            // intOpen encodes the toggles: 0 means both off, 1 means main on, and 2 means main and
            // private on. For example, intOpen 1 gives main checked and private unchecked.
            mTbAllfp.setChecked(userBean.intOpen > 0);
            mTbPrivatefp.setChecked(userBean.intOpen > 1);
            mTvTips.setText(R.string.user_center_fingerprint_setting_content_1);
        }
        // The listeners are attached after the initial setChecked calls, so restoring saved state
        // does not write it back.
        mTbAllfp.setOnCheckedChangeListener(onCheckedChangeListener);
        mTbPrivatefp.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.allow_fingerprint_tb) {
                if (isChecked) {
                    // With no enrolled fingerprint, the toggle is reset and the method returns
                    // before anything is saved.
                    if (!fingerprintUtil.isRegisteredFingerprint()) {
                        mTbAllfp.setChecked(false);
                        UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_fingerprint_setting_toast1));
                        return;
                    }
                    if (!isAuthed) {
                        // Unchecking here re-enters this listener with isChecked false, which
                        // clears the private toggle and saves the off state. When control returns,
                        // this outer call also saves the off state. The toggle turns on only
                        // later, through onAuthSuccess.
                        mTbAllfp.setChecked(false);
                        dialogFragment = new FingerprintAuthDialogFragment();
                        Bundle bundle = new Bundle();
                        if (login) {
                            bundle.putString("title", getString(R.string.user_center_fingerprint_login_first));
                        } else {
                            bundle.putString("title", getString(R.string.user_center_fingerprint_setting_first));
                        }
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getChildFragmentManager(), "fingerprint_setting");
                    }
                } else {
                    // Turning the main switch off always clears the private switch, since private
                    // needs the main one on.
                    mTbPrivatefp.setChecked(false);
                }
            } else if (id == R.id.allow_fingerprint_private_tb) {
                if (isChecked) {
                    // Private can only be turned on while the main switch is checked; otherwise it
                    // is reset before any save.
                    if (!mTbAllfp.isChecked()) {
                        mTbPrivatefp.setChecked(false);
                        UIToolKit.getInstance().showToastShort(getActivity(), getResources().getString(R.string.user_center_fingerprint_setting_toast2));
                        return;
                    }
                }
            }
            // Every change that gets past the checks above is saved from the current toggle
            // states, not from isChecked.
            if (login) {

                SpHelper.getInstance().writeToPreferences("FINGER_STATUS_DAZHOU" + SpHelper.getInstance().getUserInfoBean().getPhoneNum(), mTbAllfp.isChecked());
                //开启指纹登录  0：禁用指纹，1：开启指纹
                mFingerPresenter.setFingerLogin(mTbAllfp.isChecked() ? 1 : 0);

            } else {
                // For example, main checked and private unchecked gives intOpen 1.
                userBean.intOpen = mTbAllfp.isChecked() ? (mTbPrivatefp.isChecked() ? 2 : 1) : 0;
                FingerprintUtil.setCurrentUser(userBean);
            }
        }
    };

    /**
     * Marks auth as done before checking the toggle. The listener it fires then skips the dialog
     * and saves the on state.
     */
    @Override
    public void onAuthSuccess() {
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }
        isAuthed = true;
        mTbAllfp.setChecked(true);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getViewName() {
        return null;
    }


    /**
     * loginOpen is saved only when the server accepts the change. On failure the message is
     * shown, and the toggle and preference go back to the saved loginOpen value.
     */
    @Override
    public void updateLoginStatus(boolean success, boolean isCheck, String message) {
        if (success) {

            userBean.loginOpen = isCheck ? 1 : 0;
            FingerprintUtil.setCurrentUser(userBean);

        } else {
            boolean accepted = userBean.loginOpen > 0;
            mTbAllfp.setOnCheckedChangeListener(null);
            mTbAllfp.setChecked(accepted);
            mTbAllfp.setOnCheckedChangeListener(onCheckedChangeListener);
            SpHelper.getInstance().writeToPreferences("FINGER_STATUS_DAZHOU" + SpHelper.getInstance().getUserInfoBean().getPhoneNum(), accepted);
            UIToolKit.getInstance().showToastShort(getActivity(), message);
        }

    }

}
