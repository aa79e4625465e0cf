/*
 * Builds each list row in code, without an XML layout, and sends taps on a row's button to one
 * chooser callback. getView builds a row only once: name and department stacked on the left, the
 * action button above the distance on the right, and a line underneath. It keeps the row's
 * children in a ViewHolder stored as the row's tag, so later calls only rebind the text. Each bind
 * puts the row's person on the button's tag, and onClick reads it back so the listener gets both
 * this adapter and that person. The isAdd flag, fixed at construction, picks the background and
 * button images for the whole list.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.duijiang_core.R;

public class ChoosePeopleAdapter extends SetBaseAdapter<NearbyMapActivity.NearbyPeople> implements View.OnClickListener {

    /**
     * Fixed at construction. True gives a white background and the add/checked button; false gives
     * a grey background and the delete button. Only true mode updates the button's clickability
     * and image per item.
     */
    private boolean mIsAdd;

    public ChoosePeopleAdapter(boolean isAdd) {
        mIsAdd = isAdd;
    }

    public interface OnChooseListenr {
        void onChoose(ChoosePeopleAdapter adapter, NearbyMapActivity.NearbyPeople people);
    }

    private OnChooseListenr mListener;

    /**
     * Returns this so construction and listener setup can be chained in one expression. It
     * replaces any earlier listener, and null makes taps do nothing.
     */
    public ChoosePeopleAdapter setOnChooseListenr(OnChooseListenr listenr) {
        mListener = listenr;
        return this;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // The list passes null only when it has no row to recycle, so a row is built here and
        // nowhere else.
        if (view == null) {
            holder = new ViewHolder();
            Context context = viewGroup.getContext();
            LinearLayout llMain = new LinearLayout(context);
            view = llMain;
            llMain.setOrientation(LinearLayout.VERTICAL);
            llMain.setBackgroundColor(Utils.getColor(mIsAdd? R.color.nearby_white:R.color.white_F3F3F3));

            LinearLayout ll1 = new LinearLayout(context);
            ll1.setPadding(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
            ll1.setOrientation(LinearLayout.HORIZONTAL);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, here and in the later layout params.
            llMain.addView(ll1, new LinearLayout.LayoutParams(-1, -2));
            {
                LinearLayout ll2 = new LinearLayout(context);
                ll2.setOrientation(LinearLayout.VERTICAL);
                // Width 0 with weight 1 gives the name column all the width left over after the
                // wrap-content right column.
                ll1.addView(ll2, new LinearLayout.LayoutParams(0, -1, 1));
                {
                    TextView tvName = new TextView(context);
                    holder.tvName = tvName;
                    tvName.setTextColor(Utils.getColor(R.color.normal_black));
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    ll2.addView(tvName, new LinearLayout.LayoutParams(-2, -2));

                    TextView tvDept = new TextView(context);
                    holder.tvDept = tvDept;
                    tvDept.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvDept.setTextColor(Utils.getColor(R.color.gray_999999));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.topMargin = Utils.dpToPx(6);
                    ll2.addView(tvDept, layoutParams);
                }

                LinearLayout ll3 = new LinearLayout(context);
                ll3.setOrientation(LinearLayout.VERTICAL);
                ll3.setGravity(Gravity.RIGHT);
                ll1.addView(ll3, new LinearLayout.LayoutParams(-2, -1));
                {
                    ImageView ivBtn = new ImageView(context);
                    holder.ivBtn = ivBtn;
                    ivBtn.setPadding(0,Utils.dpToPx(5),0,0);
                    // This adapter is the one listener shared by every row's button. The tapped
                    // person is found through the tag set during binding, not by list position.
                    ivBtn.setOnClickListener(this);
                    ivBtn.setImageResource(mIsAdd ? R.drawable.bt_person_add_nb : R.drawable.bt_person_del_nb);
                    ll3.addView(ivBtn, new LinearLayout.LayoutParams(-2, -2));

                    TextView tvDistance = new TextView(context);
                    holder.tvDistance = tvDistance;
                    tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvDistance.setTextColor(Utils.getColor(R.color.gray_999999));
                    ll3.addView(tvDistance, new LinearLayout.LayoutParams(-2, -2));
                }

                ImageView ivLine = new ImageView(context);
                ivLine.setBackgroundResource(R.drawable.line_h);
                // The line is added to llMain, not to ll1, so it runs under the whole row, padding
                // included.
                llMain.addView(ivLine, new LinearLayout.LayoutParams(-1, -2));
            }
            llMain.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NearbyMapActivity.NearbyPeople people = (NearbyMapActivity.NearbyPeople) getItem(i);
        holder.tvName.setText(people.name);
        holder.tvDept.setText(people.dept_name);
        holder.tvDistance.setText(Utils.formatDistance(people.distance));
        // The tag is reset on every bind, so a recycled button always reports the person it now
        // shows, not the one it was built for.
        holder.ivBtn.setTag(people);
        // In add mode a selected person gets the checked image and a non-clickable button, so
        // another tap there can't fire onChoose. For example, isSelected true gives clickable
        // false. In delete mode the button keeps its construction image and stays clickable.
        if(mIsAdd){
            holder.ivBtn.setClickable(!people.isSelected);
            holder.ivBtn.setImageResource(people.isSelected? R.drawable.bt_person_checked_nb : R.drawable.bt_person_add_nb);
        }
        return view;
    }

    private static class ViewHolder {
        public TextView tvName;
        public TextView tvDept;
        public TextView tvDistance;
        public ImageView ivBtn;
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        // A tag that is not a person is ignored and no callback fires.
        if(obj instanceof NearbyMapActivity.NearbyPeople){
            NearbyMapActivity.NearbyPeople people = (NearbyMapActivity.NearbyPeople) obj;
            if(mListener != null){
                mListener.onChoose(this,people);
            }
        }
    }
}
