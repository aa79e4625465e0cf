/*
 * A panel for choosing people: a tab row on top, two lists side by side, and a bottom bar with a
 * count, a confirm button and a drag knob. mPeopleList holds every person. notifyDataSetChanged
 * picks out the selected ones by their isSelected flag and gives them to the left (delete-mode)
 * adapter, gives the full list to the right (add-mode) adapter, and updates both count texts. Both
 * adapters report taps to onChoose, which flips the flag and rebuilds. show and hide move the
 * panel by changing its FrameLayout bottom margin, so the view must sit in a FrameLayout. Both
 * also tell an optional OnVisibilityListener about the change.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang_core.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosePeopleView extends LinearLayout implements ChoosePeopleAdapter.OnChooseListenr {

    private ChoosePeopleAdapter mLeftAdapter;
    private ChoosePeopleAdapter mRightAdapter;
    private TextView mTvInfo;
    private ImageView mIvKnob;
    private TextView mTvConfirm;
    /**
     * replaceAll copies the caller's entries into this list, but the person objects themselves are
     * shared. Toggling isSelected here therefore changes the caller's objects too.
     */
    private List<NearbyMapActivity.NearbyPeople> mPeopleList = new ArrayList<NearbyMapActivity.NearbyPeople>();
    private OnVisibilityListener mListener;
    private ValueAnimator mHideAnimator;

    public ChoosePeopleView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Utils.getColor(R.color.nearby_white));
        // Being clickable keeps touches on empty parts of the panel from reaching views beneath
        // it.
        this.setClickable(true);

        LinearLayout llTitle = new LinearLayout(context);
        llTitle.setOrientation(LinearLayout.VERTICAL);
        {
            {
                LinearLayout llTab = new LinearLayout(context);
                llTab.setOrientation(LinearLayout.HORIZONTAL);
                llTitle.addView(llTab, new LinearLayout.LayoutParams(-1, Utils.dpToPx(50)));
                {
                    TextView tvChoose = new TextView(context);
                    tvChoose.setBackgroundColor(Utils.getColor(R.color.white_F3F3F3));
                    tvChoose.setGravity(Gravity.CENTER);
                    tvChoose.setText(Utils.getString(R.string.nearby_added));
                    tvChoose.setTextColor(Utils.getColor(R.color.blue_48ABE4));
                    tvChoose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    llTab.addView(tvChoose, new LinearLayout.LayoutParams(0, -1, 1));

                    TextView tvAll = new TextView(context);
                    tvAll.setBackgroundColor(Utils.getColor(R.color.nearby_white));
                    tvAll.setGravity(Gravity.CENTER);
                    tvAll.setText(Utils.getString(R.string.nearby_all_people));
                    tvAll.setTextColor(Utils.getColor(R.color.nearby_blank));
                    tvAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    llTab.addView(tvAll, new LinearLayout.LayoutParams(0, -1, 1));
                }

                ImageView ivLine = new ImageView(context);
                ivLine.setBackgroundResource(R.drawable.line_h);
                llTitle.addView(ivLine, new LinearLayout.LayoutParams(-1, -2));
            }
            this.addView(llTitle, new LinearLayout.LayoutParams(-1, -2));
        }

        LinearLayout llPeople = new LinearLayout(context);
        llPeople.setOrientation(LinearLayout.HORIZONTAL);
        {
            ListView lvLeft = new ListView(context);
            lvLeft.setBackgroundColor(Utils.getColor(R.color.white_F3F3F3));
            lvLeft.setDividerHeight(0);
            // The left list is in delete mode and only ever shows selected people. The right list
            // below is in add mode and shows everyone.
            mLeftAdapter = new ChoosePeopleAdapter(false).setOnChooseListenr(this);
            lvLeft.setAdapter(mLeftAdapter);
            llPeople.addView(lvLeft, new LinearLayout.LayoutParams(0, -1, 1f));

            ListView lvRight = new ListView(context);
            lvRight.setBackgroundColor(Utils.getColor(R.color.nearby_white));
            lvRight.setDividerHeight(0);
            mRightAdapter = new ChoosePeopleAdapter(true).setOnChooseListenr(this);
            lvRight.setAdapter(mRightAdapter);
            llPeople.addView(lvRight, new LinearLayout.LayoutParams(0, -1, 1f));
        }
        // Height 0 with weight 1 gives the two lists all the height left after the 50dp tab row
        // and the 50dp bottom bar.
        this.addView(llPeople, new LinearLayout.LayoutParams(-1, 0, 1f));

        RelativeLayout rlBottom = new RelativeLayout(context);
        rlBottom.setBackgroundColor(Utils.getColor(R.color.white_EEEEEE));
        {
            mTvInfo = new TextView(context);
            android.widget.RelativeLayout.LayoutParams layouParams1 = new RelativeLayout.LayoutParams(-2, -2);
            layouParams1.leftMargin = Utils.dpToPx(10);
            layouParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layouParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlBottom.addView(mTvInfo, layouParams1);

            mTvConfirm = new TextView(context);
            mTvConfirm.setGravity(Gravity.CENTER);
            mTvConfirm.setText(Utils.getString(R.string.nearby_confirm));
            mTvConfirm.setTextColor(Utils.getColor(R.color.white));
            mTvConfirm.setBackgroundResource(R.drawable.bt_orange_n);
            RelativeLayout.LayoutParams layouParams2 = new RelativeLayout.LayoutParams(-2, -2);
            layouParams2.leftMargin = Utils.dpToPx(10);
            layouParams2.rightMargin = Utils.dpToPx(10);
            layouParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layouParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlBottom.addView(mTvConfirm, layouParams2);

            ImageView ivLine = new ImageView(context);
            ivLine.setBackgroundResource(R.drawable.line_h);
            RelativeLayout.LayoutParams layouParams3 = new RelativeLayout.LayoutParams(-1, -2);
            layouParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlBottom.addView(ivLine, layouParams3);

            mIvKnob = new ImageView(context);
            mIvKnob.setImageResource(R.drawable.bt_popbox_slidesup);
            // The 30dp bottom padding makes the knob's touch area larger below the image, while
            // ALIGN_PARENT_TOP keeps the image at the top edge of the bar.
            mIvKnob.setPadding(Utils.dpToPx(15), 0, Utils.dpToPx(15), Utils.dpToPx(30));
            RelativeLayout.LayoutParams layouParams4 = new RelativeLayout.LayoutParams(-2, -2);
            layouParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layouParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlBottom.addView(mIvKnob, layouParams4);
        }
        this.addView(rlBottom, new LinearLayout.LayoutParams(-1, Utils.dpToPx(50)));
    }

    /**
     * A null list just empties the panel; both adapters and the counts are refreshed either way.
     */
    public void replaceAll(List<NearbyMapActivity.NearbyPeople> peopleList) {
        mPeopleList.clear();
        if (peopleList != null) {
            mPeopleList.addAll(peopleList);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilt from scratch on every call, keeping the order of mPeopleList. For example, 5 people
     * with 2 selected gives the left list those 2, the right list all 5, and a confirm text ending
     * in "(2)".
     */
    public void notifyDataSetChanged() {
        List<NearbyMapActivity.NearbyPeople> selectedList = new ArrayList<NearbyMapActivity.NearbyPeople>();
        for (NearbyMapActivity.NearbyPeople people : mPeopleList) {
            if (people.isSelected) {
                selectedList.add(people);
            }
        }
        mLeftAdapter.replaceAll(selectedList);
        mRightAdapter.replaceAll(mPeopleList);
        // The count is turned into a string by concatenation because the format argument is passed
        // as text.
        mTvInfo.setText(Utils.getString(R.string.nearby_select_num, selectedList.size() + ""));
        mTvConfirm.setText(Utils.getString(R.string.nearby_confirm) + "(" + selectedList.size() + ")");
    }

    @Override
    public void onChoose(ChoosePeopleAdapter adapter, NearbyMapActivity.NearbyPeople people) {
        // A tap from the left list, found by comparing adapters, always toggles, so a selected
        // person can always be removed. A tap from the right list toggles only when can_drag is
        // true; otherwise can_drag_msg is shown as a toast and nothing changes. For example,
        // can_drag false in the right list gives only the toast.
        if (people.can_drag || adapter.equals(mLeftAdapter)) {
            people.isSelected = !people.isSelected;
            notifyDataSetChanged();
        } else {
            ToastManager.getInstance().show(people.can_drag_msg);
        }
    }

    public void setKnobOnTouchListener(View.OnTouchListener listener) {
        mIvKnob.setOnTouchListener(listener);
    }

    public View getKnobView() {
        return mIvKnob;
    }

    public View getTvConfirm() {
        return mTvConfirm;
    }

    /**
     * The cast on getLayoutParams needs a FrameLayout parent; any other parent throws
     * ClassCastException.
     */
    public void show(boolean isAnim) {
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
            mHideAnimator = null;
        }
        if (isAnim) {
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(500);
            final int[] showScreenLocations = new int[2];
            mIvKnob.getLocationOnScreen(showScreenLocations);
            // The start margin is the screen height minus (the knob's on-screen y plus 50dp), and
            // it animates down to 0. For example, a 1920px screen, knob at y 1700 and 50dp = 150px
            // give 70 → 0 over 500 ms.
            animator.setIntValues(XApplication.getScreenHeight() - (showScreenLocations[1] + Utils.dpToPx(50)), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                    setLayoutParams(params);
                }
            });
            animator.start();
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.bottomMargin = 0;
            setLayoutParams(params);
        }
        // The view becomes visible and the listener hears true as soon as the animation starts,
        // not when it ends.
        this.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onVisibilityChanged(true);
        }
    }

    public void hide(boolean isAnim) {
        if (isAnim) {
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(500);
            final int[] hideScreenLocations = new int[2];
            mIvKnob.getLocationOnScreen(hideScreenLocations);
            // Starts from the same knob-based margin as show and grows to the full screen height,
            // pushing the panel off the bottom.
            animator.setIntValues(XApplication.getScreenHeight() - (hideScreenLocations[1] + Utils.dpToPx(50)), XApplication.getScreenHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                    setLayoutParams(params);
                }
            });
            // The view is set GONE only after the slide finishes, so it stays visible while it
            // moves. The listener below is still told false right away.
            animator.addListener(new AnimatorListenerImpl() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    setVisibility(View.GONE);
                }
            });
            mHideAnimator = animator;
            animator.start();
        } else {
            this.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            // Leaves the margin at the same value the animated path ends on, so both ways leave
            // the same state.
            params.bottomMargin = XApplication.getScreenHeight();
            setLayoutParams(params);
        }
        if (mListener != null) {
            mListener.onVisibilityChanged(false);
        }
    }

    /**
     * show sends true and hide sends false, at the moment the change begins.
     */
    public interface OnVisibilityListener {
        public void onVisibilityChanged(boolean isVisibility);
    }

    public void setOnVisibilityListener(OnVisibilityListener listener) {
        mListener = listener;
    }
}
