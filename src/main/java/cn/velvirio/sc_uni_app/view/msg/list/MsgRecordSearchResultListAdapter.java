/*
 * Messages of a conversation matching a search: sender, time and text.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;

public class MsgRecordSearchResultListAdapter extends BaseAdapter {

    /** One matching message. */
    public static class SearchResultItem {
        private final String messageUUID;
        private final String content;
        private final String senderName;
        private final String time;

        public SearchResultItem(String messageUUID, String content, String senderName, String time) {
            this.messageUUID = messageUUID;
            this.content = content;
            this.senderName = senderName;
            this.time = time;
        }

        public String getMessageUUID() { return messageUUID; }
        public String getContent() { return content; }
        public String getSenderName() { return senderName; }
        public String getTime() { return time; }
    }

    private final Context context;
    private final List<SearchResultItem> items = new ArrayList<>();

    public MsgRecordSearchResultListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SearchResultItem> list) {
        items.clear();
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
        SearchResultItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getSenderName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
        return convertView;
    }
}
