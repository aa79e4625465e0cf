/*
 * Stand-in for the support library's ActivityOptionsCompat (com.android.support:support-compat 28),
 * named by ARouter's Postcard; see ActivityCompat here for why the served AAR is not used.
 */
package android.support.v4.app;

import android.app.ActivityOptions;
import android.os.Bundle;

public class ActivityOptionsCompat {
    private final ActivityOptions options;

    protected ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeBasic() {
        return new ActivityOptionsCompat(ActivityOptions.makeBasic());
    }

    public Bundle toBundle() {
        return options == null ? null : options.toBundle();
    }
}
