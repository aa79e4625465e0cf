/*
 * The dispatch groups to pick members from.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.velvirio.sc_uni_app.R;
import velvirio.cn.contact.model.DispGroup;

public class SelectGroupListAdapter extends BaseAdapter {
    private final Context context;
    private final List<DispGroup> items;

    public SelectGroupListAdapter(Context context, List<DispGroup> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public DispGroup getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_node, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getGroupName());
        return convertView;
    }
}
