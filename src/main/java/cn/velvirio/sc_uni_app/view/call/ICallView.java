/*
 * What CallActivity asks of the fragment showing the call (voice or video). The refresh calls
 * do nothing unless the fragment shows that state.
 */
package cn.velvirio.sc_uni_app.view.call;

import android.content.Intent;

import cn.jaldevel.sc_sip.SipSession;

public interface ICallView {
    void setSession(SipSession session);

    void updateSpeakerIcon(boolean isOn);

    void onWhiteBoardCall();

    /** An invite event of the session arrived. */
    default void updateView(Intent intent) {
    }

    default void updateView() {
    }

    /** Once a second while the call is connected. */
    default void updateTimeView() {
    }
}
