/*
 * The files sent in a conversation: file name, size, sender and time.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

import cn.velvirio.sc_uni_app.utils.DateUtils;
import velvirio.cn.message.model.MessageFile;

public class MessageFileManagerListAdapter extends MsgRecordRowAdapter<MessageFileManagerListAdapter.FileMessageItem> {

    /** A file of the conversation with who sent it. */
    public static class FileMessageItem {
        private final MessageFile messageFile;
        private final Long senderId;
        private final String senderName;

        public FileMessageItem(MessageFile messageFile, Long senderId, String senderName) {
            this.messageFile = messageFile;
            this.senderId = senderId;
            this.senderName = senderName;
        }

        public MessageFile getMessageFile() { return messageFile; }
        public Long getSenderId() { return senderId; }
        public String getSenderName() { return senderName; }
    }

    public MessageFileManagerListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindRow(FileMessageItem item, TextView name, TextView time, TextView content) {
        MessageFile f = item.getMessageFile();
        name.setText(item.getSenderName());
        time.setText(f == null ? "" : DateUtils.convertTimeString(new Date(f.getSendTime())));
        content.setText(f == null ? ""
                : f.getFileName() + "  " + android.text.format.Formatter.formatShortFileSize(context, f.getFileLength()));
    }
}
