/*
 * Deferred task that, once run, passes the captured d_2 instance, string and callback to
 * d_2.access$9600 with code 1, the case whose label reads add profileId.
 */
package com.vivo.push.profile;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.u;

final class e_2 implements Runnable {
    final d_2 c;
    final String a;
    final IPushRequestCallback b;

    e_2(d_2 profilemanager, String s, IPushRequestCallback ipushrequestcallback) {
        this.c = profilemanager;
        this.a = s;
        this.b = ipushrequestcallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        u.b("add profileId");
        d_2.access$9600(this.c, this.a, this.b, 1);
    }
}
