/*
 * Builds the square screen's vertical list from one list of beans: an optional collection row, a
 * horizontal navigation row, then one grid row per further bean. Every row gets its own view type,
 * so each type maps to exactly one ItemInfo in mSquareModuleList and one cached holder in
 * holderArray, while typeIndex gives the row order. Data reaches holders through bind calls in the
 * factory and in refreshView, not through onBindViewHolder. Callbacks and the listener are read
 * when holders are created, and the item height when updateModuleData runs, so they must be set
 * before those points to take effect.
 */
package com.caldanor.icity.square.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.square.R;
import com.caldanor.icity.square.model.SquareBean;
import com.caldanor.icity.square.widget.CollectionView;
import com.caldanor.icity.square.widget.HorizontalNavBar;
import com.caldanor.icity.square.widget.IEditCallback;
import com.caldanor.icity.square.widget.IJumpCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class SquareModuleAdapter extends RecyclerView.Adapter<SquareModuleAdapter.SquareViewHolder> {

    private static final String TAG = "SquareAdapter";
    /**
     * View type keys. COMMON is an offset for grid rows, whose types are i + COMMON for i >= 1, so
     * they start at 5 and never collide with 1 or 2.
     */
    private static final int COLLECTION = 1;
    private static final int HORIZON_NAV = COLLECTION + 1;
    private static final int COMMON = 4;

    private static final int GRID_SPAN_COUNT = 4;

    /**
     * Keyed by view type. Entries are kept across updates and only their fields are overwritten,
     * so a holder bound to an entry sees the new values on the next bind.
     */
    private final SparseArray<ItemInfo> mSquareModuleList = new SparseArray<>();
    /**
     * One holder per view type, kept and reused for the life of the adapter.
     */
    private final SparseArray<SquareViewHolder> holderArray = new SparseArray<>();
    /**
     * Maps position to view type, and its size is the item count.
     */
    private final List<Integer> typeIndex = new ArrayList<>();

    private IEditCallback editCallback;
    private IJumpCallback jumpCallback;

    private HorizontalNavBar.OnNavBarSelectedListener selectedListener;

    private int itemHeight;

    public void setEditCallback(IEditCallback editCallback) {
        this.editCallback = editCallback;
    }

    public void setJumpCallback(IJumpCallback jumpCallback) {
        this.jumpCallback = jumpCallback;
    }

    public void setOnNavBarSelectedListener(HorizontalNavBar.OnNavBarSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setItemHeight(int height) {
        // Stored one unit larger than given, and copied into grid rows only inside
        // updateModuleData.
        this.itemHeight = height + 1;
    }

    /**
     * data must hold at least one bean: index 0 feeds the collection row and every later bean
     * becomes a grid row.
     */
    public void updateModuleData(boolean canEdit, List<SquareBean> data, List<String> navTitles) {
        typeIndex.clear();

        ItemInfo itemInfo = mSquareModuleList.get(COLLECTION);
        if (itemInfo == null) {
            itemInfo = new ItemInfo();
            itemInfo.setFactory(new ViewHolderFactory(CollectionViewHolder.class, R.layout.sq_module_collection));
            mSquareModuleList.put(COLLECTION, itemInfo);
        }

        // The collection bean is stored even when canEdit leaves the row out of typeIndex.
        itemInfo.bean = data.get(0);

        // Example: canEdit true with three beans gives typeIndex [1, 2, 5, 6]; canEdit false gives
        // [2, 5, 6].
        if (canEdit) typeIndex.add(COLLECTION);

        ItemInfo navInfo = mSquareModuleList.get(HORIZON_NAV);
        if (navInfo == null) {
            navInfo = new ItemInfo();
            navInfo.setFactory(new ViewHolderFactory(HorizontalNavHolder.class, R.layout.sq_module_horizon_nav));
            mSquareModuleList.put(HORIZON_NAV, navInfo);
        }

        navInfo.mNavTitleList = navTitles;

        typeIndex.add(HORIZON_NAV);

        for (int i = 1; i < data.size(); i++) {
            int type = i + COMMON;
            ItemInfo itemInfo1 = mSquareModuleList.get(type);
            if (itemInfo1 == null) {
                itemInfo1 = new ItemInfo();
                itemInfo1.setFactory(new ViewHolderFactory(CommonViewHolder.class,
                        R.layout.sq_module_common));
                itemInfo1.itemHeight = itemHeight;
                mSquareModuleList.put(type, itemInfo1);
            }
            itemInfo1.bean = data.get(i);
            itemInfo1.itemHeight = itemHeight;
            // The first grid row hides its title and the last one gets the fixed height; with two
            // beans the only grid row is both.
            itemInfo1.isFirstItem = i == 1;
            itemInfo1.isLastItem = i == data.size() - 1;
            typeIndex.add(type);
        }

        refreshView();
    }

    public void refreshView() {
        // onBindViewHolder does nothing, so rebinding the cached holders here is what moves new
        // data into rows that already exist.
        for (int t : typeIndex) {
            if (holderArray.get(t) != null) {
                holderArray.get(t).bind(mSquareModuleList.get(t));
            }
        }
        notifyDataSetChanged();
    }

    public void updateTopData(SquareBean data) {
        // Needs updateModuleData to have run and the collection holder to have been created, since
        // both lookups are used without checks.
        ItemInfo info = mSquareModuleList.get(COLLECTION);
        SquareViewHolder holder = holderArray.get(COLLECTION);
        info.bean = data;
        holder.bind(info);
    }

    @Override
    public SquareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first request for a type with no holder creates holders for every type in typeIndex
        // that has none yet and stores them, keeping any already stored; later requests return the
        // cached one. Each type sits at one position only, so one holder per type covers the list.
        if (holderArray.get(viewType) == null) {
            for (int t : typeIndex) {
                if (holderArray.get(t) != null) continue;
                ItemInfo info = mSquareModuleList.get(t);
                SquareViewHolder holder = info.createHolder(parent);
                holderArray.put(t, holder);
            }
        }
        return holderArray.get(viewType);
    }

    /**
     * Left empty because holders are bound when created and again in refreshView.
     */
    @Override
    public void onBindViewHolder(SquareViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return typeIndex.get(position);
    }

    @Override
    public int getItemCount() {
        return typeIndex.size();
    }

    /**
     * Per-row data filled by updateModuleData; each holder type reads only the fields it needs.
     */
    private static class ItemInfo {
        SquareBean bean;
        Factory factory;

        List<String> mNavTitleList;

        int itemHeight;
        boolean isFirstItem;
        boolean isLastItem;

        public void setFactory(Factory factory) {
            this.factory = factory;
        }

        public SquareViewHolder createHolder(ViewGroup parent) {
            return factory.createViewHolder(this, parent);
        }
    }

    private interface Factory {
        SquareViewHolder createViewHolder(ItemInfo itemInfo, ViewGroup parent);
    }

    /**
     * Non-static so it reads the adapter's current callbacks and listener when a holder is made;
     * holders created earlier keep what was set at their creation.
     */
    private class ViewHolderFactory implements Factory {
        Class<? extends SquareViewHolder> holderClass;
        int layoutId;

        public ViewHolderFactory(Class<? extends SquareViewHolder> holderClz, int layoutId) {
            this.holderClass = holderClz;
            this.layoutId = layoutId;
        }

        @Override
        public SquareViewHolder createViewHolder(ItemInfo itemInfo, ViewGroup parent) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            try {
                // Reflection needs a public constructor taking a single View, and every holder
                // class declares one.
                Constructor<? extends SquareViewHolder> constructor = holderClass.getConstructor(View.class);
                SquareViewHolder viewHolder = constructor.newInstance(inflate);
                if (viewHolder instanceof CollectionViewHolder) {
                    ((CollectionViewHolder) viewHolder).setEditCallback(editCallback);
                    ((CollectionViewHolder) viewHolder).setJumpCallback(jumpCallback);
                } else if (viewHolder instanceof CommonViewHolder) {
                    ((CommonViewHolder) viewHolder).setJumpCallback(jumpCallback);
                } else if (viewHolder instanceof HorizontalNavHolder) {
                    ((HorizontalNavHolder) viewHolder).setOnNavBarSelectedListener(selectedListener);
                }
                viewHolder.bind(itemInfo);
                return viewHolder;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("create fail." + e.toString());
            }
        }
    }

    /**
     * Base for the row holders; bind copies an ItemInfo into the views and may run many times on
     * one holder.
     */
    abstract static class SquareViewHolder extends RecyclerView.ViewHolder {
        public SquareViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(ItemInfo info);
    }

    private static class CollectionViewHolder extends SquareViewHolder {
        private final CollectionView pageView;
        private final TextView editBtn;
        private IEditCallback editCallback;

        public void setJumpCallback(IJumpCallback jumpCallback) {
            pageView.setJumpCallback(jumpCallback);
        }

        public void setEditCallback(IEditCallback editCallback) {
            this.editCallback = editCallback;
        }

        public CollectionViewHolder(View itemView) {
            super(itemView);


            pageView = itemView.findViewById(R.id.sq_top_shortcut);
            editBtn = itemView.findViewById(R.id.sq_top_app_edit);
            // The callback is checked at click time because it is set after construction.
            editBtn.setOnClickListener(v -> {
                if (editCallback != null) editCallback.enterEditMode();
            });
        }

        @Override
        void bind(ItemInfo info) {
            // INVISIBLE hides the button on every bind but keeps its space in the layout.
            editBtn.setVisibility(View.INVISIBLE);
            pageView.updateData(info.bean.list);
        }
    }

    private static class HorizontalNavHolder extends SquareViewHolder{
        private final HorizontalNavBar horizontalNavView;

        public void setOnNavBarSelectedListener(HorizontalNavBar.OnNavBarSelectedListener listener){
            this.horizontalNavView.setOnNavBarSelectedListener(listener);
        }

        public HorizontalNavHolder(View itemView) {
            super(itemView);

            horizontalNavView = itemView.findViewById(R.id.sq_horizontal_nav_view);
        }

        @Override
        void bind(ItemInfo info) {
            horizontalNavView.setNavItems(info.mNavTitleList);
        }
    }

    private static class CommonViewHolder extends SquareViewHolder {
        private final View mLlTitle;
        private final TextView mTvTitle;
        private final CommonItemAdapter adapter;

        public void setJumpCallback(IJumpCallback jumpCallback) {
            adapter.setCallback(jumpCallback);
        }

        public CommonViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            mLlTitle = itemView.findViewById(R.id.sq_module_title);
            mTvTitle = itemView.findViewById(R.id.sq_tv_title);

            // Each grid row hosts its own nested list laid out in GRID_SPAN_COUNT columns.
            RecyclerView mRecyclerViewList = itemView.findViewById(R.id.sq_module_recycler);
            //设置布局管理器
            mRecyclerViewList.setLayoutManager(new GridLayoutManager(context, GRID_SPAN_COUNT));
            adapter = new CommonItemAdapter();
            mRecyclerViewList.setAdapter(adapter);
        }

        @Override
        public void bind(ItemInfo info) {
            // GONE also removes the title's space for the first grid row.
            mLlTitle.setVisibility(info.isFirstItem ? View.GONE : View.VISIBLE);
            mTvTitle.setText(info.bean.name);

            // 仅用于调整最后一组与底部的间距
            if (info.isLastItem) {
                // Only the last row's height is changed here, to the value set through
                // setItemHeight.
                ViewGroup.LayoutParams param = itemView.getLayoutParams();
                param.height = info.itemHeight;
                itemView.setLayoutParams(param);
            }
            adapter.updateData(info.bean);
        }
    }
}
