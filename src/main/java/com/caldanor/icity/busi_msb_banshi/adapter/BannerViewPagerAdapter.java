/*
 * Feeds a looping banner carousel in a ViewPager from a list of BusinessAppBean, showing each
 * bean's icon with rounded corners. When there is more than one banner, two wrap pages are added
 * at the ends: page 0 repeats the last banner and the final page repeats the first. getIndex maps
 * every page back to a list index. Page views are cached per position in viewList and reused, and
 * a click is traced back through that cache to its bean and sent to AdapterEventListener.
 * refreshView diffs a new list against the current one and, on any change, resizes the
 * bookkeeping, resets the current page and rebinds the attached pages.
 */
package com.caldanor.icity.busi_msb_banshi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.busi_msb_banshi.R;
import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;
import com.caldanor.icity.ib.ICityDiffCallBack;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.Arrays;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "BannerViewPagerAdapter";
    private Context mContext;
    private List<BusinessAppBean> bannerList;
    /**
     * Number of real banners, set to bannerList.size() at construction and again in
     * notifyDataChange.
     */
    private int itemCount;
    /**
     * Cached page roots indexed by pager position, sized for itemCount plus the two wrap slots.
     * The array only ever grows.
     */
    private View[] viewList;
    private ViewPager viewPager;
    /**
     * Page count including both wrap pages; getIndex compares against it to spot the last page.
     */
    private int endlessCount;
    private final int heightPadding;
    private final int widthPadding;
    /**
     * Set once notifyDataChange has run for the current refreshView call, so several diff
     * callbacks still produce a single refresh.
     */
    private boolean isNotify = false;

    public BannerViewPagerAdapter(List<BusinessAppBean> bannerList, Context context, ViewPager viewPager) {
        this.bannerList = bannerList;
        this.mContext = context;
        this.viewPager = viewPager;

        // For 3 banners this gives itemCount 3, endlessCount 5 and five cache slots. The two extra
        // slots are reserved even when getCount reports no wrap pages.
        itemCount = bannerList.size();
        viewList = new View[itemCount + 2];
        endlessCount = itemCount + 2;
        heightPadding = DeviceUtil.dpTopx(mContext, 10);
        widthPadding = DeviceUtil.dpTopx(mContext, 15);
    }

    @Override
    public int getCount() {
        // Three banners give five pages. One banner gives a single page with no looping, and an
        // empty list gives no pages.
        return itemCount > 1 ? itemCount + 2 : itemCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrameLayout framelayout = new FrameLayout(mContext);
        ImageView imageview = new ImageView(mContext);
        // Each image is stretched to fill its frame, with 15dp side padding, 10dp top padding and
        // no bottom padding.
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        imageview.setOnClickListener(this);
        imageview.setPadding(widthPadding, heightPadding, widthPadding, 0);
        // The first time a position is shown, its frame is cached. Later the cached frame is
        // detached and re-added with its own ImageView, so the same object is always returned for
        // that position.
        if (viewList[position] == null) {
            framelayout.addView(imageview);
            viewList[position] = framelayout;
            container.addView(framelayout);
        } else {
            framelayout = (FrameLayout) viewList[position];
            container.removeView(framelayout);
            imageview = (ImageView) framelayout.getChildAt(0);
            container.addView(framelayout);
        }
        bindItem(position, imageview, framelayout);
        return framelayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    private void bindItem(int position, ImageView imageview, FrameLayout framelayout) {
        // getIndex turns the pager position into a list index, so a wrap page loads the same
        // picture as the banner it mirrors.
        BusinessAppBean bannerBean = bannerList.get(getIndex(position));
        PictureUtils.loadCircleCornerIntoView(viewPager.getContext(), bannerBean.getAppIcon(), imageview, 14, R.drawable.banner_default);
    }

    /**
     * Maps a pager position to a list index. With itemCount 3 and endlessCount 5, position 0
     * becomes 3 and then 2 after the decrement (the last banner). Position 4 returns 0 (the first
     * banner), and positions 1, 2 and 3 become 0, 1 and 2. With one banner, position 0 becomes 1
     * and then 0.
     */
    private int getIndex(int position) {
        if (position == 0) {
            position = itemCount;
        } else if (position == endlessCount - 1) {
            return 0;
        }
        position--;
        return position;
    }

    /**
     * onClick calls this listener without a null check, so it must be set before any banner can be
     * tapped.
     */
    private AdapterEventListener adapterEventListener;

    public void setAdapterEventListener(AdapterEventListener adapterEventListener) {
        this.adapterEventListener = adapterEventListener;
    }

    @Override
    public void onClick(View v) {
        int position = 0;
        // The parent of the clicked ImageView is matched against the cached frames to recover the
        // pager position, which is then mapped back to a list index.
        while (position < viewList.length && v.getParent() != viewList[position]) {
            position++;
        }
        adapterEventListener.onBannerClick(bannerList.get(getIndex(position)));
    }

    public void refreshView(final List<BusinessAppBean> bannerList) {
        LogProxy.i(TAG, "refreshView: " + isNotify);
        // Cleared first so that this refresh can reach notifyDataChange again.
        isNotify = false;
        // DiffUtil runs without move detection. Every callback type adopts the new list and calls
        // notifyDataChange, whose guard keeps repeated callbacks to one refresh. If DiffUtil
        // reports no change, no callback fires and the old list stays.
        DiffUtil.calculateDiff(new ICityDiffCallBack(this.bannerList, bannerList), false).dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                BannerViewPagerAdapter.this.bannerList = bannerList;
                notifyDataChange();
            }

            @Override
            public void onRemoved(int position, int count) {
                BannerViewPagerAdapter.this.bannerList = bannerList;
                notifyDataChange();
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                BannerViewPagerAdapter.this.bannerList = bannerList;
                notifyDataChange();
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                BannerViewPagerAdapter.this.bannerList = bannerList;
                notifyDataChange();
            }
        });
    }

    private void notifyDataChange() {
        if (isNotify) {
            return;
        }
        isNotify = true;
        LogProxy.i(TAG, "notifyDataChange: " + bannerList.size() + "====" + itemCount);
        // The cache grows to the new size plus two wrap slots. When the list shrinks, the longer
        // array is kept.
        if (bannerList.size() > itemCount) {
            viewList = Arrays.copyOf(viewList, bannerList.size() + 2);
        }
        itemCount = bannerList.size();
        endlessCount = itemCount + 2;
        notifyDataSetChanged();
        // After the notify, the pager jumps without animation to position 1, the first real
        // banner, when looping, or to 0 when there is at most one banner.
        if (itemCount > 1) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
        // Attached frames are rebound to the new list by hand, because notifyDataSetChanged alone
        // keeps existing pages in place. The loop stops once index reaches getCount(), so with
        // 3 banners slots 0 to 4, the wrap pages included, are revisited.
        int index = 0;
        for (View view : viewList) {
            if (index >= getCount()) {
                break;
            }
            if (view != null && view.getParent() != null) {
                FrameLayout frameLayout = (FrameLayout) view;
                if (frameLayout.getChildAt(0) != null) {
                    bindItem(index, (ImageView) frameLayout.getChildAt(0), frameLayout);
                }
            }
            index++;
        }
    }

}
