/*
 * Shows a full-width action sheet from the bottom of the screen for one meeting member. The sheet
 * holds the member's name and actions to recall, hang up, toggle audience mode or toggle along,
 * each passed to a MemberControlListener. showPopupWindow runs initView to reattach handlers and
 * restore the default items and labels, stores the member, and then lets setView hide or relabel
 * items from the member's state before the sheet opens. Tapping any item, the cancel item or the
 * root view closes the sheet.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

public class MeetingMemberPopupWindow extends PopupWindow {

    private Context context;
    private View rootView;
    private MeetingMember member;
    /**
     * initView always hides the call-other item; the cancel item and the root view only dismiss
     * the sheet.
     */
    protected TextView nameTextView, recallTextView, callOtherTextView, moveOutTextView, audienceTextView, alongTextView, cancelTextView;
    private MemberControlListener memberControlListener;

    public MeetingMemberPopupWindow(Context context) {
        // The width matches the parent so the sheet spans the screen; the height wraps the
        // inflated content.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_meeting_member, null);
        setContentView(rootView);

        nameTextView = rootView.findViewById(R.id.tv_name);
        recallTextView = rootView.findViewById(R.id.tv_recall);
        callOtherTextView = rootView.findViewById(R.id.tv_call_other);
        moveOutTextView = rootView.findViewById(R.id.tv_move_out);
        audienceTextView = rootView.findViewById(R.id.tv_audience);
        alongTextView = rootView.findViewById(R.id.tv_along);
        cancelTextView = rootView.findViewById(R.id.tv_cancel);

        this.setAnimationStyle(R.style.PopupWindowAnimationFade_bottom);
        // A partly transparent dark background dims whatever lies behind the sheet.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setFocusable(true);
        setOutsideTouchable(true);
        initView();
    }

    private void initView() {
        // A tap on the root view outside any item closes the sheet without notifying the listener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null) {

                }
            }
        });
        recallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickRecall(member);
                }
            }
        });

        callOtherTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null) {

                }
            }
        });
        moveOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickLeave(member);
                }
            }
        });
        audienceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null&& memberControlListener != null) {
                    memberControlListener.onClickAudience(member);
                }
            }
        });
        alongTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null&& memberControlListener != null) {
                    memberControlListener.onClickAlong(member);
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null) {

                }
            }
        });

        // Defaults are restored on every show, including the plain audience and along labels,
        // because setView only hides items or switches labels to their cancel form and never
        // undoes that.
        recallTextView.setVisibility(View.VISIBLE);
        callOtherTextView.setVisibility(View.GONE);
        moveOutTextView.setVisibility(View.VISIBLE);
        audienceTextView.setVisibility(View.VISIBLE);
        alongTextView.setVisibility(View.VISIBLE);
        audienceTextView.setText(R.string.meeting_state_audience);
        alongTextView.setText(R.string.meeting_state_along);

    }

    /**
     * 显示绑定菜单列表
     *
     * @param member
     */
    public void showPopupWindow(View view, MeetingMember member) {
        //参会人员信息
        initView();
        // member must be non-null, since setView reads its name and state without a null check.
        this.member = member;
        setView();
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 根据状态显示
     */
    private void setView() {
        nameTextView.setText(member.getName());
        // Members who are not connected (gone, failed or ringing) lose the audience and along
        // items, and a ringing one also loses recall, leaving move-out and cancel. Connected
        // members lose recall instead, and the audience or along item reads as cancel when that
        // mode is already on.
        if (member.isLeave() || member.isCallstFail() || member.isCallstRing()) {
            audienceTextView.setVisibility(View.GONE);
            alongTextView.setVisibility(View.GONE);
            if (member.isCallstRing()) {
                recallTextView.setVisibility(View.GONE);
            }

        } else {
            recallTextView.setVisibility(View.GONE);
            if (member.isAudience())
                audienceTextView.setText(R.string.meeting_state_audience_cancel);
            if (member.isAlong())
                alongTextView.setText(R.string.meeting_state_along_cancel);

        }


    }


    /**
     * Replacing the listener affects later taps; with null, the items only dismiss the sheet.
     */
    public void setMemberControlListener(MemberControlListener memberControlListener) {
        this.memberControlListener = memberControlListener;
    }

    /**
     * 各种小地方的控制操作回调
     */
    public interface MemberControlListener {
        //重新呼叫
        void onClickRecall(MeetingMember member);

        //挂机
        void onClickLeave(MeetingMember member);

        //旁听
        void onClickAudience(MeetingMember member);

        //跟随我
        void onClickAlong(MeetingMember member);

    }

}
