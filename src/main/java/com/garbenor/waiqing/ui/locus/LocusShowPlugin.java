/*
 * A locus-screen plug-in that has more to show before the locus is drawn: it starts its own load and
 * counts the latch down when done, answering true when it took the latch.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;

import java.util.concurrent.CountDownLatch;

public interface LocusShowPlugin extends ActivityBasePlugin {
	boolean onLocusShowRequest(CountDownLatch latch);
}
