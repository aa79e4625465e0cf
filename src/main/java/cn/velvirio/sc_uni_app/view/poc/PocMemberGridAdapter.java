/*
 * Binds a list of PocMember entries into a grid of CircleGridItem cells. Ordinary members show a
 * name, a two-character badge and colours set by their state; any non-normal entry becomes an add
 * tile that calls IAddMemberAction.addMember. When deleting is allowed, tapping a non-host member
 * opens a one-action PopupWindowBase. The popup's title, chosen from the member's state, decides
 * whether InviteCallback.kickOffPocMember or invitePocMember receives the member's phone number.
 * The items list is held by reference, a popup acts on the member its cell was bound to, and the
 * grid only shows list changes after notifyDataSetChanged.
 */
package cn.velvirio.sc_uni_app.view.poc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.meeting.IAddMemberAction;
import cn.velvirio.sc_uni_app.vo.PocMember;
import cn.velvirio.sc_uni_app.widget.CircleGridItem;
import cn.velvirio.sc_uni_app.widget.PopupWindowBase;

import java.util.ArrayList;

public class PocMemberGridAdapter extends BaseAdapter {
    public interface DeleteCallback {
        void onDelete();
        void stateChange(boolean isHideAdd);
    }

    /**
     * Receives a member's phone number after the user picks the popup's single action; when no
     * callback is set, the choice is dropped without effect.
     */
    public interface InviteCallback {
        void invitePocMember(final String memTel);

        void kickOffPocMember(final String memTel);
    }

    /**
     * canDelete decides whether non-host member cells get a click listener at all, while
     * showDelete only toggles each cell's delete marker.
     */
    private boolean canDelete = true;
    private boolean showDelete = false;
    private DeleteCallback deleteCallback;
    private Context mContext;
    ArrayList<PocMember> items;
    private IAddMemberAction addAction;
    private InviteCallback inviteCallback;

    public PocMemberGridAdapter(Context mContext, ArrayList<PocMember> items, IAddMemberAction addAction) {
        this.mContext = mContext;
        this.items = items;
        this.addAction = addAction;
    }

