/*
 * The files sent in a conversation: file name, size, sender and time.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DateUtils;
import velvirio.cn.message.model.MessageFile;

public class MessageFileManagerListAdapter extends BaseAdapter {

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

    private final Context context;
    private final List<FileMessageItem> items = new ArrayList<>();

    public MessageFileManagerListAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<FileMessageItem> list) {
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sc_msg_record, parent, false);
        }
        FileMessageItem item = items.get(position);
        MessageFile f = item.getMessageFile();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getSenderName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(f == null ? "" : DateUtils.convertTimeString(new Date(f.getSendTime())));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(f == null ? ""
                : f.getFileName() + "  " + android.text.format.Formatter.formatShortFileSize(context, f.getFileLength()));
        return convertView;
    }
}
