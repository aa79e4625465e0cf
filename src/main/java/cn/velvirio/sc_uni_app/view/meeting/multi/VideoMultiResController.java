/*
 * Hands the four panes of the multi-screen meeting to members: the local user's pane shows the
 * camera preview, every other bound member gets a stream socket of VideoMultiManager whose
 * decoder draws into the pane. A member's pane is kept while bound; releasing it closes the
 * stream and frees the pane. The full-screen pane shows one member's stream in the large view.
 */
package cn.velvirio.sc_uni_app.view.meeting.multi;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.VideoMultiManager;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.MeetingVideoMutilScreen;

public class VideoMultiResController {

    /** A pane bound to a member, with the stream socket that feeds it (0 for the local preview). */
    public static class BindData {
        private final MeetingVideoMutilScreen screen;
        private MeetingMember member;
        private int socketNum;

        BindData(MeetingVideoMutilScreen screen) {
            this.screen = screen;
        }

        public MeetingVideoMutilScreen getScreen() { return screen; }
        public MeetingMember getMember() { return member; }
        public int getSocketNum() { return socketNum; }

        boolean isFree() { return member == null; }
    }

    private final SipContext sipContext;
    private final List<BindData> binds = new ArrayList<>();

    public VideoMultiResController(SipContext sipContext) {
        this.sipContext = sipContext;
    }

    private VideoMultiManager manager() {
        return sipContext == null ? null : sipContext.getVideoMultiManager();
    }

    public void setShowScreens(List<MeetingVideoMutilScreen> screens) {
        binds.clear();
        for (MeetingVideoMutilScreen s : screens) binds.add(new BindData(s));
    }

    private BindData findByTel(String tel) {
        for (BindData b : binds) {
            if (b.member != null && TextUtils.equals(b.member.getTel(), tel)) return b;
        }
        return null;
    }

    private BindData freePane() {
        for (BindData b : binds) if (b.isFree()) return b;
        return null;
    }

    public BindData getBindDataByNum(int socketNum) {
        for (BindData b : binds) {
            if (b.member != null && b.socketNum == socketNum) return b;
        }
        return null;
    }

    public MeetingVideoMutilScreen getScreenViewByTel(String tel) {
        BindData b = findByTel(tel);
        return b == null ? null : b.screen;
    }

    /** Shows the local camera in a pane. */
    public void bindMySelfVideo(MeetingMember member) {
        if (member == null || findByTel(member.getTel()) != null) return;
        BindData b = freePane();
        if (b == null) return;
        b.member = member;
        b.socketNum = 0;
        b.screen.setMeetingMember(member);
        b.screen.setFlCoverVisible(false);
        if (manager() != null) manager().updateLocationTextureView(b.screen.getTtvVideo());
    }

    public void releaseMySelfVideo(MeetingMember member) {
        BindData b = member == null ? null : findByTel(member.getTel());
        if (b == null) return;
        if (manager() != null) manager().removeLocalTextureView();
        free(b);
    }

    /** Gives a remote member a pane and a stream socket and asks the server for its video. */
    public void bindAndOpenVideo(MeetingMember member) {
        if (member == null || findByTel(member.getTel()) != null) return;
        BindData b = freePane();
        VideoMultiManager m = manager();
        if (b == null || m == null) return;
        int socketNum = m.getFreeSocketNum();
        if (socketNum == 0) return;
        b.member = member;
        b.socketNum = socketNum;
        b.screen.setMeetingMember(member);
        b.screen.setFlCoverVisible(true);
        m.initTextureDecoder(b.screen.getTtvVideo(), socketNum);
        m.requrstOpenVideo(socketNum, member.getTel());
    }

    /** Closes a remote member's stream and frees its pane. */
    public void releaseBindAction(MeetingMember member) {
        BindData b = member == null ? null : findByTel(member.getTel());
        if (b == null) return;
        if (manager() != null) manager().requrstCloseVideo(member.getTel());
        free(b);
    }

    private void free(BindData b) {
        b.member = null;
        b.socketNum = 0;
        b.screen.setMeetingMember(null);
        b.screen.setFlCoverVisible(true);
    }

    /**
     * After a member list change: panes of members gone (or left) are released, and members
     * with working video that have no pane get one, in list order.
     */
    public void refreshMultiSceenViews(MeetingMember host, List<MeetingMember> members) {
        List<MeetingMember> all = new ArrayList<>();
        if (host != null) all.add(host);
        if (members != null) all.addAll(members);
        for (BindData b : new ArrayList<>(binds)) {
            if (b.member == null) continue;
            MeetingMember now = null;
            for (MeetingMember m : all) if (TextUtils.equals(m.getTel(), b.member.getTel())) now = m;
            if (now == null || now.isMultiVideoAbnormal()) {
                if (b.socketNum == 0) releaseMySelfVideo(b.member);
                else releaseBindAction(b.member);
            }
        }
        String self = sipContext == null ? null : sipContext.getLoginUser();
        for (MeetingMember m : all) {
            if (m.isMultiVideoAbnormal() || findByTel(m.getTel()) != null) continue;
            if (TextUtils.equals(m.getTel(), self)) bindMySelfVideo(m);
            else bindAndOpenVideo(m);
        }
    }

    /** Shows the member's pane content in the large pane. */
    public void showFullScreen(MeetingMember member, MeetingVideoMutilScreen fullScreen) {
        BindData b = member == null ? null : findByTel(member.getTel());
        fullScreen.setMeetingMember(member);
        VideoMultiManager m = manager();
        if (b == null || m == null) return;
        if (b.socketNum == 0) {
            m.updateLocationTextureView(fullScreen.getTtvVideo());
        } else {
            m.initTextureDecoder(fullScreen.getTtvVideo(), b.socketNum);
        }
        fullScreen.setFlCoverVisible(false);
    }

    /** Puts the member's picture back into its own pane. */
    public void showSmallScreen(MeetingMember member, MeetingVideoMutilScreen fullScreen) {
        BindData b = member == null ? null : findByTel(member.getTel());
        fullScreen.setMeetingMember(null);
        VideoMultiManager m = manager();
        if (b == null || m == null) return;
        if (b.socketNum == 0) {
            m.updateLocationTextureView(b.screen.getTtvVideo());
        } else {
            m.initTextureDecoder(b.screen.getTtvVideo(), b.socketNum);
        }
    }
}
