/*
 * Stand-in for the support library's Fragment (com.android.support:support-fragment 28). ARouter
 * names it (its compiler looks the type up, its navigation tests instances against it); the app's
 * fragments are androidx ones, so nothing extends this. See ActivityCompat here for why the served
 * AAR is not used.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {
    private Bundle mArguments;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }
}
