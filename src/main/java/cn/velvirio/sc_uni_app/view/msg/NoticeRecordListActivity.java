package cn.velvirio.sc_uni_app.view.msg;

public class NoticeRecordListActivity {
}
