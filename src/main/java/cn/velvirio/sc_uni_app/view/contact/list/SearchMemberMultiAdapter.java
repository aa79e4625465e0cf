/*
 * Members and phone-book contacts matching a search in the member picker (as SelectMember rows);
 * a tap ticks or unticks the row's number.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class SearchMemberMultiAdapter extends MemberRowAdapter<SelectMember> {

    public interface OnNodeSelectedListener {
        void onMemberSelectedChange(OrgMember member, String tel, boolean isSelected);

        void onLocalSelectedChange(LocalContact contact, boolean isSelected, String tel);

        /** A result was picked; the search box may be emptied. */
        void cleanSearch();
    }

    private OnNodeSelectedListener listener;

    public SearchMemberMultiAdapter(Context context, List<SelectMember> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(long id, int type, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    public void setSelected(Integer id, int type, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(SelectMember item) {
        return item.getName();
    }

    @Override
    protected List<String> telsOf(SelectMember item) {
        return tels(item.getTel());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final SelectMember item = getItem(position);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                boolean selected = selectedTelOf(item) != null;
                ContactManager cm = ContactManager.getInstance(context);
                if (item.getType() == SelectMember.TYPE_ORG_MEMBER) {
                    OrgMember m = cm.getOrgMemberById(item.getId());
                    if (m != null) listener.onMemberSelectedChange(m, item.getTel(), !selected);
                } else if (item.getType() == SelectMember.TYPE_LOCAL_CONTACT) {
                    LocalContact c = cm.getLocalContactById((int) item.getId());
                    if (c != null) listener.onLocalSelectedChange(c, selected, item.getTel());
                }
                listener.cleanSearch();
            }
        });
        return v;
    }
}
