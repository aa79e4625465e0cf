/*
 * Presents POC groups as a sectioned list. Position 0 is a header for normal groups with a
 * monitor-all toggle, followed by the normal groups; only when temporary groups exist do a second
 * header and those groups follow. setItems counts both kinds, derives the monitor-all flag and
 * sorts the list so normal groups come first. getCount, getItem, getItemViewType and getView all
 * turn list positions into item indexes from those counts. Each group row shows its level, name,
 * an active-member count and colours driven by group state and caller-set flags; with an empty
 * online set, the count falls back to the caller's member and alive maps.
 */
package cn.velvirio.sc_uni_app.view.poc.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.PocGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import velvirio.cn.contact.model.DispMember;

public class PocGroupListAdapter extends BaseAdapter {

    private static final String TAG="PocGroupListAdapter";

    private LayoutInflater inflater;
    private List<PocGroup> items;
    /**
     * Zero means no default group: getItemViewType only checks ids against this value when it is
     * non-zero.
     */
    private long defaultGroupId;
    /**
     * These three flags are read only while rows are bound, and their setters do not refresh the
     * list, so the caller must call notifyDataSetChanged after changing them.
     */
    private boolean isInPocGroup;
    private String selectedGroupTel;
    private boolean hasSpeaker = false;
    /**
     * Both counts are rebuilt on every setItems, and every position-to-index translation depends
     * on them matching the sorted list.
     */
    private AtomicInteger normalGroupCount = new AtomicInteger(0);
    private AtomicInteger tempGroupCount = new AtomicInteger(0);
    /**
     * Maps an org member id to its alive flag; only entries mapped to TRUE count as alive.
     */
    private  HashMap<Long, Boolean> memberAliveMap =new HashMap<>();
    /**
     * Maps a group id to its members, used with memberAliveMap to count active members when a
     * group's online set is empty.
     */
    private   HashMap<Long, List<DispMember>> groupIdMapDispMembList=new HashMap<>();

    private boolean monitorAll;
    private MonitorAllGroup monitorAllGroup;


    public void setInPocGroup(boolean inPocGroup) {
        isInPocGroup = inPocGroup;
    }

    public void setSelectedGroupTel(String selectedGroupTel) {
        this.selectedGroupTel = selectedGroupTel;
    }

    public void setHasSpeaker(boolean hasSpeaker) {
        this.hasSpeaker = hasSpeaker;
    }

