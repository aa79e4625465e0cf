/*
 * Shows a list of square items as swipeable pages of up to eight items, each page a four-column
 * grid, or an empty-state view when there are none. updateData slices the list into page-sized
 * chunks, builds one grid per chunk into frameArray, and tells the pager adapter to rebuild. The
 * adapter serves pages straight from frameArray by position, and the pager's height comes from the
 * first page's measured grid. Set the jump callback before calling updateData, because each grid
 * copies it when created.
 */
package com.caldanor.icity.square.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.icity.square.R;
import com.caldanor.icity.square.adapter.CollectionItemAdapter;
import com.caldanor.icity.square.model.SquareBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义View：集合，实现分页，动态布局与展示
 */
public class CollectionView extends FrameLayout {

    private static final int PAGER_ITEM_NUM_MAX = 8;
    private static final int SPAN_COUNT = 4;
    private static final int PAGE_OFFSET_LIMIT = 5;

    public static final String TAG = "shortcut_view";

    private final View emptyView;
    private final ViewPager viewPager;
    private final CollectionAdapter collectionAdapter;
    private int preTotalItem; //前一次所有item的总量
    private IJumpCallback jumpCallback;

    private final SparseArray<Frame> frameArray = new SparseArray<>();
    private final Context context;

    public CollectionView(Context context) {
        this(context, null);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        emptyView = LayoutInflater.from(context).inflate(R.layout.sq_module_collection_empty, this, false);
        this.addView(emptyView);
        // Height is forced to exactly the first page's measured height, so later pages with fewer
        // rows still get the same height; with no pages it measures to zero.
        viewPager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                Frame frame = frameArray.get(0);
                int height = 0;
                if (frame != null) {
                    frame.measure(widthMeasureSpec, heightMeasureSpec);
                    height = frame.getMeasuredHeight();
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        collectionAdapter = new CollectionAdapter();
        viewPager.setAdapter(collectionAdapter);
        // Keeps up to five pages on each side of the current one attached, so their grids are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(PAGE_OFFSET_LIMIT);
        this.addView(viewPager);
    }

    public void setJumpCallback(IJumpCallback jumpCallback) {
        this.jumpCallback = jumpCallback;
    }

    public void updateData(List<SquareBean.SquareItemBean> data) {
        boolean isEmpty = data == null || data.size() == 0;

        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        viewPager.setVisibility(isEmpty ? GONE : VISIBLE);
        if (isEmpty) {
            return;
        }
        // Clearing first means every get below misses, so each update builds fresh grids that pick
        // up the current jump callback.
        frameArray.clear();
        // Ceiling division: 13 items give 13 / 8 = 1, plus 1 for the remainder, so 2 pages.
        int pageSize = data.size() / PAGER_ITEM_NUM_MAX + (data.size() % PAGER_ITEM_NUM_MAX == 0 ? 0 : 1);
        for (int i = 0; i < pageSize; i++) {
            Frame frame = frameArray.get(i);
            if (frame == null) {
                frame = new Frame(context);
            }
            int startIndex = i * PAGER_ITEM_NUM_MAX;
            // Every page but the last takes a full eight; for 13 items page 0 covers 0 to 8 and
            // page 1 covers 8 to 13.
            int endIndex = (i + 1) < pageSize ? (i + 1) * PAGER_ITEM_NUM_MAX : data.size();
            // Copies the slice so the grid does not hold a view backed by the caller's list.
            List<SquareBean.SquareItemBean> subData = new ArrayList<>(data.subList(startIndex, endIndex));
            frame.updateData(subData);
            frameArray.put(i, frame);
        }
        collectionAdapter.notifyDataSetChanged();
        // When the total grew, for example from 8 to 9 items, the pager jumps to the newly added
        // last page, here page 1, unless it is already there.
        if (preTotalItem < data.size() && viewPager.getCurrentItem() != pageSize - 1) {
            viewPager.setCurrentItem(pageSize - 1, true);
        }
        preTotalItem = data.size();
    }

    private class CollectionAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Frame frame = frameArray.get(position);
            container.addView(frame);
            return frame;
        }

        @Override
        public int getCount() {
            return frameArray.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private class Frame extends RecyclerView {

        private final CollectionItemAdapter itemAdapter;

        public Frame(@NonNull Context context) {
            super(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
            ViewCompat.setNestedScrollingEnabled(this, false);
            this.itemAdapter = new CollectionItemAdapter();
            // The callback is read once here; changing it later does not reach grids that already
            // exist.
            this.itemAdapter.setCallback(jumpCallback);
            setLayoutParams(params);
            setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
            setAdapter(itemAdapter);
        }

        public void updateData(List<SquareBean.SquareItemBean> data) {
            itemAdapter.updateData(data);
        }
    }

}
