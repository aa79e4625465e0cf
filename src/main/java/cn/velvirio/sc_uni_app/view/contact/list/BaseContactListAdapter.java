/*
 * A plain list of named rows with an icon (ContactItem_jwj); the search box swaps its items.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.ContactItem_jwj;

public class BaseContactListAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<ContactItem_jwj> items = new ArrayList<>();

    public BaseContactListAdapter(Context context, List<ContactItem_jwj> items) {
        this.context = context;
        if (items != null) this.items.addAll(items);
    }

    public List<ContactItem_jwj> getItems() {
        return items;
    }

    public void setItems(List<ContactItem_jwj> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactItem_jwj getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sc_group, parent, false);
        }
        ContactItem_jwj item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.text);
        ImageView icon = convertView.findViewById(R.id.iv_type);
        if (item.iconResId != 0) icon.setImageResource(item.iconResId);
        return convertView;
    }
}
