/*
 * A conversation's message history: sender, time and the message text (or its file name).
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
import velvirio.cn.message.model.MessageInfo;

public class ConversationMsgRecordListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageInfo> items = new ArrayList<>();

    public ConversationMsgRecordListAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<MessageInfo> list) {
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
        MessageInfo msg = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getSenderName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                msg.getTimestamp() == null ? "" : DateUtils.convertTimeString(new Date(msg.getTimestamp())));
        CharSequence text = msg.getFile() != null && msg.getFile().getFileName() != null
                ? msg.getFile().getFileName() : msg.getShowMessage();
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(text);
        return convertView;
    }
}
