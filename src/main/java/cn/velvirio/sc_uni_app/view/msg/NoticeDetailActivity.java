/*
 * One group notice ("extra_notice_id"): title, author, time, content and its comments. Opening
 * it marks it read on the server; the bottom field sends a comment.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.NoticeCommentListAdapter;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.http.dto.NoticeComment;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Notice;

public class NoticeDetailActivity extends BaseActivity {
    public static final String EXTRA_NOTICE_ID = "extra_notice_id";

    private long noticeId;
    private MessageManager messageManager;
    private NoticeCommentListAdapter commentAdapter;
    private EditText etComment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void initView() {
        noticeId = getIntent().getLongExtra(EXTRA_NOTICE_ID, 0);
        messageManager = SipManager.getInstance().getMessageManager();
        ListView listView = findViewById(R.id.listView);
        commentAdapter = new NoticeCommentListAdapter(this);
        listView.setAdapter(commentAdapter);
        etComment = findViewById(R.id.et_input);
        Notice notice = messageManager.getDaoManager().getNotice(noticeId);
        if (notice != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(notice.getTitle());
            ((TextView) findViewById(R.id.tv_name)).setText(notice.getCreatorName());
            ((TextView) findViewById(R.id.tv_time)).setText(DateUtils.convertTimeString(new Date(notice.getCreateTime())));
            ((TextView) findViewById(R.id.tv_content)).setText(notice.getContent());
        }
        findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        messageManager.requestReadNotice(noticeId, new ICallBack<Void>() {
            @Override
            public void onSuccess(String systemTime, Void data) {
            }

            @Override
            public void onFail(int code, String message) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        loadComments();
    }

    private void loadComments() {
        messageManager.requestNoticeComments(noticeId, new ICallBack<List<NoticeComment>>() {
            @Override
            public void onSuccess(String systemTime, List<NoticeComment> data) {
                commentAdapter.setItems(data);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.showToast(NoticeDetailActivity.this, message);
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(NoticeDetailActivity.this, R.string.network_error);
            }
        });
    }

    private void sendComment() {
        String content = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) return;
        messageManager.requestSendNoticeComment(noticeId, content, new ICallBack<Void>() {
            @Override
            public void onSuccess(String systemTime, Void data) {
                etComment.setText("");
                loadComments();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.showToast(NoticeDetailActivity.this, message);
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(NoticeDetailActivity.this, R.string.network_error);
            }
        });
    }
}
