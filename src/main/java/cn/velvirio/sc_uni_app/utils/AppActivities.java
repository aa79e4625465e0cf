/*
 * The stack of the app's open activities (BaseActivity adds and removes itself), so the SDK can
 * find the top screen and close screens at logout.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppActivities {
    private static final AppActivities INSTANCE = new AppActivities();
    private final List<Activity> activities = new ArrayList<>();

    public static AppActivities instance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The top activity, or null. */
    public synchronized Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The activity below the top one, or null. */
    public synchronized Activity secondActivity() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    /** Finishes every activity from the top down to and including the topmost one of the class. */
    public synchronized void finishTopInclude(Class<? extends Activity> cls) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(activities.get(i))) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        for (int i = activities.size() - 1; i >= index; i--) {
            activities.remove(i).finish();
        }
    }

    public synchronized void finishAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }
}
