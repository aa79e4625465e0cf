/*
 * Fills a grid of circles for a running meeting. Slot 0 is an add icon, slot 1 is the host, and
 * the members follow from slot 2. The circle label shows a member's state or the last two
 * characters of the name. The host comes from the constructor and is never replaced, while
 * setItems replaces the member list as a whole.
 */
package cn.velvirio.sc_uni_app.view.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;
import cn.velvirio.sc_uni_app.widget.CircleGridItem;
import cn.jaldevel.sc_sip.meeting.SipMeetingMessageState;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setItems copies into it instead of keeping the caller's list.
     */
    private List<MeetingMember> items = new ArrayList<>();

    private Context context;

    /**
     * Compared with the host's tel to label the host circle "我" when the host is the current user.
     */
    private String userTel;
    private MeetingMember host;

    public MeetingMemberAdapter(Context context,String userTel,MeetingMember host){
        this.context = context;
        this.userTel=userTel;
        this.host=host;
    }

    public void setItems(List<MeetingMember> items){
        // A null list leaves the current members in place rather than clearing them.
        if (items == null){
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two extra slots: the add icon and the host.
        return items.size() + 2;
    }

    @Override
    public MeetingMember getItem(int i) {
        // Slot 0, the add icon, has no member and returns null.
        if (i<=0||i>=getCount()){
            return null;
        }
        if (i==1){
            return host;
        }
        return items.get(i-2);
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
        setupView(i, circleGridItem);

        return view;
    }

    private void setupView(int position, CircleGridItem circleGridItem){
        // Resets colours, background and the host badge first, because recycled views may still
        // show another slot's state.
        circleGridItem.setCircleBackgroundResource(R.drawable.bg_meeting_circle);
        circleGridItem.setNameColor(context.getResources().getColor(R.color.meeting_grid_item_short_name));
        circleGridItem.setShortNameColor(context.getResources().getColor(R.color.meeting_grid_item_short_name));
        circleGridItem.getNameTextView().setCompoundDrawables(null,null,null,null);

        circleGridItem.setColor(0xffffff);

        // The add slot clears the circle background and both labels so only the icon shows.
        if (position == 0){
            circleGridItem.setCircleBackgroundResource(0);
            circleGridItem.setCircleImageResource(R.drawable.icon_meeting_add_light);
            circleGridItem.setName("");
            circleGridItem.setShortName("");
        } else if(position == 1){
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_meeting_list_host);
            // Compound drawables need bounds; without them the host badge is not drawn.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            circleGridItem.getNameTextView().setCompoundDrawables(drawable,null,null,null);

            String name;
            name = host.getTel().equals(userTel)?"我":getShortName(host.getName());
            circleGridItem.setName(host.getName());
            circleGridItem.setShortName(name);

        } else {
            String name;

            // The local named tel holds the member's name, and it becomes the label under the
            // circle.
            MeetingMember item = getItem(position);
            String tel = item.getName();

            // States are checked in order: waiting or ringing, then left, then call failed, so a
            // ringing member who also left shows waiting. Each of these states dims the circle.
            if (item.getState() == SipMeetingMessageState.Waiting || item.isCallstRing()){
                name = context.getString(R.string.meeting_state_waiting);
                circleGridItem.setNameColor(context.getResources().getColor(R.color.meeting_grid_item_short_name_light));
                circleGridItem.setCircleBackgroundResource(R.drawable.bg_meeting_circle_dark);
            } else if (item.isLeave()){
                name = context.getString(R.string.meeting_state_leave);
                circleGridItem.setNameColor(context.getResources().getColor(R.color.meeting_grid_item_short_name_light));
                circleGridItem.setCircleBackgroundResource(R.drawable.bg_meeting_circle_dark);
            } else if(item.isCallstFail()){
                name = context.getString(R.string.meeting_state_call_fail);
                circleGridItem.setNameColor(context.getResources().getColor(R.color.meeting_grid_item_short_name_light));
                circleGridItem.setCircleBackgroundResource(R.drawable.bg_meeting_circle_dark);
            } else {
                name = getShortName(tel);
            }

            if (item.isAlong()){
                circleGridItem.setCircleImageResource(R.drawable.icon_meeting_grid_along);
                name = "";
            }

            // Checked after the along flag, so a member with both flags ends with the audience
            // image; either flag empties the short name.
            if(item.isAudience()) {
                circleGridItem.setCircleImageResource(R.drawable.icon_meeting_audience_on);
                name = "";
            }

            circleGridItem.setName(tel);
            circleGridItem.setShortName(name);
        }
    }

    /**
     * Keeps the last two characters, for example "ABCD" gives "CD"; names of two characters or
     * fewer come back unchanged.
     */
    private String getShortName(String StrName) {
        if (StrName.length() > 2){
            return StrName.substring(StrName.length()-2,StrName.length());
        } else {
            return StrName;
        }
    }
}
