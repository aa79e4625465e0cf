/*
 * A conversation's message history: sender, time and the message text (or its file name).
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

import cn.velvirio.sc_uni_app.utils.DateUtils;
import velvirio.cn.message.model.MessageInfo;

public class ConversationMsgRecordListAdapter extends MsgRecordRowAdapter<MessageInfo> {

    public ConversationMsgRecordListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindRow(MessageInfo msg, TextView name, TextView time, TextView content) {
        name.setText(msg.getSenderName());
        time.setText(msg.getTimestamp() == null ? "" : DateUtils.convertTimeString(new Date(msg.getTimestamp())));
        content.setText(msg.getFile() != null && msg.getFile().getFileName() != null
                ? msg.getFile().getFileName() : msg.getShowMessage());
    }
}
