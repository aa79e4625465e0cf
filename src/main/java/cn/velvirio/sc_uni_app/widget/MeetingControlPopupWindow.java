/*
 * Shows a small per-member control menu during a meeting, anchored to that member's view, and
 * passes each tapped item to a MemberControlListener along with the member it was opened for.
 * Every show first calls initView to reset labels, colours and visibility, then stores the member.
 * setView then reveals the items allowed by the member's call state and by the host, multi-video
 * and full-screen flags, which callers set beforehand through the setters. show measures the
 * filled-in content and opens the menu above, beside or below the anchor, while showInWhiteBroad
 * always drops it down under the anchor with the darker styling. deleteView detaches listeners and
 * drops view references, after which the window must not be shown again.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.DensityUtil;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

import velvirio.cn.sc_base.PhoneUtils;

/**
 * 升降窗   控制 （会议中  屏切换）
 */
public class MeetingControlPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "MeetingControlPopupWindow";
    private Context context;
    private View rootView;
    private MeetingMember member;
    /**
     * Item views are looked up once in the constructor; initView and setView only change their
     * text, colour and visibility afterwards.
     */
    protected TextView recallTextView,tvScreenMax,lookVideoTextView,followTextView,alongTextView,leaveTextView;
    protected View followLine,alongLine,leaveLine;
    protected LinearLayout controlLayout;
    /**
     * isHost starts true, so a caller that never calls setHost gets the host menu. Once
     * showInWhiteBroad has set isWhiteBroad, it stays true for every later show on this instance.
     */
    private boolean isHost=true,isWhiteBroad=false,isMultiVideo=false,isFullScreen=false;
    private MemberControlListener memberControlListener;
    public MeetingControlPopupWindow(Context context) {
        // Passing null as the content view lets the layout be inflated with the context first and
        // set just below; the window wraps its content in both directions.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_meeting_control, null);
        setContentView(rootView);

        recallTextView = rootView.findViewById(R.id.tv_recall);
        tvScreenMax = rootView.findViewById(R.id.tv_screen_max);
        lookVideoTextView = rootView.findViewById(R.id.tv_look_video);
        followLine = rootView.findViewById(R.id.line_follow);
        followTextView = rootView.findViewById(R.id.tv_follow);
        alongLine = rootView.findViewById(R.id.line_along);
        alongTextView = rootView.findViewById(R.id.tv_along);
        leaveLine = rootView.findViewById(R.id.line_leave);
        leaveTextView = rootView.findViewById(R.id.tv_leave);
        controlLayout = (LinearLayout)rootView. findViewById(R.id.control_ll);

        this.setAnimationStyle(R.style.PopupWindowAnimationFade_top_right);
        // An alpha byte of 0x00 makes the window background fully transparent, so only the
        // inflated layout's own drawables are visible.
        setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        // Being focusable and outside-touchable lets a tap outside the menu, or the back key,
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        initView();
    }

    /**
     * Runs from the constructor and again at the start of every show, so it must leave the menu
     * neutral. It restores the default labels that setView may have switched to their cancel
     * variants, and it clears member until the caller stores the new one.
     */
    private void initView() {

        recallTextView.setText(R.string.meeting_state_recall);
        lookVideoTextView.setText(R.string.meeting_state_look_video);
        followTextView.setText(R.string.meeting_state_follow);
        alongTextView.setText(R.string.meeting_state_along);



        // Every item handler dismisses first and only then notifies the listener. If member or
        // listener is null it does nothing more, so a tap with no member set, or after deleteView,
        // only closes the menu.
        recallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickRecall(member);
                }
            }
        });
        lookVideoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickLookVideo(member);
                }
            }
        });
        followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickFollow(member);
                }
            }
        });
        alongTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickAlong(member);
                }
            }
        });
        leaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickLeave(member);
                }
            }
        });
        tvScreenMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (member != null && memberControlListener != null) {
                    memberControlListener.onClickVideoFull(member);
                }
            }
        });
        // These views start hidden on every show; setView turns back on only those that apply
        // to the current member.
        recallTextView.setVisibility(View.GONE);
        lookVideoTextView.setVisibility(View.GONE);
        followLine.setVisibility(View.GONE);
        followTextView.setVisibility(View.GONE);
        alongLine.setVisibility(View.GONE);
        alongTextView.setVisibility(View.GONE);
        leaveLine.setVisibility(View.GONE);
        leaveTextView.setVisibility(View.GONE);
        tvScreenMax.setVisibility(View.GONE);


        // Cleared so the previous show's member cannot be used; show and showInWhiteBroad assign
        // the new member right after this call.
        member = null;
        // White-board mode swaps in the dark frame, grey divider lines and white text; otherwise
        // only the text colour is set to grey.
        if(isWhiteBroad){
            controlLayout.setBackgroundResource(R.drawable.kuang_b);
            followLine.setBackgroundColor(0xFF5B5B5B);
            alongLine.setBackgroundColor(0xFF5B5B5B);
            recallTextView.setTextColor(0xFFFFFFFF);
            lookVideoTextView.setTextColor(0xFFFFFFFF);
            followTextView.setTextColor(0xFFFFFFFF);
            alongTextView.setTextColor(0xFFFFFFFF);
        }else{

            recallTextView.setTextColor(0xFF666666);
            lookVideoTextView.setTextColor(0xFF666666);
            followTextView.setTextColor(0xFF666666);
            alongTextView.setTextColor(0xFF666666);
        }

    }

    @Override
    public void onClick(View v) {

    }

    public void setMemberControlListener(MemberControlListener memberControlListener) {
        this.memberControlListener = memberControlListener;
    }

    /**
     * 测试多台视频
     * 通用
     * 主持人   被呼叫  接通    非画面中  隐藏全屏  （非多台视频 隐藏）显示退出全屏/全屏显示 （单台无全屏选项）
     * 隐藏 全屏，显示文字不一样（有隐藏的）
     *
     */
    private void setView() {
        // The decision order is: no member does nothing; a ringing member adds nothing; a failed
        // or departed member gets only recall and hang-up. Otherwise the host sees items matching
        // the member's follow, along or video state, and a non-host sees only the video item.
        if (member == null) {
            Log.d(TAG, "setView MultiTest member == null 000 return");
            return;
        }

        // Returning here leaves the items hidden by initView still hidden while the call is
        // ringing.
        if(member.isCallstRing()){
            //在振铃
            Log.d(TAG, "setView MultiTest 111 ==>" + member.toString());
            return;
        }else if(member.isCallstFail() ||  member.isLeave()){
            //挂机   或呼叫失败
            recallTextView.setVisibility(View.VISIBLE);
            leaveLine.setVisibility(View.VISIBLE);
            leaveTextView.setVisibility(View.VISIBLE);
            // In multi-video mode the full-screen item is hidden for a member who is not
            // connected.
            if(isMultiVideo()) tvScreenMax.setVisibility(View.GONE);
            Log.d(TAG, "setView MultiTest 222 return  ==>" + member.toString());
            return;
        }

        //显示全屏控制
        if(isFullScreen()) tvScreenMax.setText("退出全屏");
        else tvScreenMax.setText("全屏显示");

        // Only one host branch runs, checked in the order follow, along, look video. A following
        // member shows just cancel-follow plus hang-up, while an idle member gets look video,
        // follow, along and hang-up together.
        if (isHost) {
            if (member.isFollow()) {
                followTextView.setVisibility(View.VISIBLE);
                leaveLine.setVisibility(View.VISIBLE);
                leaveTextView.setVisibility(View.VISIBLE);
                // The follow item now offers cancelling follow; initView restores the plain label
                // on the next show.
                followTextView.setText(R.string.meeting_state_follow_cancel);
                if(isMultiVideo())tvScreenMax.setVisibility(View.VISIBLE);
                Log.d(TAG, "setView MultiTest 333 return  ==>" + member.toString() );
            } else if (member.isAlong()) {
                alongTextView.setVisibility(View.VISIBLE);
                leaveLine.setVisibility(View.VISIBLE);
                leaveTextView.setVisibility(View.VISIBLE);
                alongTextView.setText(R.string.meeting_state_along_cancel);
                Log.d(TAG, "setView MultiTest 444 return  ==>" + member.toString());
            } else if (member.isLookVideo()) {
                lookVideoTextView.setVisibility(View.VISIBLE);
                followLine.setVisibility(View.VISIBLE);
                followTextView.setVisibility(View.VISIBLE);
                alongLine.setVisibility(View.VISIBLE);
                alongTextView.setVisibility(View.VISIBLE);
                leaveLine.setVisibility(View.VISIBLE);
                leaveTextView.setVisibility(View.VISIBLE);
                lookVideoTextView.setText(R.string.meeting_state_look_video_cancel);
                Log.d(TAG, "setView MultiTest 555 return  ==>" + member.toString());
            } else {
                lookVideoTextView.setVisibility(View.VISIBLE);
                followLine.setVisibility(View.VISIBLE);
                followTextView.setVisibility(View.VISIBLE);
                alongLine.setVisibility(View.VISIBLE);
                alongTextView.setVisibility(View.VISIBLE);
                leaveLine.setVisibility(View.VISIBLE);
                leaveTextView.setVisibility(View.VISIBLE);
                // The full-screen item is offered only in multi-video mode; with a single video
                // there is no full-screen choice.
                if(isMultiVideo())tvScreenMax.setVisibility(View.VISIBLE);
                Log.d(TAG, "setView MultiTest 666 return  ==>" + member.toString() );
            }
        } else {
            // A non-host may only toggle viewing this member's video, plus full screen in
            // multi-video mode.
            lookVideoTextView.setVisibility(View.VISIBLE);
            if (member.isLookVideo()) {
                lookVideoTextView.setText(R.string.meeting_state_look_video_cancel);
            }
            if(isMultiVideo())tvScreenMax.setVisibility(View.VISIBLE);
        }



    }

    /**
     * 计算升降窗例表的位置
     *
     * @param view
     * @param computePopup 升降窗列表
     * @param position     位置
     * @return true:表示上拉，默认为false
     */
    private boolean calculatePopupWindowPos(View view, View computePopup, int[] position) {

        // Writes the x and y for showAtLocation into position and returns true only when the menu
        // is placed above the anchor. Example: with screen height 2000, anchor top 1800, anchor
        // height 100 and menu height 400, the space below is 100. That is less than 400, and 1800
        // exceeds 400, so y is 1800 - 400 = 1400 and the result is true.
        final int[] positionView = new int[2];
        final int offset = DensityUtil.dip2px(context, 50);
        view.getLocationOnScreen(positionView);
        int viewGroupHeight[] = new int[2];
        viewGroupHeight[0] = view.getHeight();
        viewGroupHeight[1] = PhoneUtils.getScreenHeight(context);
        PhoneUtils.getScreenWidth(context);

        View contentView = computePopup;
        // Measuring with a zero spec, which is UNSPECIFIED, yields the content's natural size.
        // This relies on setView having already set visibility, so the height matches the items
        // actually shown.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        boolean result = true;
        // Space below is counted from the anchor's bottom edge to the screen height reported by
        // PhoneUtils.
        boolean popupFitsBelow = viewGroupHeight[1] - positionView[1] - viewGroupHeight[0] >= popupHeight;
        if (!popupFitsBelow && positionView[1] > popupHeight ) {
            position[0] = calculateLeftPos(popupWidth, offset, positionView[0]);
            position[1] = positionView[1] - popupHeight;
        }
        else if (!popupFitsBelow) {
            result = false;
            position[0] = calculateLeftPos(popupWidth, offset, positionView[0]);
            if(positionView[1] + viewGroupHeight[0]/2 > popupHeight/2 + 50){
                position[1] = positionView[1] + viewGroupHeight[0]/2-  popupHeight/2;
            }else{
                position[1]  = 50;
            }

        } else {
            // The menu fits below, so its top is placed at the anchor's bottom edge.
            result = false;
            position[0] = calculateLeftPos(popupWidth, offset, positionView[0]);
            position[1] = positionView[1] + viewGroupHeight[0];
        }

        return result;

    }

    /**
     * Sets the white-board flag before initView so the dark colours apply, then drops down under
     * the anchor without the above/below calculation.
     */
    public void showInWhiteBroad(View view, MeetingMember member) {
        isWhiteBroad = true;
        initView();
        this.member = member;
        setView();
        showAsDropDown(view);
    }

    /**
     * 显示  自动全局判断控制
     *
     * @param view
     * @param member
     */
    public void show(View view, MeetingMember member) {
        // Order matters: initView resets, the member is stored, setView picks the items, and only
        // then is the root measured for placement.
        initView();
        this.member = member;
        setView();
        int[] position = new int[2];
        boolean isPopUpwindow = calculatePopupWindowPos(view, rootView, position);
        // A menu opening upward uses the bottom-anchored fade, otherwise the top-anchored one. The
        // style is set before showAtLocation so it applies to this show.
        if (isPopUpwindow) {
            //上拉
            setAnimationStyle(R.style.PopupWindowAnimationFade_bottom_right);
        } else {
            setAnimationStyle(R.style.PopupWindowAnimationFade_top_right);
        }

        // START|TOP makes position an offset from the top-left corner of the anchor's window.
        showAtLocation(view, Gravity.START | Gravity.TOP, position[0], position[1]);
    }

    /**
     * Lines the menu's right edge up with the anchor's left edge by subtracting the menu width
     * from the anchor x, clamped at 0. For example, anchor x 300 and width 400 give -100, which is
     * returned as 0.
     */
    private int calculateLeftPos(int width, int margin, int x) {
        int pos = x - width;
        return pos < 0 ? 0 : pos;
    }


    /**
     * 各种小地方的控制操作回调
     */
    public interface MemberControlListener {
        //重新呼叫
        void onClickRecall(MeetingMember member);

        //查看视频
        void onClickLookVideo(MeetingMember member);

        //强制跟随
        void onClickFollow(MeetingMember member);

        //跟随我
        void onClickAlong(MeetingMember member);

        //挂机
        void onClickLeave(MeetingMember member);

        //全屏
        void onClickVideoFull(MeetingMember member);

    }

    /**
     * Releases the context, root view, listener and item views, and clears their click handlers.
     * Afterwards the item fields are null, so show or showInWhiteBroad must not be called again on
     * this instance.
     */
    public void deleteView() {
        rootView = null;
        this.context = null;
        setMemberControlListener(null);
        removeView(recallTextView);
        recallTextView = null;
        removeView(lookVideoTextView);
        lookVideoTextView = null;
        removeView(followLine);
        followLine = null;
        removeView(followTextView);
        followTextView = null;
        removeView(alongLine);
        alongLine = null;
        removeView(alongTextView);
        alongTextView = null;
        removeView(controlLayout);
        controlLayout = null;

    }

    /**
     * Only detaches the click handler; the view stays in its layout.
     */
    private void removeView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * Callers set the multi-video, full-screen and host flags before show; setView reads them when
     * building the menu.
     */
    public boolean isMultiVideo() {
        return isMultiVideo;
    }

    public void setMultiVideo(boolean multiVideo) {
        isMultiVideo = multiVideo;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }
}
