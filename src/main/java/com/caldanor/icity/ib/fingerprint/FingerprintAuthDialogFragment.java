/*
 * Shows a fixed-width fingerprint prompt and drives one identification session across the dialog's
 * lifecycle. Arguments supply an optional title and an IcityBean whose closePre value decides
 * whether dismissing also finishes the host activity. onResume starts identification through
 * FingerprintUtil the first time and resumes it afterwards, while onPause cancels it. Each
 * listener event updates the icon and text through showViews and then reports to the callback.
 * That callback is the host activity when it implements FingerprintAuthCallback, otherwise a
 * built-in one that opens the web page on success and closes the dialog after five failures.
 */
package com.caldanor.icity.ib.fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ObjectAnimatorUtil;
import com.caldanor.icity.ib.R;
import com.caldanor.icity.ib.model.IcityBean;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintAuthDialogFragment extends DialogFragment  {
    /**
     * Created in onCreate from the host activity; it owns the session that onResume starts and
     * onPause cancels.
     */
    private FingerprintUtil mFingerprintUtil;
    private FingerprintAuthCallback callback;
    private FingerprintCancelCallback cancelCallback;
    /**
     * Survives pause and resume, and configuration changes because the instance is retained, so
     * later onResume calls resume the session instead of starting a second one.
     */
    private boolean isCreated = false;
    private TextView mTvContent;
    private ImageView mIvStatus;
    private String title;
    /**
     * Bound to the main looper so the delayed success callback runs on the UI thread.
     */
    private Handler handler;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setRetainInstance(true);
        setStyle(STYLE_NO_FRAME, R.style.bicity_normal_dialog);
        mFingerprintUtil = new FingerprintUtil(getActivity());
        handler = new Handler(Looper.getMainLooper());
    }

    private IcityBean icityBean;
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title", "");
            // onAttach runs before onCreate, but the default callback reads this field only when
            // it is invoked, so it sees the value parsed here.
            icityBean = bundle.getParcelable("icityBean");
            if (icityBean != null) {
                // Only a closePre of "1" makes dismiss finish the host activity; without a bean
                // the field stays empty and the activity is left open.
                closePre = icityBean.closePre;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Outside touches cannot close the dialog, so it ends only through the cancel button
            // or a callback calling dismiss.
            getDialog().setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.bicity_layout_dialog_fingerprint, container, false);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, so with closePre "1" finishing the activity is requested
                // before the cancel listener is told.
                dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
        mTvContent = view.findViewById(R.id.fingerprint_status);
        // With an empty or missing title the layout's own text is kept.
        if (!TextUtils.isEmpty(title)) {
            mTvContent.setText(title);
        }
        mIvStatus = view.findViewById(R.id.fingerprint_icon);
        mIvStatus.bringToFront();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Width is 265 dp converted to pixels; height wraps the content.
            dialog.getWindow().setLayout(DeviceUtil.dpTopx(getActivity(), 265), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isCreated) {
            mFingerprintUtil.startIdentify(new BaseFingerprint.IdentifyListener() {
                @Override
                public void onSucceed() {
                    showViews(true, "指纹匹配成功！");
                    // The success text stays visible for 1000 ms before the callback runs, which
                    // may dismiss the dialog.
                    handler.postDelayed(() -> callback.onAuthCallback(true, "指纹匹配成功！"), 1000);
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    // availableTimes comes from the identifier, which FingerprintUtil starts with
                    // 5 allowed attempts.
                    showViews(false, "指纹匹配失败,您还可以尝试" + availableTimes + "次");
                    callback.onAuthCallback(false, "指纹匹配失败");
                }

                @Override
                public void onFailed(boolean isDeviceLocked) {
                    String msg;
                    if (isDeviceLocked) {
                        msg = "尝试过于频繁，设备已锁定，请稍后再试";
                    } else {
                        msg = "指纹匹配失败";
                    }
                    showViews(false, msg);
                    callback.onAuthCallback(false, msg);
                }

                @Override
                public void onStartFailedByDeviceLocked() {
                    showViews(false, "尝试过于频繁，请稍后再试");
                    callback.onAuthCallback(false,"尝试过于频繁，请稍后再试");
                }
            });
            isCreated = true;
        } else {
            // Continues the session that onPause cancelled.
            mFingerprintUtil.resumeIdentify();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUtil.cancelIdentify();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface makes this cast throw, and the catch
            // installs the default callback instead.
            callback = (FingerprintAuthCallback) activity;
        } catch (Exception e) {
            callback = (isSuccess, msg) -> {
                if (isSuccess) {
                    //进入
                    FingerprintUserBean.isPersonalChecked = true;
                    ARouter.getInstance().build("/web/WebviewActivity")
                            .withParcelable("icityBean", icityBean).navigation();
                    dismiss();
                } else {
                    // Every failure report from onNotMatch, onFailed or
                    // onStartFailedByDeviceLocked takes one; starting at 5, the fifth failure
                    // reaches 0 and dismisses.
                    maxCount--;
                    if (maxCount == 0) {
                        dismiss();
                    }
                }
            };
        }
        // The cancel callback is optional; without it the cancel button only dismisses.
        if (activity instanceof FingerprintCancelCallback) {
            cancelCallback = (FingerprintCancelCallback) activity;
        }
    }
    private String closePre = "";
    private int maxCount = 5;


    @Override
    public void dismiss() {
        super.dismiss();
        // This check runs on every exit path, so cancel and the default success route also finish
        // the host activity when closePre is "1".
        if (TextUtils.equals("1",closePre)) {
            getActivity().finish();
        }
    }

    /**
     * Both branches put the tip in the status text; failure also resets the icon and shakes it
     * left to right.
     */
    private void showViews(boolean isSuccess, String tip) {
        if (isSuccess) {
            mIvStatus.setImageResource(R.drawable.icon_fingerprint_success);
            mTvContent.setText(tip);
        } else {
            mIvStatus.setImageResource(R.drawable.icon_fingerprint_default);
            mTvContent.setText(tip);
            ObjectAnimatorUtil.shakeLeft2Right(mIvStatus).start();
        }
    }


    public interface FingerprintAuthCallback {
        void onAuthCallback(boolean isSuccess, String msg);
    }
    public interface FingerprintCancelCallback {
        void onCancel();
    }
}
