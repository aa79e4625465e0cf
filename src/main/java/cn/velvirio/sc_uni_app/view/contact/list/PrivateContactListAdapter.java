/*
 * Phone-book contacts in the member picker; the fragment handles taps and asks which number of
 * a row is selected.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;

import java.util.List;
import java.util.Map;

import cn.velvirio.sc_uni_app.vo.SelectMember;
import velvirio.cn.contact.model.LocalContact;

public class PrivateContactListAdapter extends MemberRowAdapter<LocalContact> {

    public PrivateContactListAdapter(Context context, List<LocalContact> items, Map<String, SelectMember> selectedMap) {
        super(context, items, selectedMap);
    }

    public void setData(List<LocalContact> items, Map<String, SelectMember> selectedMap) {
        setItemsAndMap(items, selectedMap);
    }

    public String getSelectedTel(int position) {
        LocalContact c = getItem(position);
        return c == null ? null : selectedTelOf(c);
    }

    public void setSelected(Integer id, boolean selected, String tel) {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(LocalContact item) {
        return item.getName();
    }

    @Override
    protected List<String> telsOf(LocalContact item) {
        return item.getPhone() == null ? tels() : tels(item.getPhone().toArray(new String[0]));
    }
}
