/*
 * Conversations to share into, filtered by name as the user types.
 */
package cn.velvirio.sc_uni_app.view.msg.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.cn.message.model.Conversation;

public class ShareToChatRoomListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Conversation> all = new ArrayList<>();
    private final List<Conversation> shown = new ArrayList<>();
    private String keyword = "";

    public ShareToChatRoomListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Conversation> list) {
        all.clear();
        if (list != null) all.addAll(list);
        search(keyword);
    }

    public void search(CharSequence text) {
        keyword = text == null ? "" : text.toString().trim();
        shown.clear();
        for (Conversation c : all) {
            if (TextUtils.isEmpty(keyword) || (c.getName() != null && c.getName().contains(keyword))) shown.add(c);
        }
        notifyDataSetChanged();
    }

    public void search(String text) {
        search((CharSequence) text);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Conversation getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sc_group, parent, false);
        }
        Conversation c = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(c.getName());
        return convertView;
    }
}
