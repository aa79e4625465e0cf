/*
 * Dagger component through which the SDK hands its SipContext to the app's PoC state
 * (NewPocViewHandleManager, see NewPocViewHandleManager_MembersInjector).
 */
package cn.velvirio.sc_uni_app.inject;

import cn.velvirio.sc_uni_app.service.NewPocViewHandleManager;

public interface SipAppComponent {
    void inject(NewPocViewHandleManager manager);
}
