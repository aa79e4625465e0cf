/*
 * Adapts the chosen meeting participants for a ListView, drawing organisation members and bare
 * phone numbers as one list with all members first and all numbers after them. The add methods
 * skip duplicates and re-sort both lists, and the remove methods drop an entry and refresh the
 * list. Each row's delete button first removes its entry from the adapter and then reports it to
 * the RemoveMemberListener, so the caller only learns of a removal after the list has already
 * changed.
 */
package cn.velvirio.sc_uni_app.view.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import velvirio.cn.contact.model.OrgMember;

/**
 * 会议邀请参与人员列表适配器
 */
public class SelectedMemberAdapter extends BaseAdapter {
    /**
     * Members always come before phone numbers; getItem and getCount treat the two lists as one
     * sequence in that order.
     */
    protected List<OrgMember> memberList;
    protected List<String> telList;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * 列表项的点击删除按钮事件监听器
     */
    protected RemoveMemberListener removeMemberListener;

    public void setRemoveMemberListener(RemoveMemberListener removeMemberListener) {
        this.removeMemberListener = removeMemberListener;
    }

    /**
     * Phone numbers are sorted in plain string order, so "13800000002" sorts before "13900000001".
     */
    private static final Comparator<String> telComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    };
    /**
     * Members are ordered by sort index ascending, and when the indexes are equal by their first
     * letter, falling back to the member name if the letter is empty. For example, index 1 sorts
     * before index 3, and two members at index 2 with letters "B" and "A" sort as "A", "B".
     */
    private static final Comparator<OrgMember> memberComparator = new Comparator<OrgMember>() {
        @Override
        public int compare(OrgMember o1, OrgMember o2) {
            // A null on either side counts as equal, so nulls stay where the sort leaves them.
            if (o1 == null || o2 == null) {
                return 0;
            }
            if (!o1.getSortIndex().equals(o2.getSortIndex())) {
                return o1.getSortIndex() - o2.getSortIndex();
            }
            String s1 = TextUtils.isEmpty(o1.getFirstLetter()) ? o1.getMemName() : o1.getFirstLetter();
            String s2 = TextUtils.isEmpty(o2.getFirstLetter()) ? o2.getMemName() : o2.getFirstLetter();
            return s1.compareTo(s2);
        }
    };

    public SelectedMemberAdapter(Context context, List<OrgMember> memberList, List<String> telList) {
        this.context = context;
        this.memberList = memberList;
        this.telList = telList;
        this.inflater = LayoutInflater.from(context);
        // Null lists become empty lists so that every later method can use them without checks;
        // non-null lists are kept and sorted in place, so the caller's lists change too.
        if (this.memberList == null) {
            this.memberList = new ArrayList<>(0);
        }
        if (this.telList == null) {
            this.telList = new ArrayList<>(0);
        }
        sortItems();
    }

    /**
     * 如果尚未加入指定成员则将其加入，并重新排序列表
     *
     * @param orgMember 组织机构成员
     */
    public void addOrgMember(OrgMember orgMember) {
        if (orgMember == null || memberList.contains(orgMember)) {
            return;
        }

        // Besides the equality check, a member with the same id as one already listed is also
        // treated as a duplicate, so two separate objects for one person are never both added.
        for (OrgMember om : memberList) {
            if (orgMember.getId().equals(om.getId())) {
                return;
            }
        }
        memberList.add(orgMember);
        sortItems();
    }

    /**
     * 将指定成员从列表中移除
     *
     * @param orgMember 组织机构成员
     */
    public void removeOrgMember(OrgMember orgMember) {
        if (memberList.contains(orgMember)) {
            memberList.remove(orgMember);
            notifyDataSetChanged();
        } else {
            //未按对象找到时，再按ID查找并移除
            for (OrgMember modeOrgMember : memberList) {
                if (orgMember.getId().equals(modeOrgMember.getId())) {
                    memberList.remove(modeOrgMember);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 将新的手机号加入列表中，如果尚未加入的话，并重新排序。如果已经存在或者该手机号为空则跳过
     *
     * @param tel 手机号
     */
    public void addTel(String tel) {
        if (TextUtils.isEmpty(tel) || telList.contains(tel)) {
            return;
        }
        telList.add(tel);
        sortItems();
    }

    /**
     * 将手机号从列表中移除，如果已存在的话。如果尚未存在或者该手机号为空则跳过
     *
     * @param tel 手机号
     */
    public void removeTel(String tel) {
        if (TextUtils.isEmpty(tel) || !telList.contains(tel)) {
            return;
        }
        telList.remove(tel);
        notifyDataSetChanged();
    }

    /**
     * Re-sorts both lists and redraws; the add methods call it after every successful add, while
     * removals keep the current order.
     */
    public void sortItems() {
        Collections.sort(memberList, memberComparator);
        Collections.sort(telList, telComparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memberList.size() + telList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions map across the two lists. With 3 members and 2 numbers, positions 0 to 2
        // return members, position 4 returns telList.get(4 - 3) = telList.get(1), and position 5
        // or higher returns null.
        if (position >= 0 && position < memberList.size()) {
            return memberList.get(position);
        } else if (position >= memberList.size() &&
                position < memberList.size() + telList.size()) {
            return telList.get(position - memberList.size());
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meeting_added_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageButton = convertView.findViewById(R.id.imageButton);
            viewHolder.textView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Object item = getItem(position);

        if (item == null) {
            return null;
        } else if (item instanceof OrgMember) {
            viewHolder.textView.setText(((OrgMember) item).getMemName());
            // Recycled rows reuse their button, so a new listener is set on every bind to capture
            // this row's item instead of the one it last showed.
            viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter drops the member before the listener is told, so the listener
                    // sees a list that already lacks it.
                    removeOrgMember((OrgMember) item);
                    if (removeMemberListener != null) {
                        removeMemberListener.remove((OrgMember) item);
                    }
                }
            });
        } else if (item instanceof String) {
            viewHolder.textView.setText((String) item);
            viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTel((String) item);
                    if (removeMemberListener != null) {
                        removeMemberListener.remove((String) item);
                    }
                }
            });
        }

        return convertView;
    }

    protected class ViewHolder {
        ImageButton imageButton;
        TextView textView;
    }

    /**
     * 列表项的点击删除按钮事件监听器
     */
    public interface RemoveMemberListener {
        /**
         * 当从已选参与人员中删除参与人员时
         *
         * @param member 要删除的参与人员
         */
        void remove(OrgMember member);

        /**
         * 当从已选参与人员中删除参与人员时
         *
         * @param tel 要删除的参与人员，格式为手机号字符串
         */
        void remove(String tel);
    }
}
