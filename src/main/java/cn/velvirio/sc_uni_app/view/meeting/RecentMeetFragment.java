package cn.velvirio.sc_uni_app.view.meeting;

public class RecentMeetFragment {
}
