/*
 * Drives drag-to-reorder for a RecyclerView. ItemTouchHelper asks this callback which directions
 * are allowed. Each time a dragged item crosses another, the source and target adapter positions
 * go to the supplied ItemTouchHelperAdapter, which owns the reordering of the data. Dragging
 * starts on long press, and swiping is turned off.
 */
package com.caldanor.icity.busi_msb_banshi.move;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CollectionItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter itemTouchHelperAdapter;

    public CollectionItemTouchHelperCallback(ItemTouchHelperAdapter itemTouchHelperAdapter){
        this.itemTouchHelperAdapter = itemTouchHelperAdapter;
    }

    /**
     * Grids allow dragging in all four directions, while any other layout manager allows only up
     * and down. Swipe flags are zero in both cases, so onSwiped is never triggered.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i("", "getMovementFlags??: ");
        // 网格布局可四个方向拖动，其他布局只能上下拖动，均不支持滑动
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    /**
     * Returning true tells ItemTouchHelper that the move happened, so it keeps tracking the drag
     * from the new position. The adapter must already have reordered its data; for example,
     * dragging item 2 over item 5 calls onItemMove(2, 5).
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        Log.i("CollectionItemTouch", "onMove??: getAdapterPosition---->"+viewHolder.getAdapterPosition()+"   target-------> "+target.getAdapterPosition());
        // viewHolder.getAdapterPosition()-------------->原数据列表中的位置
        // target.getAdapterPosition()--------------->要移动到的当前位置即数据列表中的位置
        //从数据适配器中的移动item
        itemTouchHelperAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        Log.i("CollectionItemTouch", "clearView---->"+viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 长按拖动
        return  true;
    }
}
