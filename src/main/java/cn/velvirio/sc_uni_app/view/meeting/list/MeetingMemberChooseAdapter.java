/*
 * Drives the member picker grid for setting up a meeting: the host in slot 0, chosen members after
 * it, and an optional add button last that calls IAddMemberAction. tels mirrors the host's number
 * plus every member's number, and insertItem uses it to reject duplicates. A long press turns on
 * delete mode and a badge tap removes a member, with DeleteCallback told of both. Tapping a
 * directory member opens a dialog to pick which of their numbers to use, and the pick is written
 * back into tels and the member.
 */
package cn.velvirio.sc_uni_app.view.meeting.list;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.meeting.IAddMemberAction;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.CircleGridItem;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import velvirio.cn.contact.manager.impl.ContactManager;
import velvirio.cn.contact.model.OrgMember;

public class MeetingMemberChooseAdapter extends BaseAdapter {

    private ArrayList<MeetingMember> items = new ArrayList<>();
    /**
     * Holds the host tel, when present, ahead of the member tels, so a member at grid slot p sits
     * at tels index p, or p-1 without a host tel; the delete handler relies on this.
     */
    private List<String> tels = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    /**
     * Turns on the delete badges for member cells; a long press sets it, and it goes back off once
     * the last member is removed.
     */
    private boolean showDelete = false;

    /**
     * 是否显示添加成员按钮
     */
    private boolean showAdd = true;
    /**
     * 是否允许长按删除成员
     */
    private boolean canDelete = true;

    public interface MemberItemListener{
        void onClickMember(int position);
    }

    public interface DeleteCallback{
        void onDelete();

        void stateChange(boolean showDelete);
    }

    private  DeleteCallback deleteCallback ;

    private MeetingMember host;
    private IAddMemberAction action;

    public MeetingMemberChooseAdapter(Context context,MeetingMember host,IAddMemberAction action){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.host=host;
        this.action=action;
        // Seeds tels with the host number so the host cannot also be added as a member.
        if (host!=null&& !TextUtils.isEmpty(host.getTel())){
            tels.add(host.getTel());
        }
    }

    /**
     * 无重复项添加成员数据
     * @param pos
     * @param item
     */
    public void insertItem(int pos,MeetingMember item){
        if (item==null){
            return;
        }
        // An out-of-range pos, including -1, appends at the end. A duplicate tel is dropped in
        // both branches. Nothing here calls notifyDataSetChanged, so callers must refresh the
        // grid.
        if (pos<0||pos>=items.size()){
            if (!tels.contains(item.getTel())){
                items.add(item);
                tels.add(item.getTel());
            }
        }else {
            if (!tels.contains(item.getTel())){
                items.add(pos,item);
                tels.add(pos+telOffset(),item.getTel());
            }
        }
    }

    /**
     * 添加成员
     * @param item
     */
    public void insertItem(MeetingMember item){
        insertItem(-1,item);
    }

    /**
     * Returns the live list, so changes made through it bypass the tel tracking.
     */
    public ArrayList<MeetingMember> getItems() {
        return items;
    }

    public void addItems(List<MeetingMember> items){
        if (items == null){
            return;
        }
        for (MeetingMember meetingMember:items){
            insertItem(meetingMember);
        }
    }

    /**
     * 清除
     */
    public void clearItems(){
        // Clears members but puts the host tel back, so the host stays blocked as a duplicate.
        items.clear();
        tels.clear();
        if (this.host!=null&&!TextUtils.isEmpty(host.getTel())){
            tels.add(host.getTel());
        }
    }

    public void setHost(MeetingMember item){
        // Swaps the host's number in tels so duplicate checks follow the new host.
        if (host!=null&&!TextUtils.isEmpty(host.getTel())){
            tels.remove(host.getTel());
        }
        this.host=item;
        if (this.host!=null&&!TextUtils.isEmpty(host.getTel())){
            tels.add(0,host.getTel());
        }
    }

