/*
 * A meeting fragment (audio, video or multi-screen) as MeetingActivity drives it.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import java.util.List;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.SipSession;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public interface IMeetingView {
    void update(MeetingMember host, List<MeetingMember> list, boolean isAllAudience, boolean isAllLocked, boolean isAllFollow);

    void closeWebcam(String tel);

    void joinMeet(List<MeetingMember> list);

    void leaveMeet(List<MeetingMember> list);

    void setSession(SipSession session);

    void setSipContect(SipContext sipContext);

    void updateTimeView(long time);

    void connected();

    void showNotify(String notify);

    boolean onBackPressed();
}
