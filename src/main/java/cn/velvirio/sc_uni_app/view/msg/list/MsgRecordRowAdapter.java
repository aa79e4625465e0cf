/*
 * Rows of item_sc_msg_record, one item each: subclasses fill the sender, time and text.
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

public abstract class MsgRecordRowAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items = new ArrayList<>();

    protected MsgRecordRowAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<T> list) {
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
        bindRow(items.get(position), convertView.findViewById(R.id.tv_name), convertView.findViewById(R.id.tv_time),
                convertView.findViewById(R.id.tv_content));
        return convertView;
    }

    protected abstract void bindRow(T item, TextView name, TextView time, TextView content);
}
