/*
 * The numbers of one contact, each with its label ("手机", "分机号码"...).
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

public class ContactNumberAdapter extends BaseAdapter {

    public static class NumberItem {
        public final String title;
        public final String number;

        public NumberItem(String title, String number) {
            this.title = title;
            this.number = number;
        }
    }

    private final Context context;
    private final List<NumberItem> items;

    public ContactNumberAdapter(Context context, List<NumberItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public NumberItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sc_contact_number, parent, false);
        }
        NumberItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_label)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.tv_tel)).setText(item.number);
        return convertView;
    }
}