    public void setInviteCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must refresh
     * the grid itself; a cell or popup already shown keeps the member it was bound to.
     */
    public void updateItems(ArrayList<PocMember> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).dispMember.getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled view is assumed to be a CircleGridItem created here, since the cast below
        // does not check its type.
        if (view == null) {
            view = new CircleGridItem(mContext);
        }
        CircleGridItem circleGridItem = (CircleGridItem) view;
        // Clear everything setupView may set, because a recycled cell can still hold the previous
        // member's name, delete marker or click listener; the null listener keeps a host or
        // disallowed cell from reopening another member's popup.
        circleGridItem.setShortName("");
        circleGridItem.setName("");
        circleGridItem.setDeleteVisibility(View.GONE);
        circleGridItem.setOnClickListener(null);
        setupView(i, circleGridItem);
        return view;
    }

    private void setupView(final int position, final CircleGridItem circleGridItem) {
        final PocMember pocMember = items.get(position);
        String memberName = pocMember.dispMember.getMemName();

        if (pocMember.isNormalItem()) {
            circleGridItem.setName(memberName);
            if (pocMember.isHost()) {
                // The host's own cell shows the fixed badge "我" instead of the last characters of
                // its name.
                circleGridItem.setShortName("我");
            } else {
                // The badge is the name's last two characters; Math.max keeps a one-character name
                // whole, so "Li" stays "Li" and "Wang Fang" becomes "ng".
                circleGridItem.setShortName(memberName.substring(Math.max(0, memberName.length() - 2), memberName.length()));
            }
            circleGridItem.setDeleteVisibility(showDelete ? View.VISIBLE : View.GONE);
            // Host cells, and every cell while canDelete is false, get no listener, so tapping
            // them does nothing.
            if (canDelete && !pocMember.isHost()) {
                circleGridItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // State 2 or above offers "踢出", which the popup maps to kickOffPocMember;
                        // state 1 offers "重新邀请", which maps to invitePocMember; state 0 or below
                        // opens nothing.
                        if (pocMember.getState() >= 2) {
                            showPopupWindow(pocMember, "踢出", circleGridItem.getRootView());
                        } else if (pocMember.getState() == 1) {
                            showPopupWindow(pocMember, "重新邀请", circleGridItem.getRootView());
                        }
                    }
                });
            }
        } else {
            // Any entry that is not a normal item is the add tile, so its label comes from its own
            // dispMember name and its click only calls addMember.
            circleGridItem.setCircleImageResource(R.drawable.icon_meeting_add);
            circleGridItem.setName(pocMember.dispMember.getMemName());
            circleGridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addAction != null) {
                        addAction.addMember();
                    }
                }
            });
        }
        if(pocMember.isNormalItem()) {
            int bgColor;
            int memberShortNameColor = mContext.getResources().getColor(R.color.poc_member_short_name_color);
            int memberNameColor;

            // States 0 to 3 each pick a background and name colour; any other value falls back to
            // the state 0 colours, although a click on such a state of 4 or more still offers the
            // kick-out action.
            int state = pocMember.getState();
            switch(state) {
                case 0:
                    bgColor = mContext.getResources().getColor(R.color.offline_member_background_color);
                    memberNameColor = mContext.getResources().getColor(R.color.offline_member_name_color);
                    break;
                case 1:
                    bgColor = mContext.getResources().getColor(R.color.online_member_background_color);
                    memberNameColor = mContext.getResources().getColor(R.color.online_member_name_color);
                    break;
                case 2:
                    bgColor = mContext.getResources().getColor(R.color.inner_member_background_color);
                    memberNameColor = mContext.getResources().getColor(R.color.online_member_name_color);
                    break;
                case 3:
                    bgColor = mContext.getResources().getColor(R.color.speaking_member_background_color);
                    memberNameColor = mContext.getResources().getColor(R.color.online_member_name_color);
                    break;
                default:
                    bgColor = mContext.getResources().getColor(R.color.offline_member_background_color);
                    memberNameColor = mContext.getResources().getColor(R.color.offline_member_name_color);
                    break;
            }
            circleGridItem.setColor(bgColor);
            circleGridItem.setShortNameColor(memberShortNameColor);
            circleGridItem.setNameColor(memberNameColor);
        }
    }

    /**
     * Takes effect only on the next getView, since no refresh is requested here.
     */
    public void setCanDelete(boolean isCanDelete) {
        canDelete = isCanDelete;
    }

    /**
     * Unlike setCanDelete, this triggers a redraw so the delete markers appear or vanish at once.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    /**
     * The popup shows a single action titled by title; its click handler compares that text again
     * to decide which callback to run.
     */
    private void showPopupWindow(final PocMember pocMember, String title, View parent) {
        final PopupWindowBase basePopupWindow = new PopupWindowBase(mContext);
        basePopupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel view only closes the popup and sends nothing.
                if (view.getId() == R.id.cancel) {
                    basePopupWindow.dismiss();
                    return;
                }

                // The clicked entry's ViewHolder tag carries the title text, so the action is
                // chosen from the label shown, not from the member's current state.
                PopupWindowBase.ViewHolder viewHolder = (PopupWindowBase.ViewHolder) view.getTag();
                String title = viewHolder.titleTextView.getText().toString();
                if ("踢出".equals(title)) {
                    if (inviteCallback != null) {
                        inviteCallback.kickOffPocMember(pocMember.dispMember.getMemTel());
                    }
                } else {
                    if (inviteCallback != null) {
                        inviteCallback.invitePocMember(pocMember.dispMember.getMemTel());
                    }
                }
                basePopupWindow.dismiss();
            }
        });
        ArrayList<String> titles = new ArrayList<>();
        titles.add(title);
        basePopupWindow.showPopupWindow(parent, titles, null);
    }
}
