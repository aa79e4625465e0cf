/*
 * Stand-in for hongyangAndroid base-rvadapter (com.zhy:base-rvadapter, not served on Maven Central):
 * one kind of row of a MultiItemTypeAdapter.
 */
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
