/*
 * Stand-in for FingerprintIdentify (com.wei.android.lib:fingerprintidentify, not served). The
 * sensor is a device: this replacement asks the platform FingerprintManager, counts the allowed
 * attempts and reports through BaseFingerprint.IdentifyListener.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {

    private final Context mContext;
    private FingerprintManager mManager;
    private BaseFingerprint.ExceptionListener mExceptionListener;
    private BaseFingerprint.IdentifyListener mListener;
    private CancellationSignal mCancel;
    private int mMaxTimes;
    private int mFailedTimes;
    private boolean mSupportAndroidL;

    public FingerprintIdentify(Context context) {
        mContext = context;
    }

    public void setSupportAndroidL(boolean support) {
        mSupportAndroidL = support;
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void init() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            }
        } catch (Throwable e) {
            if (mExceptionListener != null) mExceptionListener.onCatchException(e);
        }
    }

    public boolean isHardwareEnable() {
        try {
            return mManager != null && mManager.isHardwareDetected();
        } catch (Throwable e) {
            if (mExceptionListener != null) mExceptionListener.onCatchException(e);
            return false;
        }
    }

    public boolean isRegisteredFingerprint() {
        try {
            return mManager != null && mManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            if (mExceptionListener != null) mExceptionListener.onCatchException(e);
            return false;
        }
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    public void startIdentify(int maxTimes, BaseFingerprint.IdentifyListener listener) {
        mMaxTimes = maxTimes;
        mFailedTimes = 0;
        mListener = listener;
        authenticate();
    }

    private void authenticate() {
        if (!isFingerprintEnable()) {
            if (mListener != null) mListener.onFailed(false);
            return;
        }
        mCancel = new CancellationSignal();
        mManager.authenticate(null, mCancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (mListener != null) mListener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                mFailedTimes++;
                if (mListener == null) return;
                if (mFailedTimes >= mMaxTimes) {
                    cancelIdentify();
                    mListener.onFailed(false);
                } else {
                    mListener.onNotMatch(mMaxTimes - mFailedTimes);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) return;
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
                if (mListener != null) {
                    if (locked && mFailedTimes == 0) mListener.onStartFailedByDeviceLocked();
                    else mListener.onFailed(locked);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (mCancel != null) {
            mCancel.cancel();
            mCancel = null;
        }
    }

    public void resumeIdentify() {
        if (mListener != null && mFailedTimes < mMaxTimes && mCancel == null) {
            authenticate();
        }
    }
}
