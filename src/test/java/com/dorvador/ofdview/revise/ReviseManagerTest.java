package com.dorvador.ofdview.revise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.os.Looper;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.interfaces.AnimationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Revision side panel (job 41): slides open to its full width and shut again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviseManagerTest {

    @Test
    public void panelSlidesOpenAndShut() {
        OFDViewCore core = new OFDView(RuntimeEnvironment.getApplication()).getOfdViewCore();
        core.setReviseMaxWidth(300);
        final int[] ended = {0};
        AnimationListener listener = new AnimationListener() {
            public void onAnimationStart(Animator a) { }
            public void onAnimationEnd(Animator a) { ended[0]++; }
            public void onAnimationCancel(Animator a) { }
            public void onAnimationRepeat(Animator a) { }
            public void onAnimationUpdate(ValueAnimator a) { }
        };
        core.openRevise(true, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(core.isOpenRevise());
        assertTrue(core.isOpenReviseView());
        assertEquals(300f, core.getReviseWidth(), 0.01f);
        assertEquals(1, ended[0]);

        core.slideReviseView(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, core.getReviseWidth(), 0.01f);
        assertFalse(core.isOpenRevise());
        assertEquals(2, ended[0]);
    }

    @Test
    public void columnDoesNotScrollAboveItsTop() {
        OFDViewCore core = new OFDView(RuntimeEnvironment.getApplication()).getOfdViewCore();
        core.setReviseOffsetXY(0, 50);
        assertEquals(0f, ReviseManager.totalOffsetY, 0f);
    }
}
