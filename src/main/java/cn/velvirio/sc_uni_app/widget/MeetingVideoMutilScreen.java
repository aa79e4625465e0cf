/*
 * Renders one participant tile of a multi-party video meeting: it inflates its layout, caches the
 * child views, and fills in the name, host badge, mute or speak icon and speaking marker from a
 * MeetingMember, or shows a blank mask when the tile is empty. Touches on the video area and on
 * the mask go through one GestureDetector. A single tap becomes onClickScreen and a horizontal
 * fling becomes onChangePages, but page changes are reported only while tvReturn is hidden. Clicks
 * on ibMore and tvReturn go through onViewClicked to the listener, together with the current
 * member. Call setSpeakingTel before setMeetingMember, because the speaking marker is evaluated
 * only inside setMeetingMember.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.velvirio.sc_uni_app.vo.meeting.MeetingMember;

/**
 * 多方通话
 */
public class MeetingVideoMutilScreen extends LinearLayout {

    private static final String TAG = MeetingVideoMutilScreen.class.getName();
    private Context mContext;
    private OnScreenClickListener onScreenClickListener;
    TextureView ttvVideo;
    TextView tvCover;
    FrameLayout flCover;
    ImageButton ibMore;
    TextView tvHost;
    ImageButton ivSpeak;
    TextView tvName;
    TextView tvSpeaking;
    View viewSpeaking;
    ConstraintLayout clTtv;
    FrameLayout flMask;
    TextView tvReturn;


    private MeetingMember meetingMember;

    private GestureDetector gestureDetector;
    /**
     * Phone number of the member who is currently speaking, compared with the member's tel in
     * setMeetingMember; it starts empty, so no tile is marked until it is set.
     */
    private String speakingTel = "";


    public MeetingVideoMutilScreen(Context context) {
        this(context, null);
    }

    public MeetingVideoMutilScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingVideoMutilScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Passing true as the third argument attaches the inflated layout as a child of this
        // LinearLayout, so bindView can look up views from the returned root.
        View view = LayoutInflater.from(context).inflate(R.layout.meeting_video_multi_screen, this, true);

        bindView(view);

