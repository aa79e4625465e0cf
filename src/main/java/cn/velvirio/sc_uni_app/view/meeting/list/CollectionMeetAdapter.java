/*
 * Backs a reorderable list of saved meetings whose rows show a call-type icon, the title with the
 * member count, and a member line. Edit mode adds a delete checkbox and a drag handle to each row.
 * Callers keep the list in step with touch gestures through moveItem and swipeItem, and
 * batch-delete through the checked flags on each CollectionMeet, which choseAll and removeChecked
 * drive. Row taps go to the one registered OnCollectionClickListener as an adapter position.
 */
package cn.velvirio.sc_uni_app.view.meeting.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeetMember;
import cn.velvirio.sc_uni_app.widget.DefaultItemTouchHelpCallback;
import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionMeetAdapter extends RecyclerView.Adapter<CollectionMeetAdapter.ViewHolder> {

    /**
     * Never null after construction, because setData swaps a null for an empty list. getList hands
     * this same list out, so outside changes need a notify call.
     */
    private List<CollectionMeet> items;

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * 是否可编辑
     */
    private boolean isEdit=false;

    /**
     * setData runs here, so items is non-null before any other method can be called.
     */
    public CollectionMeetAdapter(Context context,List<CollectionMeet> items){
        inflater=LayoutInflater.from(context);
        mContext=context;
        setData(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_collection_meet,parent,false));
    }

    public void setData(List<CollectionMeet> items){
        this.items=items;
        if (this.items==null){
            this.items=new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit){
        this.isEdit=edit;
        notifyDataSetChanged();
    }

    public void setOnCollectionClickListener(OnCollectionClickListener onCollectionClickListener){
        this.onCollectionClickListener=onCollectionClickListener;
    }

    /**
     * Swaps only the two given slots, which matches a drag that steps one row at a time; a longer
     * jump would swap the end rows instead of shifting the ones between. Out-of-range indexes
     * return false and change nothing.
     */
    public boolean moveItem(int old,int end){
        if (old<0||old>=items.size()||end<0||end>=items.size()){
            return false;
        }
        Collections.swap(items,old,end);
        notifyItemMoved(old,end);
        return true;
    }

    /**
     * Drops the row at pos with an animated removal; an index outside the list is ignored.
     */
    public void swipeItem(int pos){
        if (pos<0||pos>=items.size()){
            return;
        }
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    public void updateItem(int pos,CollectionMeet item){
        if (pos<0||pos>=items.size()){
            return;
        }
        items.set(pos,item);
        notifyDataSetChanged();
    }

    /**
     * Matches by identity first and then by id, so a fresh copy with the same id replaces the old
     * entry; only the first match changes. An entry with a null id would throw here.
     */
    public void updateItem(CollectionMeet oldItem,CollectionMeet newItem){
        int index=0;
        for (CollectionMeet item:items){
            if (item==oldItem||item.getId().equals(oldItem.getId())){
                updateItem(index,newItem);
                break;
            }
            index++;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for a stale or out-of-range position.
     */
    public CollectionMeet getItem(int pos){
        if (pos<0||pos>=items.size()){
            return null;
        }
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CollectionMeet item=getItem(position);
        String memberName=getMembersName(item);
        // Video meetings get the video icon; every other media type gets the phone icon.
        holder.tvType.setImageResource(item.getMediaType()== SipCallMediaType.Video? R.drawable.icon_list_shipin:R.drawable.icon_list_dianhua);
        holder.tvMeetName.setText(mContext.getString(R.string.collect_meet_title,item.getMeetName(),item.getMeetMembers().size()));
        holder.tvMember.setText(memberName);
        holder.cbIsDelete.setVisibility(isEdit?View.VISIBLE:View.GONE);
        holder.ivDrag.setVisibility(isEdit?View.VISIBLE:View.GONE);
        // Clears any drag highlight left on a recycled holder.
        holder.normal();
        if (isEdit){
            // Checked state lives on the CollectionMeet, not on the view, so it survives recycling
            // and choseAll.
            holder.cbIsDelete.setChecked(item.getIsChecked());
            holder.cbIsDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the position when the box changes, not when the row was bound, so
                    // moved rows update the right meeting.
                    CollectionMeet meet=getItem(holder.getAdapterPosition());
                    if (meet!=null){
                        meet.setChecked(isChecked);
                    }
                }
            });
        }else {
            holder.cbIsDelete.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCollectionClickListener!=null){
                    // The position may be NO_POSITION if the row is being removed, so listeners
                    // should range-check it.
                    onCollectionClickListener.onClickItem(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Also receives the touch helper's highlight calls, which swap the row background while it is
     * dragged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements DefaultItemTouchHelpCallback.IItemHighLight{

        TextView tvMeetName;
        ImageView tvType;
        TextView tvMember;

        CheckBox cbIsDelete;
        ImageView ivDrag;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMeetName=itemView.findViewById(R.id.tv_meet_name);
            tvType=itemView.findViewById(R.id.iv_type);
            tvMember=itemView.findViewById(R.id.tv_member);
            cbIsDelete=itemView.findViewById(R.id.cb_collect);
            ivDrag=itemView.findViewById(R.id.iv_drag);
        }

        @Override
        public void normal() {
            itemView.setBackgroundResource(R.color.white);
        }

        @Override
        public void highLight() {
            itemView.setBackgroundResource(R.drawable.bg_item_drag);
        }
    }

    /**
     * Joins member names with "、" and puts the host last. Members A (host), B, C give "B、C、A". If
     * the host is last, as in B then A (host), B already ends in "、", so A is added straight on:
     * "B、A". If the host is the only member, the name is "A" with no separator.
     */
    private String getMembersName(CollectionMeet item){
        List<CollectionMeetMember> members=item.getMeetMembers();
        StringBuilder membersName1=new StringBuilder();
        if (members!=null){
            int i = 0;
            int size=members.size();
            CollectionMeetMember host=null;
            for (CollectionMeetMember meetingMember:members){
                if (!item.getHostTel().equals(meetingMember.getTel())){
                    membersName1.append(meetingMember.getName());
                    if (i!=size-1){
                        membersName1.append("、");
                    }
                }else {
                    host=meetingMember;
                }
                i++;
            }
            if (host!=null){
                // Adds a separator only if other names exist and the last one did not already get
                // one.
                if (!TextUtils.isEmpty(membersName1.toString().trim())&&membersName1.charAt(membersName1.length()-1)!='、'){
                    membersName1.append("、");
                }
                membersName1.append(host.getName());
            }
        }
        return membersName1.toString().trim();
    }

    /**
     * 移除选中的会议并返回它们，未选中任何会议时返回 null
     */
    public List<CollectionMeet> removeChecked() {
        List<CollectionMeet> meets=new ArrayList<>();
        for (CollectionMeet item:items){
            if (item.isChecked()){
                meets.add(item);
            }
        }
        if (meets.size()==0){
            ToastUtil.showToast(mContext,"未选择要删除的会议");
            return null;
        }
        items.removeAll(meets);
        notifyDataSetChanged();
        return meets;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<CollectionMeet> getList() {
        return items;
    }

    /**
     * Sets every checked flag and redraws, so bound checkboxes pick up the new state.
     */
    public void choseAll(boolean flag) {
        if (items.size()==0){
            return;
        }
        for (CollectionMeet item:items){
            item.setChecked(flag);
        }
        notifyDataSetChanged();
    }

    private OnCollectionClickListener onCollectionClickListener;

    public interface OnCollectionClickListener{
        void onClickItem(int pos);
    }
}
