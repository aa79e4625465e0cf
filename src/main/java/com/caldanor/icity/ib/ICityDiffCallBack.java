package com.caldanor.icity.ib;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * 新旧列表比较：同位置元素相等即视为同一条且内容未变
 */
public class ICityDiffCallBack<T> extends DiffUtil.Callback {
    private final List<T> oldList;
    private final List<T> newList;

    public ICityDiffCallBack(List<T> oldList, List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T a = oldList.get(oldItemPosition);
        T b = newList.get(newItemPosition);
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
