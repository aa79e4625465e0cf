/*
 * Messages of a conversation matching a search: sender, time and text.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

public class MsgRecordSearchResultListAdapter extends MsgRecordRowAdapter<MsgRecordSearchResultListAdapter.SearchResultItem> {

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

    public MsgRecordSearchResultListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<SearchResultItem> list) {
        items.clear();
        addItems(list);
    }

    @Override
    protected void bindRow(SearchResultItem item, TextView name, TextView time, TextView content) {
        name.setText(item.getSenderName());
        time.setText(item.getTime());
        content.setText(item.getContent());
    }
}
