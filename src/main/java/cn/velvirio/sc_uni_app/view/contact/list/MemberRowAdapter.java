/*
 * Base of the member picker lists: one row per item with a name, a number and (when selecting)
 * a tick that shows whether one of the item's numbers is in the picker's selected map (keyed by
 * number, owned by the picker). The map is read at draw time, so setSelected only redraws.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.SelectMember;

public abstract class MemberRowAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> items = new ArrayList<>();
    protected Map<String, SelectMember> selectedMap;
    protected boolean showSelect = true;

    protected MemberRowAdapter(Context context, List<T> items, Map<String, SelectMember> selectedMap) {
        this.context = context;
        if (items != null) this.items.addAll(items);
        this.selectedMap = selectedMap;
    }

    protected abstract String nameOf(T item);

    /** The item's numbers, the first being the one a plain tap selects. */
    protected abstract List<String> telsOf(T item);

    protected void setItemsAndMap(List<T> list, Map<String, SelectMember> map) {
        items.clear();
        if (list != null) items.addAll(list);
        selectedMap = map;
        notifyDataSetChanged();
    }

    /** The first of the item's numbers that is selected, or null. */
    public String selectedTelOf(T item) {
        if (selectedMap == null) return null;
        for (String tel : telsOf(item)) {
            if (!TextUtils.isEmpty(tel) && selectedMap.containsKey(tel)) return tel;
        }
        return null;
    }

    protected String firstTel(T item) {
        for (String tel : telsOf(item)) {
            if (!TextUtils.isEmpty(tel)) return tel;
        }
        return null;
    }

    public void clearList() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sc_select_member, parent, false);
        }
        T item = getItem(position);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView tel = convertView.findViewById(R.id.tv_tel);
        ImageView selected = convertView.findViewById(R.id.iv_selected);
        name.setText(nameOf(item));
        String sel = selectedTelOf(item);
        tel.setText(sel != null ? sel : firstTel(item));
        selected.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        selected.setImageResource(sel != null ? R.drawable.icon_meeting_list_selected : R.drawable.icon_meeting_list_unselected);
        return convertView;
    }

    protected static List<String> tels(String... tels) {
        List<String> out = new ArrayList<>();
        for (String t : tels) if (!TextUtils.isEmpty(t) && !out.contains(t)) out.add(t);
        return out;
    }
}
