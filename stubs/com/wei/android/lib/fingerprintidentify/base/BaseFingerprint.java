/*
 * Stand-in for FingerprintIdentify's BaseFingerprint (com.wei.android.lib:fingerprintidentify,
 * not served): the listener interfaces the app implements.
 */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }
}
