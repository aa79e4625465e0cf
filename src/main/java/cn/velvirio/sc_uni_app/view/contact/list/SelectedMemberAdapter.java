/*
 * The members chosen so far in the member picker (SelectMember rows, one per number), in the
 * order chosen. Each row's delete button first removes the row and then tells the
 * RemoveMemberListener. Same row layout as view.video.adapter.SelectedMemberAdapter, which
 * keeps directory members and bare numbers apart instead.
 */
package cn.velvirio.sc_uni_app.view.contact.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.SelectMember;

public class SelectedMemberAdapter extends BaseAdapter {

    public interface RemoveMemberListener {
        void remove(String telNumber);

        void remove(SelectMember member);
    }

    private final Context context;
    private final List<SelectMember> members = new ArrayList<>();
    private RemoveMemberListener removeMemberListener;

    public SelectedMemberAdapter(Context context, List<SelectMember> members, List<String> tels) {
        this.context = context;
        if (members != null) this.members.addAll(members);
        if (tels != null) for (String tel : tels) this.members.add(new SelectMember(tel));
    }

    public void setRemoveMemberListener(RemoveMemberListener removeMemberListener) {
        this.removeMemberListener = removeMemberListener;
    }

    private int indexOfTel(String tel) {
        for (int i = 0; i < members.size(); i++) {
            if (tel != null && tel.equals(members.get(i).getTel())) return i;
        }
        return -1;
    }

    /** Adds the member unless its number is already listed. */
    public void addMember(SelectMember member) {
        if (member == null || indexOfTel(member.getTel()) >= 0) return;
        members.add(member);
        notifyDataSetChanged();
    }

    public void removeMember(SelectMember member) {
        if (member == null) return;
        int i = indexOfTel(member.getTel());
        if (i >= 0) {
            members.remove(i);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public SelectMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_added_contact, parent, false);
        }
        final SelectMember item = getItem(position);
        TextView name = convertView.findViewById(R.id.tv_name);
        ImageButton delete = convertView.findViewById(R.id.imageButton);
        name.setText(item.getName() != null ? item.getName() : item.getTel());
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember(item);
                if (removeMemberListener != null) removeMemberListener.remove(item);
            }
        });
        return convertView;
    }
}
