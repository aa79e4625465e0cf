/*
 * The notices of one group conversation ("extra_conversation_id"), newest first: asks the IM
 * server for them and lists what arrives; a tap opens the notice. The bottom field publishes a
 * new notice (title and content).
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.view.msg.list.NoticeRecordListAdapter;
import velvirio.cn.message.event.NoticeEventArgs;
import velvirio.cn.message.http.ICallBack;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.Notice;

public class NoticeRecordListActivity extends BaseActivity {
    public static final String EXTRA_CONVERSATION_ID = "extra_conversation_id";

    private long conversationId;
    private NoticeRecordListAdapter listAdapter;
    private MessageManager messageManager;
    private EditText etTitle;
    private EditText etContent;

    private final BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NoticeEventArgs args = intent.getParcelableExtra(NoticeEventArgs.EXTRA_ARGS);
            if (args == null) return;
            for (Map.Entry<Long, Long> e : args.getNoticeConversationMap().entrySet()) {
                if (e.getValue() != conversationId) continue;
                Notice notice = messageManager.getDaoManager().getNotice(e.getKey());
                if (notice != null) listAdapter.insertOrUpdateItem(notice);
                else listAdapter.removeNotice(e.getKey());
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_record_list;
    }

    @Override
    public void initView() {
        conversationId = getIntent().getLongExtra(EXTRA_CONVERSATION_ID, 0);
        messageManager = SipManager.getInstance().getMessageManager();
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.rl_empty));
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_input);
        listAdapter = new NoticeRecordListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NoticeRecordListActivity.this, NoticeDetailActivity.class);
                intent.putExtra(NoticeDetailActivity.EXTRA_NOTICE_ID, listAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });
        findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        registerReceiver(noticeReceiver, new IntentFilter(NoticeEventArgs.ACTION_NOTICE_CHANGE));
        messageManager.requestConversationNotices(conversationId);
    }

    private void publish() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.notice_empty_toast);
            return;
        }
        messageManager.requestSendNotice(conversationId, title, content, new ICallBack<Void>() {
            @Override
            public void onSuccess(String systemTime, Void data) {
                etTitle.setText("");
                etContent.setText("");
                messageManager.requestConversationNotices(conversationId);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtil.showToast(NoticeRecordListActivity.this, message);
            }

            @Override
            public void onError(Throwable t) {
                ToastUtil.showToast(NoticeRecordListActivity.this, R.string.network_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(noticeReceiver);
        super.onDestroy();
    }
}
