/*
 * Members of one dispatch group in the member picker; a tap ticks or unticks the member's
 * number.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.DispMember;

public class SelectDispMemberListAdapter extends MemberRowAdapter<DispMember> {

    public interface OnNodeSelectedListener {
        void onSelectedChange(DispMember member, String selectTel, boolean select);
    }

    private OnNodeSelectedListener listener;

    public SelectDispMemberListAdapter(Context context, List<DispMember> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
    }

    public void setData(List<DispMember> items, Map<String, SelectMember> selectedMap) {
        setItemsAndMap(items, selectedMap);
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(long id, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(DispMember item) {
        return item.getMemName();
    }

    @Override
    protected List<String> telsOf(DispMember item) {
        return tels(item.getMemMobile(), item.getMemTel2(), item.getMemTel());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final DispMember item = getItem(position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                String selected = selectedTelOf(item);
                String tel = selected != null ? selected : firstTel(item);
                if (tel != null) listener.onSelectedChange(item, tel, selected == null);
            }
        });
        return v;
    }
}