    private int telOffset(){
        return host!=null&&!TextUtils.isEmpty(host.getTel())?1:0;
    }
    public MeetingMember getHost(){
        return host;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next refresh, since no notify is sent here.
     */
    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    public void setCanDelete(boolean isDelete){
        this.canDelete=isDelete;
    }

    @Override
    public int getCount() {
        // One extra slot for the host, and a second for the add button when showAdd is on.
        return showAdd ?items.size() + 2:items.size()+1;
    }

    @Override
    public MeetingMember getItem(int i) {
        // The add slot at items.size()+1 is out of range and returns null.
        if (i<0||i>items.size()){
            return null;
        }
        if (i==0){
            return host;
        }
        return items.get(i-1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = new CircleGridItem(context);
        }
        CircleGridItem circleGridItem = (CircleGridItem)view;
        // Clears labels, badge and long-press handling up front because recycled cells may carry
        // another slot's state.
        circleGridItem.setShortName("");
        circleGridItem.setName("");
        circleGridItem.setDeleteVisibility(View.GONE);
        circleGridItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        circleGridItem.setOnClickListener(null);
        setupView(i, circleGridItem);

        return view;
    }

    private void setupView(final int position, final CircleGridItem circleGridItem){
        // Slots from 0 to items.size() are the host and members; the slot after them is the add
        // button, drawn only when getCount includes it.
        if (position<=items.size()){
            MeetingMember item = getItem(position);

            circleGridItem.setNameColor(context.getResources().getColor(R.color.meeting_grid_item_name));

            String name = item.getName();
            circleGridItem.setName(name);

            circleGridItem.setColor(0xff8591ba);

            if (position==0){
                // The host cell is always labelled "我" and gets no delete badge, tap or long-press
                // handling.
                circleGridItem.setShortName("我");
            }else {
                if(name.length() > 2){
                    name = name.substring(name.length()-2,name.length());
                }
                circleGridItem.setShortName(name);
                circleGridItem.setDeleteVisibility(showDelete ? View.VISIBLE:View.GONE);
                circleGridItem.setOnDeleteClickListener(new CircleGridItem.OnDeleteClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The member sits one slot after the host, so its list index is
                        // position-1, while its tel sits after the host tel, if any, in tels.
                        items.remove(position -1);
                        tels.remove(position -1 + telOffset());
                        // Removing the last member leaves delete mode and tells the callback the
                        // new state.
                        if(items.size() == 0){
                            showDelete = false;
                            if(deleteCallback != null){
                                deleteCallback.stateChange(showDelete);
                            }
                        }
                        if(deleteCallback != null){
                            deleteCallback.onDelete();
                        }
                        notifyDataSetChanged();
                    }
                });
                circleGridItem.setOnClickListener(v->{
                    // Looks up the member when tapped, so the dialog works on the current entry.
                    MeetingMember groupMember=getItem(position);
                    showTelsDialog(groupMember);
                });
                if (canDelete){
                    circleGridItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showDelete = true;
                            // With no members, delete mode stays off even after a long press.
                            if(items.size() == 0){
                                showDelete = false;
                            }
                            if(deleteCallback != null){
                                deleteCallback.stateChange(showDelete);
                            }

                            notifyDataSetChanged();

                            return true;
                        }
                    });
                }
            }
        }else if (position==items.size()+1){
            circleGridItem.setCircleImageResource(R.drawable.icon_meeting_add);
            circleGridItem.setName(context.getString(R.string.meeting_add_member));
            circleGridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (action!=null){
                        action.addMember();
                    }
                }
            });
        }

    }



    private void showTelsDialog(MeetingMember groupMember){
        // Only directory members of type Public offer a choice of numbers: their office and mobile
        // numbers from ContactManager, skipping empty ones.
        if (groupMember.getMemberType()==SipMeetingMemberType.Public){
            OrgMember orgMember=ContactManager.getInstance(context).getOrgMemberById(groupMember.getId());
            if (orgMember==null){
                ToastUtil.showToast(context,"获取部门成员失败");
                return;
            }
            List<String> telList=new ArrayList<>();
            if (!TextUtils.isEmpty(orgMember.getMemTel())){
                telList.add(orgMember.getMemTel());
            }
            if (!TextUtils.isEmpty(orgMember.getMemMobile())){
                telList.add(orgMember.getMemMobile());
            }
            int size=telList.size();
            String []showTels=new String[size];
            telList.toArray(showTels);
            // 显示选中
            int choseIndex=0;
            // Preselects the last listed number already in tels, or the first one if none is.
            for (int m=0;m<size;m++){
                if (tels.contains(showTels[m])){
                    choseIndex=m;
                }
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            int checkedItem = choseIndex;
            builder.setTitle("请选择号码").setSingleChoiceItems(showTels, choseIndex
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int j) {
                            // Replaces the preselected number in tels with the picked one and
                            // stores it on the member, keeping the member's slot in tels.
                            int telIndex=tels.indexOf(groupMember.getTel());
                            if (telIndex>=0){
                                tels.set(telIndex,showTels[j]);
                            }else {
                                tels.remove(showTels[checkedItem]);
                                tels.add(showTels[j]);
                            }
                            groupMember.setTel(showTels[j]);
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }else if (!TextUtils.isEmpty(groupMember.getTel())){
            Toast.makeText(context,"当前号码为唯一号码",Toast.LENGTH_SHORT).show();
        }
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

}
