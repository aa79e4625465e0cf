/*
 * Builds the pages of a banner ViewPager from a list of HomePageItemBean. When there are at least
 * two items, it adds a copy of the last item before the first and a copy of the first after the
 * last, so the pager can wrap around. Each pager position gets its page once; the page is cached
 * in viewList and reused. bindItem loads each page's image and, for bannerType 0, may lay an ad
 * label over it. refreshView diffs a new list against the current one, and notifyDataChange
 * resizes the cache, jumps back to the first real page and rebinds attached pages; clicks go back
 * to a list item through viewList and getIndex.
 */
package com.caldanor.busi_home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.busi_home.R;
import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.ICityDiffCallBack;
import com.caldanor.icity.ib.util.PictureUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BannerViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "BannerViewPagerAdapter";
    /**
     * Replaced by the new list whenever refreshView's diff reports any update.
     */
    private ArrayList<HomePageItemBean> bannerList;
    private Context mContext;
    /**
     * Cached page views indexed by pager position, not list index; sized for the two wrap-around
     * pages and only ever grown.
     */
    private View[] viewList;
    /**
     * Number of real banners; endlessCount is this plus the two wrap-around pages, and getIndex
     * uses both to map positions.
     */
    private int itemCount;
    private int endlessCount;
    private ViewPager viewPager;
    private static final int FIRST_BANNER = 0;
    /**
     * Set by the first notifyDataChange after each refreshView, so the several diff callbacks one
     * update can produce trigger only one rebuild.
     */
    private boolean isNotify = false;
    /**
     * 0 wraps each image in a FrameLayout that can carry the ad label; any other value uses a bare
     * ImageView, which changes how onClick finds the position.
     */
    private int bannerType = 0;
    private OnBannerItemClickCallback clickCallback;
    private String mModuleType;

    public BannerViewPagerAdapter(String mModuleType, ArrayList<HomePageItemBean> bannerList, Context context, ViewPager viewPager, int bannerType) {
        this.bannerList = bannerList;
        this.mContext = context;
        this.viewPager = viewPager;
        itemCount = bannerList.size();
        // The cache always has itemCount + 2 slots, even when getCount returns itemCount for a
        // single banner, so every pager position has a slot.
        viewList = new View[itemCount + 2];
        endlessCount = itemCount + 2;
        this.bannerType = bannerType;
        this.mModuleType = mModuleType;
    }

    public void setOnBannerItemClickCallback(OnBannerItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public int getCount() {
        // Only two or more banners get the extra end pages; a single banner is one fixed page and
        // an empty list gives zero pages.
        int count;
        if (itemCount > 1) {
            count = itemCount + 2;
        } else {
            count = itemCount;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (bannerType == 0) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(this);
            // A cached frame for this position is reused: it is removed first because addView
            // throws if the view still has a parent, then re-added with its existing ImageView.
            View temp = viewList[position];
            if (temp == null) {
                frameLayout.addView(imageView);
                viewList[position] = frameLayout;
                container.addView(frameLayout);
            } else {
                frameLayout = (FrameLayout) temp;
                container.removeView(frameLayout);
                imageView = (ImageView) frameLayout.getChildAt(0);
                container.addView(frameLayout);
            }
            bindItem(position, imageView, frameLayout);
            return frameLayout;
        } else {
            ImageView imageView;
            View temp = viewList[position];
            if (temp == null) {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewList[position] = imageView;
                container.addView(imageView);
                imageView.setOnClickListener(this);
            } else {
                imageView = (ImageView) temp;
                container.removeView(imageView);
                container.addView(imageView);
            }
            bindItem(position, imageView, null);
            return imageView;
        }
    }

    /**
     * Pages stay in the container and in viewList; instantiateItem finds them there when the
     * position is requested again.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    /**
     * Maps the pager position to a list item, adds the ad label to the frame when one is given,
     * then loads the item's image with banner_default as placeholder; frameLayout is null when
     * bannerType is not 0.
     */
    private void bindItem(int position, ImageView imageView, FrameLayout frameLayout) {
        int index;
        HomePageItemBean employeeImageArticle;
        if (frameLayout != null) {
            index = getIndex(position);
            employeeImageArticle = bannerList.get(index);
            TextView textView = null;
            // The label is built only when StringUtil.isValidate returns false for advertState and
            // advertState equals "1".
            if (!StringUtil.isValidate(employeeImageArticle.advertState)) {
                if (employeeImageArticle.advertState.equals("1")) {
                    textView = new TextView(mContext);
                    textView.setText("广告");
                    textView.setTextSize(8f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.home_shape_banner_ad_tv_bg));
                    // A 25 by 13 dp box at the bottom of the frame, inset 10 dp from the left and
                    // bottom edges.
                    FrameLayout.LayoutParams linearLayout = new FrameLayout.LayoutParams(DeviceUtil.dpTopx(mContext, 25), DeviceUtil.dpTopx(mContext, 13));
                    linearLayout.leftMargin = DeviceUtil.dpTopx(mContext, 10);
                    linearLayout.gravity = Gravity.BOTTOM;
                    linearLayout.bottomMargin = DeviceUtil.dpTopx(mContext, 10);
                    textView.setLayoutParams(linearLayout);
                }
            }
            if (frameLayout.getChildCount() > 1) {
                frameLayout.removeViews(1, frameLayout.getChildCount() - 1);
            }
            if (textView != null) {
                frameLayout.addView(textView);
            }

        } else {
            index = getIndex(position);
            employeeImageArticle = bannerList.get(index);
        }
        PictureUtils.loadPictureIntoView(viewPager.getContext(), employeeImageArticle.getImageUrl(), imageView, R.drawable.banner_default);
    }

    // Maps a pager position (with one extra page at each end for endless scrolling) to a list index
    private int getIndex(int position) {
        // With 3 banners endlessCount is 5: position 0 shows list index 2, position 4 shows index
        // 0, and positions 1 to 3 show indices 0 to 2. With one banner, position 0 maps to
        // itemCount - 1, which is also 0.
        if (position == FIRST_BANNER) {
            position = itemCount - 1;
        } else if (position == endlessCount - 1) {
            position = FIRST_BANNER;
        } else {
            position = position - 1;
        }
        return position;
    }

    @Override
    public void onClick(View view) {
        // Finds the pager position of the clicked view by scanning viewList. For bannerType 0 it
        // matches the clicked ImageView's parent frame, otherwise the ImageView itself.
        int index;
        if (bannerType == 0) {
            int position = 0;
            for (int i = 0; i < viewList.length; i++) {
                if (view.getParent() == viewList[i]) {
                    break;
                }
                position++;
            }
            index = position;
        } else {
            int position = 0;
            for (View viewTmp : viewList) {
                if (viewTmp == view) {
                    break;
                }
                position++;
            }
            index = position;
        }

        if (null != clickCallback) {
            // The callback gets the list item through getIndex but the raw pager position, so when
            // the pager wraps, position 1 is the first banner.
            clickCallback.onBannerClick(bannerList.get(getIndex(index)), bannerType, index, mModuleType);
        }
    }

    /**
     * ICityDiffCallBack compares the old and new lists. If DiffUtil finds no difference, no
     * callback runs and bannerList keeps the old list; any insert, removal, move or change swaps
     * in the new list and rebuilds.
     */
    public void refreshView(ArrayList<HomePageItemBean> imageArticleList) {
        // Cleared so the first dispatched update of this refresh can pass through
        // notifyDataChange.
        isNotify = false;
        DiffUtil.calculateDiff(new ICityDiffCallBack(bannerList, imageArticleList), true).dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                bannerList = imageArticleList;
                notifyDataChange();
            }

            @Override
            public void onRemoved(int position, int count) {
                bannerList = imageArticleList;
                notifyDataChange();
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                bannerList = imageArticleList;
                notifyDataChange();
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                bannerList = imageArticleList;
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
        // The cache only grows: Arrays.copyOf keeps the existing views and fills new slots with
        // null, and a shorter list keeps the larger array.
        if (bannerList.size() > itemCount) {
            viewList = Arrays.copyOf(viewList, bannerList.size() + 2);
        }
        itemCount = bannerList.size();
        endlessCount = itemCount + 2;
        notifyDataSetChanged();
        // Without animation, resets to pager position 1, the first real banner when wrapping, or
        // to 0 when there is a single page.
        if (itemCount > 1) {
            viewPager.setCurrentItem(FIRST_BANNER + 1, false);
        } else {
            viewPager.setCurrentItem(FIRST_BANNER, false);
        }
        // Rebinds the cached views that are still attached, walking pager positions from 0.
        int position = 0;
        for (View view : viewList) {
            if (position >= getCount()) {
                break;
            }
            if (bannerType == 0) {
                if (view != null && view.getParent() != null) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    if (frameLayout.getChildAt(0) != null) {
                        bindItem(position, (ImageView) frameLayout.getChildAt(0), frameLayout);
                    }
                }
            } else {
                if (view != null && view.getParent() != null) {
                    bindItem(position, (ImageView) view, null);
                }
            }
            position++;
            // Stops after getCount() positions; with 3 banners, positions 0 to 4 are rebound,
            // including the wrap-around pages.
            if (position >= getCount()) {
                break;
            }
        }
    }

    public interface OnBannerItemClickCallback {
        void onBannerClick(HomePageItemBean imageArticle, int bannerType, int position, String moduleType);
    }
}
