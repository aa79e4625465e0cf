/*
 * What a meeting fragment asks of its activity.
 */
package cn.velvirio.sc_uni_app.view.meeting;

import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public interface MeetingActionListener {
    void onClickLeave(MeetingMember member);

    void onClickMin();

    void openWhiteBoard();

    void onHangUpClick();
}
