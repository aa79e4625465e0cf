package com.caldanor.icity.face;

/**
 * Outcome of an H5 identity check: 119 success, 120 rejected or network failure, 114 liveness
 * failure, 123 a message only to show.
 */
public interface FaceResultListener {
    void faceResult(int errorCode, String errorMsg);
}
