/*
 * Callback that a list adapter implements to reorder its data during a drag.
 */
package com.caldanor.icity.busi_msb_banshi.move;

public interface ItemTouchHelperAdapter {
    /**
     * @param fromPosition 开始拖拽时的position
     * @param toPosition 结束拖拽时的position
     */
    void onItemMove(int fromPosition, int toPosition);
}
