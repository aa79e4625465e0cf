/*
 * Shows up to three notice titles in a two-page ViewFlipper and sends a tap on a title to a jump
 * for that notice, or opens the full notice list. updateNotice rebuilds both pages each time it is
 * called. mNoticeIndex is shared by the first fill and the flip callback. The callback refills
 * whichever page has just gone off screen, so the two pages cycle through the items in order.
 */
package com.caldanor.busi_home.module;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.caldanor.busi_home.HomePageFragment;
import com.caldanor.busi_home.NoticesMoreActivity;
import com.caldanor.busi_home.R;
import com.caldanor.busi_home.helper.JumpHelper;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.busi_home.widget.MarqueeTextView;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.util.LogProxy;

import java.util.List;

/**
 * 简介: 轮播公告
 */
public class NoticeModule extends BaseModule implements View.OnClickListener {

    /**
     * Full list from the last non-empty updateNotice call. The more-icon tap opens the notice list
     * with it, so it stays null until such a call.
     */
    private List<HomePageItemBean> mDataList;
    /**
     * Index, in the truncated item list, of the next notice to load into a hidden page. It wraps
     * to 0 when it reaches the list size.
     */
    private int mNoticeIndex;
    /**
     * Passed as the type argument to JumpHelper when a title is tapped. updateNoticeType replaces
     * it.
     */
    private String mNoticeType = "home_top_item"; //公告点击类型，默认是首页顶部

    /**
     * Null when the layout has no notice_layout view. In that case updateNotice only returns.
     */
    private final View mNoticeContainer;

    public NoticeModule(HomePageFragment fragment) {
        super(fragment);
        mNoticeContainer = rootView.findViewById(R.id.notice_layout);
    }

    @Override
    int getLayoutRes() {
        return R.layout.home_module_notice;
    }

    public void updateNoticeType(String type) {
        mNoticeType = type;
    }

    public void updateNotice(final List<HomePageItemBean> dataList, String moduleTitle) {
        // A null or empty list hides the whole notice bar rather than showing a blank flipper.
        if (dataList == null || dataList.size() == 0) {
            if (mNoticeContainer != null) mNoticeContainer.setVisibility(View.GONE);
            return;
        }
        if (mNoticeContainer == null) return;
        mNoticeContainer.setVisibility(View.VISIBLE);
        mDataList = dataList;
        final List<HomePageItemBean> itemList;
        // Only the first three items rotate. subList is a view backed by dataList, not a copy.
        if (dataList.size() > 3) {
            itemList = dataList.subList(0, 3);
        } else {
            itemList = dataList;
        }

        // The listener is replaced on each call. It hands the full, untruncated list to
        // NoticesMoreActivity through a static field, set before the activity starts.
        mNoticeContainer.findViewById(R.id.icon_notice).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(context, NoticesMoreActivity.class);
                intent.putExtra("title", moduleTitle);
                NoticesMoreActivity.list = dataList;
                context.startActivity(intent);
            }
        });

        // The second page is added only when there are at least two items. With one item the
        // flipper holds a single page, and the flip callback never changes its text.
        final boolean b = itemList.size() >= 2;
        ViewFlipper viewFlipper = mNoticeContainer.findViewById(R.id.notice_vf);
        // Clearing the old pages first stops repeated calls from stacking views.
        viewFlipper.removeAllViews();

        final View itemView = inflateHomeContentResource(R.layout.home_layout_notice);
        final View itemView2 = inflateHomeContentResource(R.layout.home_layout_notice);
        final MarqueeTextView titleView = itemView.findViewById(R.id.home_notice_tv);
        final ImageView moreIconView1 = itemView.findViewById(R.id.icon_more_nptice);
        final ImageView moreIconView2 = itemView2.findViewById(R.id.icon_more_nptice);
        final MarqueeTextView titleView2 = itemView2.findViewById(R.id.home_notice_tv);
        // All four views share this module's onClick. It tells them apart by view id and reads the
        // bean from the tag.
        titleView.setOnClickListener(this);
        titleView2.setOnClickListener(this);
        moreIconView1.setOnClickListener(this);
        moreIconView2.setOnClickListener(this);
        viewFlipper.addView(itemView);
        if (b) viewFlipper.addView(itemView2);
        // First fill with three items: page one gets item 0 and page two gets item 1, which leaves
        // mNoticeIndex at 2.
        mNoticeIndex = 0;
        titleView.setText(itemList.get(0).name);
        moreIconView1.setTag(itemList.get(mNoticeIndex));
        titleView.setTag(itemList.get(mNoticeIndex++));
        // With a single item the index reaches 1 here and wraps straight back to 0.
        if (mNoticeIndex >= itemList.size()) mNoticeIndex = 0;
        if (b) {
            titleView2.setText(itemList.get(mNoticeIndex).name);
            moreIconView2.setTag(itemList.get(mNoticeIndex));
            titleView2.setTag(itemList.get(mNoticeIndex++));
        }
        viewFlipper.startFlipping();
        // getInAnimation is used directly, so the flipper must already have an in-animation from
        // its layout.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogProxy.e("AAA", "onAnimationEnd");
                // Trace with three items: itemView2 slides in, so titleView gets item 2. Then
                // itemView slides in, the index wraps, and titleView2 gets item 0. The shown order
                // is 0, 1, 2, 0, 1 and so on.
                if (mNoticeIndex >= itemList.size()) mNoticeIndex = 0;
                if (viewFlipper.getCurrentView().equals(itemView2)) {
                    titleView.setText(itemList.get(mNoticeIndex).name);
                    // Only title tags change here. The more-icon tags keep their first values, and
                    // onClick does not read them.
                    titleView.setTag(itemList.get(mNoticeIndex++));
                } else if (b) {
                    titleView2.setText(itemList.get(mNoticeIndex).name);
                    titleView2.setTag(itemList.get(mNoticeIndex++));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The view is inflated against rootView for its layout params but not attached, so the caller
     * adds it to the flipper.
     */
    protected View inflateHomeContentResource(int resId) {
        return LayoutInflater.from(context).inflate(resId, rootView, false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // A title tap jumps to the bean in its tag with a fixed position of 2. A more-icon tap
        // opens the list held in mDataList.
        if (vid == R.id.home_notice_tv) {
            Object object = v.getTag();
            if (object instanceof HomePageItemBean) {
                HomePageItemBean selectBean = ((HomePageItemBean) object);
                JumpHelper.setICityBean2Jump(homeFragment.getString(R.string.home_tab_title) + "_顶部服务", selectBean, mNoticeType, 2);
            }
        } else if (vid == R.id.icon_more_nptice) {
            Intent intent = new Intent(context, NoticesMoreActivity.class);
            NoticesMoreActivity.list = mDataList;
            context.startActivity(intent);
        }
    }
}
