package com.garbenor.core.http;

import com.garbenor.core.ActivityBasePlugin;

import java.util.concurrent.CountDownLatch;

/** A plug-in that joins a wait: it counts latch down when its part is done (answers true if it takes part). */
public interface CountDownLatchActivityPlugin extends ActivityBasePlugin {
	boolean onRequestCountDownLatch(CountDownLatch latch);
}