    public PocGroupListAdapter(Context context, List<PocGroup> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * A null list becomes an empty one, so the adapter still shows the normal header row.
     */
    public void setItems(List<PocGroup> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        normalGroupCount.set(0);
        tempGroupCount.set(0);
        int countMonitorGroup = 0;
        for (PocGroup pocGroup : this.items) {

            // Cached temporary groups are counted with the temporary ones, so they fall in the
            // second section and never affect the monitor-all flag.
            if (pocGroup.isCacheTempGroup()) {
                tempGroupCount.incrementAndGet();
            }else if (pocGroup.isTempGroup()) {
                tempGroupCount.incrementAndGet();
            } else {
                normalGroupCount.incrementAndGet();
                if (pocGroup.isMonitorGroup()) {
                    countMonitorGroup++;
                }
            }
        }
        // monitorAll becomes true when every normal group is monitored and false when none is;
        // with a mix it keeps its previous value. With no normal groups both counts are 0, so the
        // first branch sets it to true.
        if (countMonitorGroup == normalGroupCount.get()) {
            monitorAll = true;
        } else if (countMonitorGroup == 0) {
            monitorAll = false;
        }
        // Sorting places non-temporary groups before temporary ones, which is what the index
        // offsets in getItem rely on; the given list itself is reordered.
        Collections.sort(this.items, new GroupComparator());
        notifyDataSetChanged();
    }

    public void setDefaultGroupId(long defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    public void setMonitorAll(boolean monitorAll) {
        this.monitorAll = monitorAll;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One header row is always present, plus a second only for temporary groups: 3 normal and
        // 2 temporary groups give 7 rows, while 3 normal groups alone give 4.
        return tempGroupCount.get() > 0 ? items.size() + 2 : items.size() + 1;
    }

    @Override
    public PocGroup getItem(int i) {
        PocGroup pocGroup = null;
        // Header rows return null. With 3 normal and 2 temporary groups, row 4 is the temporary
        // header and row 5 maps to index 5 - 2 = 3, the first temporary group.
        if (i == 0 || (i == (normalGroupCount.get() + 1) && tempGroupCount.get() > 0)) {
            return pocGroup;
        }
        if (i <= normalGroupCount.get()) {
            i = i - 1;
        } else {
            i = i - 2;
        }
        // An index outside the list also yields null instead of throwing.
        if (0 <= i && i < items.size()) {
            pocGroup = items.get(i);
        }
        return pocGroup;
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
        ViewType viewType = ViewType.TITLE;
        if (i == 0 || (i == (normalGroupCount.get() + 1) && tempGroupCount.get() > 0)) {
            viewType = ViewType.TITLE;
        } else {
            // Only group rows reach here, so getItem returns a group rather than null for any
            // position below getCount.
            PocGroup pocGroup = getItem(i);

            // Temporary groups are never treated as default or monitored; only state 2 changes
            // their type.
            if (pocGroup.isTempGroup()) {
                viewType = ViewType.TempGroup;
                if (pocGroup.getGroupState() == 2) {
                    viewType = ViewType.TempGroupAndInner;
                }
            } else if ((defaultGroupId != 0) && (pocGroup.dispGroup.getId().longValue() == defaultGroupId)) {
                viewType = ViewType.DefaultGroup;
                if (pocGroup.getGroupState() == 2) {
                    if (pocGroup.isMonitorGroup()) {
                        viewType = ViewType.MonitorAndDefaultAndInner;
                    } else {
                        viewType = ViewType.DefaultGroupAndInner;
                    }
                } else {
                    if (pocGroup.isMonitorGroup()) {
                        viewType = ViewType.MonitorGroupAndDefault;
                    } else {
                        viewType = ViewType.DefaultGroup;
                    }
                }
            } else {
                viewType = ViewType.NormalGroup;
                if (pocGroup.getGroupState() == 2) {
                    if (pocGroup.isMonitorGroup()) {
                        viewType = ViewType.MonitorGroupAndInner;
                    } else {
                        viewType = ViewType.NormalGroupAndInner;
                    }
                } else {
                    if (pocGroup.isMonitorGroup()) {
                        viewType = ViewType.MonitorGroup;
                    } else {
                        viewType = ViewType.NormalGroup;
                    }
                }
            }
        }
        // The ordinal is returned, so changing the order of ViewType constants changes these
        // numbers; ViewType.format maps them back.
        return viewType.ordinal();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_poc_group_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Row 0 is the normal header with the monitor-all toggle, and the row right after the last
        // normal group is the temporary header, present only when temporary groups exist.
        if (i == 0) {
            viewHolder.setupView(false, monitorAll, monitorAllGroup);
        } else if (i == (normalGroupCount.get() + 1) && tempGroupCount.get() > 0) {
            viewHolder.setupView(true, false, null);
        } else {
            // Only the very last row draws the closing divider instead of the item divider.
            viewHolder.setupView(getItem(i), i, getCount() - 1 == i);
        }
        return view;
    }

    public void setMonitorAllGroup(MonitorAllGroup monitorAllGroup) {
        this.monitorAllGroup = monitorAllGroup;
    }

    private class ViewHolder {

        RelativeLayout rlGroupInfo;
        ImageView ivMonitor;
        TextView tvLevel;
        TextView tvGroupName;
        ImageView ivSpeaking;
        TextView tvGroupType;
        TextView tvMonitorAll;
        View lineItem;
        View lineLast;

        ViewHolder(View view) {
            rlGroupInfo = view.findViewById(R.id.rl_group_info);
            ivMonitor = view.findViewById(R.id.iv_monitor);
            tvLevel = view.findViewById(R.id.tv_level);
            tvGroupName = view.findViewById(R.id.tv_group_name);
            ivSpeaking = view.findViewById(R.id.iv_speaking);
            tvGroupType = view.findViewById(R.id.tv_group_type);
            tvMonitorAll = view.findViewById(R.id.tv_monitor_all);
            lineItem = view.findViewById(R.id.line_item);
            lineLast = view.findViewById(R.id.line_last);
        }

        /**
         * Counts the group's members whose org member id is mapped to TRUE; a missing or empty
         * member list gives 0, and missing or false entries are not counted.
         */
        public int getAliveMemberCount(PocGroup pocGroup){
            new ArrayList<>();
            List<DispMember>  dispMemberList=   groupIdMapDispMembList.get(pocGroup.dispGroup.getId());
            if(null==dispMemberList|| dispMemberList.size()==0){
                Log.d(TAG,"dispMemberList.size()==0 groupIdMapDispMembList.size="+groupIdMapDispMembList.size());
                return 0;
            }
            int aliveMemberCount=0;
            for(DispMember dispMember:dispMemberList){
                    Boolean alive=   memberAliveMap.get(dispMember.getOrgMemId());
                    if(alive!=null&&alive==Boolean.TRUE){
                        aliveMemberCount++;
                    }
            }
            return aliveMemberCount;
        }

        public void setupView(PocGroup pocGroup, int i, boolean isLastItem) {
            rlGroupInfo.setVisibility(View.VISIBLE);
            tvGroupType.setVisibility(View.GONE);
            tvMonitorAll.setVisibility(View.GONE);

            StringBuilder stringBuilder = new StringBuilder();
            if (!pocGroup.isTempGroup()) {
                tvLevel.setVisibility(View.VISIBLE);
                tvLevel.setText(String.format(Locale.getDefault(),"LV %d", pocGroup.dispGroup.getGroupLevel()));

                // The online set is preferred. Only when it is empty is the alive count used: for
                // example, 4 listed members with 2 mapped to TRUE show "Name(2/max)".
                int size=pocGroup.getOnlineMembSet().size();

                if(size==0){
                    size=getAliveMemberCount(pocGroup);
                }
                stringBuilder.append(String.format(Locale.getDefault(),"%s(%d/%d)", pocGroup.dispGroup.getGroupName(), size,pocGroup.getMaxNumActive()));
            } else {
                // INVISIBLE rather than GONE keeps the level's space, so temporary group names
                // stay aligned with normal ones.
                tvLevel.setVisibility(View.INVISIBLE);
                tvLevel.setText("");
                stringBuilder.append(pocGroup.dispGroup.getGroupName());
            }

            if (pocGroup.isMonitorGroup()) {
                ivMonitor.setVisibility(View.VISIBLE);
            } else {
                ivMonitor.setVisibility(View.GONE);
            }
            tvGroupName.setText(stringBuilder.toString());
            ivSpeaking.setVisibility(View.GONE);
            // State 2 takes precedence over selection. hasSpeaker is one adapter-wide flag, so
            // every state 2 row shows the speaking icon when it is set.
            if(pocGroup.getGroupState() == 2) {
                tvGroupName.setTextColor(tvGroupName.getContext().getResources().getColor(R.color.poc_user_status_talk));
                if(hasSpeaker) {
                    ivSpeaking.setVisibility(View.VISIBLE);
                }
            } else if (!isInPocGroup && TextUtils.equals(pocGroup.dispGroup.getGroupNo(), selectedGroupTel)) {
                tvGroupName.setTextColor(tvGroupName.getContext().getResources().getColor(R.color.poc_user_status_on_group));
            } else {
                tvGroupName.setTextColor(tvGroupName.getContext().getResources().getColor(R.color.black));
            }

            if (isLastItem) {
                lineItem.setVisibility(View.GONE);
                lineLast.setVisibility(View.VISIBLE);
            } else {
                lineItem.setVisibility(View.VISIBLE);
                lineLast.setVisibility(View.GONE);
            }
        }

        /**
         * Header rows hide the group info. Only the normal header shows the monitor-all text,
         * whose label reflects the monitorAll value passed in.
         */
        public void setupView(boolean isTempType, final boolean monitorAll, final MonitorAllGroup monitorAllGroup) {
            rlGroupInfo.setVisibility(View.GONE);
            tvGroupType.setVisibility(View.VISIBLE);
            tvGroupType.setText(isTempType ? R.string.poc_group_list_type_temp : R.string.poc_group_list_type_normal);
            tvMonitorAll.setVisibility(isTempType ? View.GONE : View.VISIBLE);

            if (!isTempType) {
                tvMonitorAll.setText(monitorAll ? "取消监听" : "一键监听");
                // The listener asks for the opposite of the bound value but does not change
                // monitorAll here; the label only flips after the caller calls setMonitorAll or
                // setItems.
                tvMonitorAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (monitorAllGroup != null) {
                            monitorAllGroup.monitorAll(!monitorAll);
                        }
                    }
                });
            }
        }
    }

    public interface MonitorAllGroup {
        void monitorAll(boolean monitorAll);
    }

    /**
     * Normal groups are ordered by descending level and temporary groups follow. Temporary groups
     * compare equal, so the stable sort keeps their original order.
     */
    private class GroupComparator implements Comparator<PocGroup> {

        @Override
        public int compare(PocGroup pocGroup, PocGroup t1) {
            if (pocGroup.isTempGroup() && t1.isTempGroup()) {
                return 0;
            } else if (!pocGroup.isTempGroup() && !t1.isTempGroup()) {
                // Higher level comes first: comparing level 3 with level 5 returns 5 - 3 = 2, so
                // the level 3 group is placed after the level 5 one.
                return t1.dispGroup.getGroupLevel().intValue() - pocGroup.dispGroup.getGroupLevel().intValue();
            } else {
                return pocGroup.isTempGroup() ? 1 : -1;
            }
        }
    }

    public enum ViewType {
        TITLE,NormalGroup, NormalGroupAndInner, DefaultGroup, DefaultGroupAndInner, TempGroup, TempGroupAndInner,
        MonitorGroup, MonitorGroupAndInner, MonitorGroupAndDefault, MonitorAndDefaultAndInner;

        /**
         * Converts a value from getItemViewType back to its constant, returning null for anything
         * out of range.
         */
        public static ViewType format(int type) {
            if (type >= 0 && type < values().length) {
                return values()[type];
            } else {
                return null;
            }
        }
    }

    /**
     * The getters return the maps held by the adapter, not copies, so changes made through them
     * show up on the next bind.
     */
    public  HashMap<Long, Boolean> getMemberAliveMap() {
        return memberAliveMap;
    }

    public  void setMemberAliveMap( HashMap<Long, Boolean> memberAliveMap) {
        this.memberAliveMap = memberAliveMap;
    }

    public   HashMap<Long, List<DispMember>> getGroupIdMapDispMembList() {
        return groupIdMapDispMembList;
    }

    public  void setGroupIdMapDispMembList(HashMap<Long, List<DispMember>> groupIdMapDispMembList) {
        this.groupIdMapDispMembList = groupIdMapDispMembList;
    }
}
