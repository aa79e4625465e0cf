/*
 * Stand-in for the linkage-recyclerview library's linked two-list view (library not served; the
 * app names it LinkaedRecyclerView): group titles on the left, grouped rows on the right. Tapping a
 * title scrolls the rows to its header; scrolling the rows selects the title of the group on top.
 */
package com.kunminx.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kunminx.linkage.adapter.LinkagePrimaryAdapter;
import com.kunminx.linkage.adapter.LinkageSecondaryAdapter;
import com.kunminx.linkage.adapter.LinkageViewHolder;
import com.kunminx.linkage.bean.BaseGroupedItem;

import java.util.ArrayList;
import java.util.List;

public class LinkaedRecyclerView<T extends BaseGroupedItem.ItemInfo> extends LinearLayout {
    private static final int SPAN_COUNT = 3;

    public interface OnPrimaryItemBindListener {
        void onBindViewHolder(LinkageViewHolder holder, boolean selected, String title);
    }

    public interface OnPrimaryItemClickListener {
        void onItemClick(LinkageViewHolder holder, String title);
    }

    public interface OnSecondaryItemBindListener<T extends BaseGroupedItem.ItemInfo> {
        void onBindViewHolder(LinkageViewHolder holder, BaseGroupedItem<T> item);
    }

    private final RecyclerView primary;
    private final RecyclerView secondary;
    private final LinkagePrimaryAdapter mPrimaryAdapter;
    private final LinkageSecondaryAdapter mSecondaryAdapter = new LinkageSecondaryAdapter();
    private LinearLayoutManager mSecondaryLayoutManager;
    /** Position of each group's header in the rows, in group order. */
    private final List<Integer> headerPositions = new ArrayList<>();
    private boolean scrollingFromPrimary;

    public LinkaedRecyclerView(Context context) {
        this(context, null);
    }

    public LinkaedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        primary = new RecyclerView(context);
        secondary = new RecyclerView(context);
        addView(primary, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(secondary, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        mPrimaryAdapter = new LinkagePrimaryAdapter(this::scrollToGroup);
        primary.setLayoutManager(new LinearLayoutManager(context));
        primary.setAdapter(mPrimaryAdapter);
        setGridMode(false, false);
        secondary.setAdapter(mSecondaryAdapter);
        secondary.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) scrollingFromPrimary = false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!scrollingFromPrimary) selectGroupAt(mSecondaryLayoutManager.findFirstVisibleItemPosition());
            }
        });
    }

    /** Shows the rows; the group titles are the headers, in order. */
    public void init(List<BaseGroupedItem<T>> items) {
        List<String> groups = new ArrayList<>();
        headerPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader) {
                groups.add(items.get(i).header);
                headerPositions.add(i);
            }
        }
        mPrimaryAdapter.setGroups(groups);
        mSecondaryAdapter.setItems(items);
    }

    /** Grid (three per row, headers across) or list rows; headerMore adds a "more" view to headers. */
    public void setGridMode(boolean isGridMode, boolean headerMore) {
        if (isGridMode) {
            GridLayoutManager grid = new GridLayoutManager(getContext(), SPAN_COUNT);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mSecondaryAdapter.getItemViewType(position) == LinkageSecondaryAdapter.TYPE_ITEM ? 1 : SPAN_COUNT;
                }
            });
            mSecondaryLayoutManager = grid;
        } else {
            mSecondaryLayoutManager = new LinearLayoutManager(getContext());
        }
        secondary.setLayoutManager(mSecondaryLayoutManager);
        mSecondaryAdapter.setMode(isGridMode, headerMore);
    }

    public void setDefaultOnItemBindListener(OnPrimaryItemBindListener primaryBind, OnPrimaryItemClickListener primaryClick,
                                             OnSecondaryItemBindListener<T> secondaryBind, OnSecondaryItemBindListener<T> secondaryHeaderBind,
                                             OnSecondaryItemBindListener<T> secondaryFooterBind) {
        mPrimaryAdapter.setListeners(primaryBind, primaryClick);
        mSecondaryAdapter.setListeners(secondaryBind, secondaryHeaderBind, secondaryFooterBind);
    }

    public LinkageSecondaryAdapter getmSecondaryAdapter() {
        return mSecondaryAdapter;
    }

    public LinearLayoutManager getmSecondaryLayoutManager() {
        return mSecondaryLayoutManager;
    }

    private void scrollToGroup(int group) {
        if (group < 0 || group >= headerPositions.size()) return;
        scrollingFromPrimary = true;
        mSecondaryLayoutManager.scrollToPositionWithOffset(headerPositions.get(group), 0);
    }

    private void selectGroupAt(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        int group = 0;
        for (int i = 0; i < headerPositions.size(); i++) {
            if (headerPositions.get(i) <= position) group = i;
        }
        if (group < mPrimaryAdapter.getItemCount()) {
            mPrimaryAdapter.setSelected(group);
            primary.scrollToPosition(group);
        }
    }
}
