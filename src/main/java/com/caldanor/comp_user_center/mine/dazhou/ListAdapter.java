/*
 * Grid of the my-cases (Mypackage / My_Assets) module. The first three entries carry the case counters in that order: pending, processing, completed; a counter shows only when above zero.
 */
package com.caldanor.comp_user_center.mine.dazhou;

import com.caldanor.comp_user_center.R;

public class ListAdapter extends MineFuncAdapter {

    private final int[] counts = new int[3];

    public ListAdapter() {
        super(R.layout.user_center_item_mine_func);
    }

    public void setBanjianUnReadNm(int pending, int processing, int completed) {
        counts[0] = pending;
        counts[1] = processing;
        counts[2] = completed;
        notifyDataSetChanged();
    }

    @Override
    protected int badgeCount(int position) {
        return position < counts.length ? counts[position] : 0;
    }
}
