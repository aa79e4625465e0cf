package com.caldanor.icityfloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.icityfloat.floatingview.EasyFloat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AI floating button: shown once over the activity, a tap reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EasyFloatTest {

    @Test
    public void showsOneButtonAndTapReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger taps = new AtomicInteger();
        EasyFloat.getInstance().listener(null, v -> taps.incrementAndGet()).show(activity);
        EasyFloat.getInstance().show(activity);
        ViewGroup root = activity.findViewById(android.R.id.content);
        int found = 0;
        View button = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getTag() == EasyFloat.class) {
                found++;
                button = root.getChildAt(i);
            }
        }
        assertEquals(1, found);
        assertNotNull(button);
        button.performClick();
        assertEquals(1, taps.get());

        EasyFloat.getInstance().dismiss(activity);
        assertNull(root.findViewWithTag(EasyFloat.class));
    }
}
