/*
 * Shows a dropdown list of POC members under an anchor view, sorted so that higher states come
 * first, then higher levels, then lower sort indexes. show() loads the members, the caller's own
 * number and an alive map keyed by org member id, then opens the popup 15dp below the anchor. For
 * a temporary group, an add button is shown, and a long press switches per-row delete buttons on
 * and off. Clicks on rows, the add button and delete buttons go to PocMemberControlListener; a
 * member is removed from the list only when onDelete returns true, and otherwise a toast is shown.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.UIUtils;
import cn.velvirio.sc_uni_app.vo.PocMember;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PocMemberPopupWindow extends PopupWindow {
    private View rootView;

    protected MaxHeightListView listView;
    protected View line;
    protected Button btnAdd;
    private PocMemberListAdapter listAdapter;
    private boolean isTempGroup;

    private PocMemberControlListener pocMemberControlListener;
    /**
     * No delete button is ever shown on the row whose member tel equals this value.
     */
    private String selfTel;

    public PocMemberPopupWindow(Context context) {
        // Built without a content view; the inflated layout is set just below.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_poc_member_list, null);
        setContentView(rootView);

        listView = rootView.findViewById(R.id.listView);
        line = rootView.findViewById(R.id.line);
        btnAdd = rootView.findViewById(R.id.btn_add);

        setAnimationStyle(R.style.PopupWindowAnimationFade_PocMemberList);
        // A fully transparent background, together with setOutsideTouchable, lets a touch outside
        // the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        setFocusable(true);
        setOutsideTouchable(true);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pocMemberControlListener != null) {
                    pocMemberControlListener.onClickAdd();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pocMemberControlListener != null) {
                    // getItem returns null for positions outside the list, so such clicks are
                    // ignored.
                    PocMember item = listAdapter.getItem(position);
                    if (item != null) {
                        pocMemberControlListener.onClickMember(item);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles delete mode only in a temporary group; in any other group the long press
                // always switches it off.
                listAdapter.setShowControl(!listAdapter.isShowControl() && isTempGroup);
                return true;
            }
        });

        // Created with a null list, which the adapter turns into an empty one, so listAdapter is
        // already set before setPocMembers runs.
        listView.setAdapter(listAdapter = new PocMemberListAdapter(context, null));
    }

    public void setPocMemberControlListener(PocMemberControlListener pocMemberControlListener) {
        this.pocMemberControlListener = pocMemberControlListener;
    }

    public void setPocMembers(List<PocMember> pocMembers, boolean isTempGroup, HashMap<Long, Boolean> memberAliveMap) {
        this.isTempGroup = isTempGroup;
        if (listAdapter == null) {
            listView.setAdapter(listAdapter = new PocMemberListAdapter(listView.getContext(), pocMembers));
        } else {
            // setItems keeps the caller's list and sorts it in place, so the caller's own list is
            // reordered.
            listAdapter.setItems(pocMembers);
        }
        // Row state is read from this map each time a row is drawn; a null map shows every state-0
        // member as offline.
        listAdapter.setMemberAliveMap(memberAliveMap);
        // The divider and add button appear only for temporary groups.
        line.setVisibility(isTempGroup ? View.VISIBLE : View.GONE);
        btnAdd.setVisibility(isTempGroup ? View.VISIBLE : View.GONE);
    }

    public void show(View v, List<PocMember> pocMembers, String selfTel, boolean isTempGroup, HashMap<Long, Boolean> memberAliveMap) {
        setPocMembers(pocMembers, isTempGroup, memberAliveMap);
        this.selfTel = selfTel;
        // Every show starts with delete mode off; this also redraws the rows with the new selfTel.
        listAdapter.setShowControl(false);
        int x = 0;
        int y = UIUtils.dp2px(v.getContext(), 15);
        showAsDropDown(v, x, y, Gravity.BOTTOM);
    }

    /**
     * onDelete's return value decides whether the row is removed locally (true) or an error toast
     * is shown (false).
     */
    public interface PocMemberControlListener {
        void onClickMember(PocMember pocMember);
        void onClickAdd();
        boolean onDelete(PocMember pocMember);
    }

    private class PocMemberListAdapter extends BaseAdapter {
        private List<PocMember> items;
        private LayoutInflater inflater;
        private boolean showControl;
        private HashMap<Long, Boolean> memberAliveMap;

        public PocMemberListAdapter(Context context, List<PocMember> items) {
            inflater = LayoutInflater.from(context);
            setItems(items);
        }

        public void setItems(List<PocMember> items) {
            this.items = items;
            // null becomes an empty list, so getCount and getItem never face a null list.
            if (items == null) {
                this.items = new ArrayList<>();
            }
            sortItems();

            notifyDataSetChanged();
        }

        public void removeItem(PocMember pocMember) {
            // If no element is equal to the given member, the first element with the same org
            // member id or the same tel is removed; for example, a fresh object with tel "1001"
            // removes the listed entry with tel "1001".
            if (!items.contains(pocMember)) {
                PocMember toRemove = null;
                for (PocMember findItem : items) {
                    if ((pocMember.dispMember.getOrgMemId() != null && pocMember.dispMember.getOrgMemId().equals(findItem.dispMember.getOrgMemId()))
                            || (pocMember.dispMember.getMemTel() != null && pocMember.dispMember.getMemTel().equals(findItem.dispMember.getMemTel()))) {
                        toRemove = findItem;
                        break;
                    }
                }
                if (toRemove != null) {
                    items.remove(toRemove);
                }
            } else {
                items.remove(pocMember);
            }
            notifyDataSetChanged();
        }

        public boolean isShowControl() {
            return showControl;
        }

        public void setShowControl(boolean showControl) {
            this.showControl = showControl;
            notifyDataSetChanged();
        }

        public void setMemberAliveMap(HashMap<Long, Boolean> memberAliveMap) {
            this.memberAliveMap = memberAliveMap;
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
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are handled by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_member_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PocMember item = getItem(position);
            // Stays false when the map is missing or has no entry for this member's org member id.
            Boolean memberAlive = false;
            if (memberAliveMap != null && memberAliveMap.containsKey(item.dispMember.getOrgMemId())) {
                memberAlive = memberAliveMap.get(item.dispMember.getOrgMemId());
            }
            holder.setupView(item, showControl, memberAlive);
            return convertView;
        }

        /**
         * Orders by state descending: states 3 and 1 give 1 - 3 = -2, so the state-3 member comes
         * first. Members with no dispMember or no level go last, then levels run high to low and
         * sort indexes run low to high, with null indexes last.
         */
        private class PocMemberComparator implements Comparator<PocMember> {
            // 按状态从高到低
            // 按级别从高到低
            // 按排序从前到后
            @Override
            public int compare(PocMember lhs, PocMember rhs) {
                int lhsState = lhs.getState();
                int rhsState = rhs.getState();
                if (lhsState != rhsState) {
                    return rhsState - lhsState;
                } else if ((lhs.dispMember == null || lhs.dispMember.getMemLevel() == null)
                        && (rhs.dispMember == null || rhs.dispMember.getMemLevel() == null)) {
                    // Only reached when the states are equal.
                    return 0;
                } else if (lhs.dispMember == null || lhs.dispMember.getMemLevel() == null) {
                    return 1;
                } else if (rhs.dispMember == null || rhs.dispMember.getMemLevel() == null) {
                    return -1;
                } else if (rhs.dispMember.getMemLevel().equals(lhs.dispMember.getMemLevel())) {
                    if (lhs.dispMember.getSortIndex() == null && rhs.dispMember.getSortIndex() == null) {
                        return 0;
                    } else if (lhs.dispMember.getSortIndex() == null) {
                        return 1;
                    } else if (rhs.dispMember.getSortIndex() == null) {
                        return -1;
                    } else {
                        return lhs.dispMember.getSortIndex() - rhs.dispMember.getSortIndex();
                    }
                } else {
                    // Higher level first: lhs level 5 against rhs level 2 gives 2 - 5 = -3, so lhs
                    // sorts earlier.
                    return rhs.dispMember.getMemLevel() - lhs.dispMember.getMemLevel();
                }
            }
        }
    }

    /**
     * An inner class, so each row can reach selfTel, the listener and listAdapter of the enclosing
     * popup.
     */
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

        public void setupView(final PocMember item, boolean showControl, Boolean isAlive) {
            // A null level is shown as "LV 0".
            tvLevel.setText(String.format(Locale.getDefault(), "LV %d", item.dispMember.getMemLevel() == null ? 0 : item.dispMember.getMemLevel()));
            boolean isTalking = false;
            int color = 0;
            String memStatus = "离线";
            // States 1 and 2 show as idle in blue, state 3 shows the talk color with the speaking
            // icon, and state 0 shows idle only when the alive map marks the member true. Any
            // other state keeps the offline label and leaves the color at 0.
            switch (item.getState()) {
                case 0: {
                    color = R.color.field_detail_text;
                    if (isAlive != null && isAlive) {
                        color = R.color.text_blue;
                        memStatus = "空闲";
                    }
                } break;
                case 1: {
                    color = R.color.text_blue;
                    memStatus = "空闲";
                } break;
                case 2: {
                    color = R.color.text_blue;
                    memStatus = "空闲";
                } break;
                case 3: {
                    color = R.color.poc_user_status_talk;
                    memStatus = "话权";
                    isTalking = true;
                } break;
            }

            ivSpeaking.setVisibility(isTalking ? View.VISIBLE : View.GONE);
            tvGroupName.setText(String.format(Locale.getDefault(), "%s(%s)", item.dispMember.getMemName(), memStatus));
            // With a color of 0, the text color is left as it was on this recycled row.
            if (color != 0) {
                tvGroupName.setTextColor(tvGroupName.getContext().getResources().getColor(color));
            }

            // The delete button shows only in delete mode and never on the row with the caller's
            // own tel.
            tvDelete.setVisibility((!showControl || TextUtils.equals(item.dispMember.getMemTel(), selfTel)) ? View.GONE : View.VISIBLE);
            // Set again on every bind because rows are recycled; the handler captures this bind's
            // item.
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pocMemberControlListener != null) {
                        if (pocMemberControlListener.onDelete(item)) {
                            if (listAdapter != null) {
                                // removeItem also matches by org member id or tel, in case the
                                // list now holds a different object for the same member.
                                listAdapter.removeItem(item);
                            }
                        } else {
                            ToastUtil.showToast(rootView.getContext(), "删除出错");
                        }
                    }
                }
            });
        }
    }
}
