/*
 * Stand-in for Huawei's stroke point prediction (penengine SDK). The feature needs the Huawei
 * stylus service, which no device here has, so it reports itself off and predicts nothing.
 */
package com.huawei.stylus.penengine.estimate;

import java.util.List;

public class HwStrokeEstimate {

    public static boolean isFeatureEnable() {
        return false;
    }

    public static void setRefreshRate(float rate) {
    }

    /** -1: no estimate; the caller keeps the real position. */
    public static int getEstimateEvent(List<HwMotionEventInfo> queue, List<HwMotionEventInfo> out) {
        return -1;
    }
}
