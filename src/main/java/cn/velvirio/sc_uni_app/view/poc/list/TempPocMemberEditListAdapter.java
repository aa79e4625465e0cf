/*
 * Lists the members of a temporary POC group for editing. Each row shows a derived level and
 * "name(phone)", and a swipe menu offers one delete action. setItems sorts the given list in place
 * by member level and sort index, and removeItem and getItems work on that same list, so the
 * adapter and its caller share one list. Rows are disabled, so interaction goes only through the
 * swipe menu that create builds.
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
import cn.velvirio.sc_uni_app.utils.UIUtils;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import velvirio.cn.contact.model.DispMember;

public class TempPocMemberEditListAdapter extends BaseAdapter implements SwipeMenuCreator {

    private Context context;
    private LayoutInflater inflater;
    private List<DispMember> items;

    public TempPocMemberEditListAdapter(Context context, List<DispMember> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * A null list becomes an empty one. Otherwise the caller's own list is sorted in place and
     * kept, not copied.
     */
    public void setItems(List<DispMember> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        Collections.sort(this.items, new PocMemberComparator());
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to the given member and refreshes; a member not in the list
     * leaves it unchanged.
     */
    public void removeItem(DispMember dispMember) {
        items.remove(dispMember);
        notifyDataSetChanged();
    }

    public List<DispMember> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    @Override
    public DispMember getItem(int i) {
        DispMember item = null;
        if (0 <= i && i < items.size()) {
            item = items.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * Every row reports itself disabled, so ListView does not treat rows as clickable or
     * selectable; only the swipe menu acts on them.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_pop_member_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.setupView(getItem(i));
        return view;
    }

    private class ViewHolder {

        TextView tvLevel;
        TextView tvGroupName;
        ImageView ivSpeaking;
        TextView tvDelete;

        ViewHolder(View view) {
            tvLevel = view.findViewById(R.id.tv_level);
            tvGroupName = view.findViewById(R.id.tv_group_name);
            ivSpeaking = view.findViewById(R.id.iv_speaking);
            tvDelete = view.findViewById(R.id.tv_delete);
        }

        public void setupView(DispMember dispMember) {
            // The delete text and speaking icon are hidden on every bind, so this list never shows
            // them on rows.
            tvDelete.setVisibility(View.GONE);
            ivSpeaking.setVisibility(View.GONE);
            // The shown level is 10 minus memLevel: memLevel 3 shows "LV 7", and a null memLevel
            // shows "LV 10".
            tvLevel.setText(String.format(Locale.getDefault(),"LV %d",
                    dispMember.getMemLevel() != null ? 10 - dispMember.getMemLevel().intValue() : 10));
            tvGroupName.setText(String.format(Locale.getDefault(),"%s(%s)", dispMember.getMemName(), dispMember.getMemTel()));
        }
    }

    /**
     * Null members and members with a null level sort last. The others are ordered by descending
     * memLevel, which is ascending shown LV, with ties broken by ascending sortIndex.
     */
    private class PocMemberComparator implements Comparator<DispMember> {

        @Override
        public int compare(DispMember dispMember, DispMember t1) {
            int result = 0;
            if ((dispMember == null || dispMember.getMemLevel() == null)
                    && (t1 == null || t1.getMemLevel() == null)) {
                result = 0;
            } else if (dispMember == null || dispMember.getMemLevel() == null) {
                result = 1;
            } else if (t1 == null || t1.getMemLevel() == null) {
                result = -1;
            } else {
                if (!t1.getMemLevel().equals(dispMember.getMemLevel())) {
                    // For example, memLevels 2 and 5 compare as 5 - 2 = 3, so the member with
                    // level 5, shown as LV 5, comes before the one with level 2, shown as LV 8.
                    result = t1.getMemLevel().intValue() - dispMember.getMemLevel().intValue();
                } else {
                    result = dispMember.getSortIndex().intValue() - t1.getSortIndex().intValue();
                }
            }
            return result;
        }
    }

    /**
     * Builds the same single delete action for every row's swipe menu: 60 dp wide on a red
     * background with an 18-size white title.
     */
    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                context.getApplicationContext());
        // Id 0 is the only menu item id, so it is the value a swipe menu click handler receives
        // for delete.
        deleteItem.setId(0);
        deleteItem.setWidth(UIUtils.dp2px(context, 60));
        deleteItem.setBackground(R.color.button_red);
        deleteItem.setTitleColor(context.getResources().getColor(R.color.white));
        deleteItem.setTitleSize(18);
        deleteItem.setTitle(R.string.delete);
        menu.addMenuItem(deleteItem);
    }
}
