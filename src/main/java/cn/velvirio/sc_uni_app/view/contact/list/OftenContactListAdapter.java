/*
 * Often-used contacts in the meeting member picker; tapping a directory member ticks or
 * unticks its number.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.OftenContact;
import velvirio.cn.contact.model.OrgMember;

public class OftenContactListAdapter extends MemberRowAdapter<OftenContact> {

    public interface OnNodeSelectedListener {
        void onSelectedChange(OrgMember member, String selectTel, boolean select);
    }

    private OnNodeSelectedListener listener;

    public OftenContactListAdapter(Context context, List<OftenContact> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(long id, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(OftenContact item) {
        return item.getName();
    }

    @Override
    protected List<String> telsOf(OftenContact item) {
        return tels(item.getTel());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final OftenContact item = getItem(position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && item.getData() instanceof OrgMember) {
                    String selected = selectedTelOf(item);
                    listener.onSelectedChange((OrgMember) item.getData(), selected != null ? selected : item.getTel(), selected == null);
                }
            }
        });
        return v;
    }
}
