/*
 * Adapter that shows POC group members in a list, ordered from highest member level to lowest.
 * setItems stores the given list, sorts it in place with PocMemberComparator and refreshes the
 * list. getView reuses row views through a ViewHolder kept in the view tag, and
 * ViewHolder.setupView fills each row from one PocMember. The level label, colours, speaking icon
 * and name suffix all come from the member's level and state.
 */
package cn.velvirio.sc_uni_app.view.poc.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.PocMember;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 用来显示 POC 组成员的列表.
 *
 */
public class TempPocMemberListAdapter extends BaseAdapter implements SwipeMenuCreator {

    /**
     * Always non-null after construction, because setItems replaces null with an empty list. It is
     * the caller's list object, so sorting reorders the caller's list too.
     */
    private List<PocMember> items;
    private LayoutInflater inflater;

    public TempPocMemberListAdapter(Context context,
            List<PocMember> members) {
        inflater = LayoutInflater.from(context);
        setItems(members);
    }

    /**
     * Sorting happens before notifyDataSetChanged, so the list never draws the new data unsorted.
     */
    public void setItems(List<PocMember> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        sortItems();
        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(items, new PocMemberComparator());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PocMember getItem(int position) {
        // Out-of-range positions give null instead of throwing an exception.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view. A recycled row already
        // carries its ViewHolder as its tag, so the views are not looked up again.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_pop_member_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PocMember current = getItem(position);
        holder.setupView(current);
        return convertView;

    }

    public void create(SwipeMenu menu) {

    }

    private class ViewHolder {
        TextView tvLevel;
        TextView tvMemberName;
        ImageView ivSpeaking;
        TextView tvDelete;

        ViewHolder(View convertView) {
            this.tvLevel = convertView.findViewById(R.id.tv_level);
            this.tvMemberName = convertView.findViewById(R.id.tv_group_name);
            this.ivSpeaking = convertView.findViewById(R.id.iv_speaking);
            this.tvDelete = convertView.findViewById(R.id.tv_delete);
            // The delete label is always hidden in this adapter.
            tvDelete.setVisibility(View.GONE);
        }

        /**
         * 显示 item 要显示的内容
         */
        public void setupView(PocMember current) {
            final int DOM_POC_LEVEL_MAX = 10;
            // The displayed level is inverted from memLevel. For example, memLevel 3 gives "LV 7",
            // and a null memLevel counts as 0, which gives "LV 10".
            int level = DOM_POC_LEVEL_MAX - (current.dispMember.getMemLevel() != null ? current.dispMember.getMemLevel() : 0);
            tvLevel.setText(String.format(Locale.getDefault(), "LV %d", level));
            String stateStr = "";
            boolean showSpeaking = false;
            int levelBackgroundId = R.color.poc_member_list_level_outer;
            int textColorId = R.color.field_detail_text;
            // State 3 gets the speaker background, black text and the speaking icon. State 2 gets
            // the normal background and black text. State 1 and every other value keep the outer
            // background and default text colour, and add a suffix to the name.
            switch (current.getState()) {
                case 3:
                    levelBackgroundId = R.color.poc_member_list_level_speaker;
                    textColorId = R.color.black;
                    showSpeaking = true;
                    break;
                case 2:
                    levelBackgroundId = R.color.poc_member_list_level_normal;
                    textColorId = R.color.black;
                    break;
                case 1:
                    stateStr = "(未应答)";
                    break;
                default:
                    stateStr = "(离线)";
                    break;
            }
            tvLevel.setBackgroundColor(tvLevel.getContext().getResources().getColor(levelBackgroundId));
            ivSpeaking.setVisibility(showSpeaking ? View.VISIBLE : View.GONE);
            tvMemberName.setText(String.format(Locale.getDefault(), "%s(%s)%s", current.dispMember.getMemName(),
                    current.dispMember.getMemTel(), stateStr));
            tvMemberName.setTextColor(tvMemberName.getContext().getResources().getColor(textColorId));
        }
    }

    /**
     * Orders members with a non-null level from highest memLevel to lowest. Members without a
     * dispMember or without a level are pushed after them.
     */
    private class PocMemberComparator implements Comparator<PocMember> {

        @Override
        public int compare(PocMember lhs, PocMember rhs) {
            if ((lhs.dispMember == null || lhs.dispMember.getMemLevel() == null)
                    && (rhs.dispMember == null || rhs.dispMember.getMemLevel() == null)) {
                return 0;
            }
            if (lhs.dispMember == null || lhs.dispMember.getMemLevel() == null) {
                return 1;
            }
            if (rhs.dispMember == null || rhs.dispMember.getMemLevel() == null) {
                return -1;
            }
            // Gives a descending order. For lhs level 5 and rhs level 2 the result is 2 - 5 = -3,
            // so lhs comes first and is shown as "LV 5" before "LV 8".
            return rhs.dispMember.getMemLevel() - lhs.dispMember.getMemLevel();
        }
    }

}
