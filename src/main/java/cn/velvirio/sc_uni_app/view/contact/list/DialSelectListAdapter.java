/*
 * Dial-pad search results in the member picker: members and phone-book contacts matching the
 * typed digits, the matched part of the name or number shown in colour; tapping ticks or unticks
 * the row's matched (or first) number.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.ContactItem;
import cn.velvirio.sc_uni_app.vo.SearchBean;
import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.OrgMember;

public class DialSelectListAdapter extends MemberRowAdapter<ContactItem> {

    public interface OnNodeSelectedListener {
        void onMemberSelectedChange(OrgMember member, String tel, boolean isSelected);

        void onLocalSelectedChange(ContactItem contactItem, boolean isSelected, String tel);
    }

    private OnNodeSelectedListener listener;
    private String search;

    public DialSelectListAdapter(Context context, String search, List<ContactItem> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
        this.search = search;
    }

    public void setData(String search, List<ContactItem> items, Map<String, SelectMember> selectedMap) {
        this.search = search;
        setItemsAndMap(items, selectedMap);
    }

    public void setOnNodeSelectedListener(OnNodeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelected(long id, ContactItem.ContactType type, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(ContactItem item) {
        return item.getName();
    }

    @Override
    protected List<String> telsOf(ContactItem item) {
        return item.getTelList();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final ContactItem item = getItem(position);
        int color = context.getResources().getColor(R.color.contact_tel_match);
        TextView name = v.findViewById(R.id.tv_name);
        TextView tel = v.findViewById(R.id.tv_tel);
        if (item.getSearchByType() == SearchBean.SearchByType.SearchByName && item.getMatchStartIndex() >= 0) {
            SpannableString ss = new SpannableString(item.getName());
            int end = Math.min(item.getName().length(), item.getMatchStartIndex() + item.getMatchLength());
            ss.setSpan(new ForegroundColorSpan(color), item.getMatchStartIndex(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(ss);
        } else if (item.getSearchByType() == SearchBean.SearchByType.SearchByTel && item.getMatchTel() != null && search != null) {
            SpannableString ss = new SpannableString(item.getMatchTel());
            int start = Math.max(0, item.getMatchTelIndex());
            ss.setSpan(new ForegroundColorSpan(color), start, Math.min(ss.length(), start + search.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tel.setText(ss);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                String selectedTel = selectedTelOf(item);
                String tel = selectedTel != null ? selectedTel
                        : (item.getMatchTel() != null ? item.getMatchTel() : firstTel(item));
                if (tel == null) return;
                if (item.getType() == ContactItem.ContactType.Type_Member && item.getData() instanceof OrgMember) {
                    listener.onMemberSelectedChange((OrgMember) item.getData(), tel, selectedTel == null);
                } else if (item.getType() == ContactItem.ContactType.Type_Private) {
                    listener.onLocalSelectedChange(item, selectedTel != null, tel);
                }
            }
        });
        return v;
    }
}
