/*
 * One level of the directory tree: the child departments first, then the members. Tapping a
 * department or member opens it through the listener; in select mode tapping a member toggles it
 * by its SIP number (a member without one by its mobile or second number).
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OrgMember;

public class ContactNodeListAdapter extends MemberRowAdapter<Object> implements AdapterView.OnItemClickListener {

    public interface OnNodeSelectedListener {
        void onClickDept(OrgDept orgDept);

        void onClickMember(OrgMember orgMember);

        boolean onSingleSelected(OrgMember orgMember, boolean checked);

        void onTelSelectedChange(OrgMember orgMember, String tel, boolean checked);
    }

    private OnNodeSelectedListener listener;
    private boolean showMobile;

    public ContactNodeListAdapter(Context context, ContactManager contactManager, List<OrgDept> depts,
                                  List<OrgMember> members, Map<String, SelectMember> selectedMap) {
        super(context, null, selectedMap);
        if (depts != null) items.addAll(depts);
        if (members != null) items.addAll(members);
        showSelect = false;
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) { this.listener = listener; }
    public void setShowSelect(boolean showSelect) { this.showSelect = showSelect; notifyDataSetChanged(); }
    public void setShowMobile(boolean showMobile) { this.showMobile = showMobile; notifyDataSetChanged(); }

    public void setSelected(long id, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    public void destroy() {
        listener = null;
        items.clear();
    }

    @Override
    protected String nameOf(Object item) {
        return item instanceof OrgDept ? ((OrgDept) item).getDeptName() : ((OrgMember) item).getMemName();
    }

    @Override
    protected List<String> telsOf(Object item) {
        if (item instanceof OrgMember) {
            OrgMember m = (OrgMember) item;
            return showMobile ? tels(m.getMemMobile(), m.getMemTel2(), m.getMemTel()) : tels(m.getMemTel(), m.getMemTel2(), m.getMemMobile());
        }
        return new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof OrgDept ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof OrgDept) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_node, parent, false);
            }
            ((TextView) convertView).setText(((OrgDept) item).getDeptName());
            return convertView;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getItem(position);
        if (listener == null || item == null) return;
        if (item instanceof OrgDept) {
            listener.onClickDept((OrgDept) item);
            return;
        }
        OrgMember member = (OrgMember) item;
        if (!showSelect) {
            listener.onClickMember(member);
            return;
        }
        String selectedTel = selectedTelOf(member);
        List<String> choices = tels(member.getMemTel(), member.getMemMobile(), member.getMemTel2());
        String tel = selectedTel != null ? selectedTel : choices.isEmpty() ? null : choices.get(0);
        if (tel == null || tel.equals(member.getMemTel())) {
            if (listener.onSingleSelected(member, selectedTel == null)) notifyDataSetChanged();
        } else {
            listener.onTelSelectedChange(member, tel, selectedTel == null);
        }
    }
}
