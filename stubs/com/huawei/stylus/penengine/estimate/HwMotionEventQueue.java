/*
 * Stand-in for Huawei's queue of recent stylus samples the estimator reads (penengine SDK).
 */
package com.huawei.stylus.penengine.estimate;

import java.util.ArrayList;
import java.util.List;

public class HwMotionEventQueue {

    private final List<HwMotionEventInfo> queue = new ArrayList<>();

    public void fill(List<HwMotionEventInfo> events) {
        queue.addAll(events);
    }

    public void clear() {
        queue.clear();
    }

    public List<HwMotionEventInfo> getQueue() {
        return queue;
    }
}