        //手势监听器
        if (gestureDetector == null) {
            // gestureDetector is always null at this point in the constructor, so one detector is
            // built per view; it reads onScreenClickListener when each event arrives, so a
            // listener set later still receives events.
            gestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
                // onDown must return true: the touch listeners below return the detector's result,
                // and returning false on ACTION_DOWN would stop the rest of the gesture from
                // reaching them, so taps and flings would never fire.
                @Override
                public boolean onDown(MotionEvent e) {
                    // 继续监听手势
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Every completed single tap is reported, whether or not the tile has a
                    // member.
                    if (onScreenClickListener != null) {
                        onScreenClickListener.onClickScreen();
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only the x of the down and up events decides the direction; vertical
                    // distance is not checked. Ending to the left of the start asks for the next
                    // page (true), and equal or to the right asks for the previous page (false).
                    // For example, a fling from x=400 to x=120 calls onChangePages(true).
                    if (e1.getX() > e2.getX()) {
                        //左滑

                        if (onScreenClickListener != null && tvReturn.getVisibility() == GONE) {
                            onScreenClickListener.onChangePages(true);
                        }
                    } else {
                        //右滑
                        if (onScreenClickListener != null && tvReturn.getVisibility() == GONE) {
                            onScreenClickListener.onChangePages(false);
                        }
                    }

                    return false;
                }
            });
        }
        // The video container and the empty-tile mask feed the same detector, so taps and page
        // swipes work whether or not a member is shown.
        clTtv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        flMask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Looks up every child by id in the inflated layout; it must run before any setter, since they
     * all use these fields without null checks.
     */
    private void bindView(View view) {
        ttvVideo = view.findViewById(R.id.ttv_video);
        tvCover = view.findViewById(R.id.tv_cover);
        flCover = view.findViewById(R.id.fl_cover);
        ibMore = view.findViewById(R.id.ib_more);
        tvHost = view.findViewById(R.id.tv_host);
        ivSpeak = view.findViewById(R.id.iv_speak);
        tvName = view.findViewById(R.id.tv_name);
        tvSpeaking = view.findViewById(R.id.tv_speaking);
        viewSpeaking = view.findViewById(R.id.view_speaking);
        clTtv = view.findViewById(R.id.cl_ttv);
        flMask = view.findViewById(R.id.fl_mask);
        tvReturn = view.findViewById(R.id.tv_return);

        // Both buttons share onViewClicked, which tells them apart by view id.
        ibMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        });;
        tvReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        });
    }

    public void setSpeakingTel(String speakingTel) {
        this.speakingTel = speakingTel;
    }

    public void setOnScreenClickListener(OnScreenClickListener onScreenClickListener) {
        this.onScreenClickListener = onScreenClickListener;
    }

    public MeetingMember getMeetingMember() {
        return meetingMember;
    }

    /**
     * A non-null member hides the mask and refreshes every overlay element from that member, so
     * calling this again with a changed member updates the tile. Null turns the tile into an empty
     * slot with the mask shown and the host badge, name and speak icon hidden.
     */
    public void setMeetingMember(MeetingMember meetingMember) {
        this.meetingMember = meetingMember;
        if (meetingMember != null) {
            //视窗有人覆盖
            flMask.setVisibility(View.GONE);
            //显示头像缩写
            tvCover.setText(meetingMember.getShortName());
            //显示标记按钮
            ibMore.setVisibility(VISIBLE);
            //显示主持人图标
            if (meetingMember.isHost()) {
                tvHost.setVisibility(View.VISIBLE);
            } else {
                tvHost.setVisibility(View.GONE);
            }
            //显示音量图标
            ivSpeak.setVisibility(View.VISIBLE);
            // Members flagged as audience get the mute icon; everyone else gets the speak icon.
            ivSpeak.setImageResource(meetingMember.isAudience() ? R.drawable.multi_small_mute : R.drawable.multi_small_speak);
            //显示名字
            tvName.setText(meetingMember.getName());
            //显示自己
            if (TextUtils.equals(meetingMember.getTel(), DataModel.getSipTel())) {
                tvName.setText(String.format("%s(我)", meetingMember.getName()));
            }
            tvName.setVisibility(View.VISIBLE);

            // The speaking marker is shown only when the stored speakingTel equals this member's
            // tel; TextUtils.equals also counts two nulls as equal.
            if (TextUtils.equals(speakingTel, meetingMember.getTel())) {
                setSpeakingVisible(true);
            } else {
                setSpeakingVisible(false);
            }

        } else {
            //视窗无人显示反白
            tvHost.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
            ivSpeak.setVisibility(View.GONE);
            flMask.setVisibility(View.VISIBLE);

        }
    }

    /**
     * setMeetingMember never changes flCover's visibility, so callers control it separately
     * through this method.
     */
    public void setFlCoverVisible(boolean visible) {
        if (visible) {
            flCover.setVisibility(VISIBLE);
        } else {
            flCover.setVisibility(GONE);
        }
    }

    /**
     * Also called from setMeetingMember; calling it directly lets a caller move the speaking
     * marker without binding the member again.
     */
    public void setSpeakingVisible(boolean visible) {
        if (visible) {
            viewSpeaking.setVisibility(VISIBLE);
        } else {
            viewSpeaking.setVisibility(GONE);
        }
    }

    /**
     * tvReturn's visibility also acts as a mode flag: while it is VISIBLE the fling handler
     * reports no page changes, and clicking it calls onClickVideoFull.
     */
    public void setTvReturnVisible(boolean visible) {
        if (visible) {
            tvReturn.setVisibility(VISIBLE);
        } else {
            tvReturn.setVisibility(GONE);
        }
    }

    /**
     * Exposes the TextureView so callers can attach a video surface to it; nothing in this class
     * renders into it.
     */
    public TextureView getTtvVideo() {
        return ttvVideo;
    }


    /**
     * Implemented by the host: taps, the tvReturn click, the ibMore click with the clicked view,
     * and flings each map to one callback.
     */
    public interface OnScreenClickListener {
        void onClickScreen();

        void onClickVideoFull(MeetingMember meetingMember);

        void onClickScreemMore(View view, MeetingMember meetingMember);

        /**
         * 切换页面
         *
         * @param next 下一页
         */
        void onChangePages(boolean next);
    }

    /**
     * Both branches need a listener and a bound member, so clicks on an empty tile are dropped
     * without a callback.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ib_more && onScreenClickListener != null && meetingMember != null) {
            onScreenClickListener.onClickScreemMore(view, meetingMember);
        }
        if (view.getId() == R.id.tv_return && onScreenClickListener != null && meetingMember != null) {
            onScreenClickListener.onClickVideoFull(meetingMember);
        }
    }
}
