/*
 * Deferred task for the delete-all case: it captures only the callback and calls d_2.access$9600
 * with code 3 and a constant string instead of an id.
 */
package com.vivo.push.profile;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.u;

final class g_2 implements Runnable {
    final d_2 b;
    final IPushRequestCallback a;

    g_2(d_2 profilemanager, IPushRequestCallback ipushrequestcallback) {
        this.b = profilemanager;
        this.a = ipushrequestcallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        u.b("delete all profileIds");
        d_2.access$9600(this.b, "", this.a, 3);
    }
}
