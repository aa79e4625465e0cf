/*
 * Directory members matching a search; in select mode a tap ticks or unticks the member's
 * number, otherwise it opens the member.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.OrgMember;

public class SearchMemberListAdapter extends MemberRowAdapter<OrgMember> implements AdapterView.OnItemClickListener {

    public interface OnNodeSelectedListener {
        boolean onSelected(OrgMember member, boolean isSelect);

        void onClickMember(OrgMember member);

        /** A result was picked; the search box may be emptied. */
        void cleanSearch();
    }

    private OnNodeSelectedListener listener;

    public SearchMemberListAdapter(Context context, List<OrgMember> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelect(boolean select) {
        showSelect = select;
        notifyDataSetChanged();
    }

    public void setSelected(long id, boolean selected) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(OrgMember item) {
        return item.getMemName();
    }

    @Override
    protected List<String> telsOf(OrgMember item) {
        return tels(item.getMemTel());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrgMember m = getItem(position);
        if (listener == null || m == null) return;
        if (showSelect) {
            if (listener.onSelected(m, selectedTelOf(m) == null)) {
                notifyDataSetChanged();
                listener.cleanSearch();
            }
        } else {
            listener.onClickMember(m);
        }
    }
}
