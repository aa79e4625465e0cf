/*
 * Generic RecyclerView adapter base that holds the item list, routes row clicks to a typed
 * listener and refreshes the rows either all at once or by diff. Subclasses supply bindView and
 * itemClick. onBindViewHolder attaches the adapter's shared click handler before it hands binding
 * to the subclass. onClick then maps the tapped view back to a position through the RecyclerView
 * passed to the constructor.
 */
package com.caldanor.icity.older;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.icity.ib.ICityDiffCallBack;

import java.util.List;

/**
 *  滚动列表基础类，封装了一些基础功能
 */
public abstract class BaseElderHomeListAdapter<T,VH extends RecyclerView.ViewHolder,L> extends RecyclerView.Adapter<VH> implements View.OnClickListener{
    // item 的类别
    protected int mViewType;
    // 列表数据
    protected List<T> mList;
    // 事件监听器
    protected L listener;
    // 列表容器
    protected RecyclerView recyclerView;

    // 列表构造
    protected BaseElderHomeListAdapter(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }



    @Override
    public void onBindViewHolder(VH holder, int position) {
        // 添加点击事件
        holder.itemView.setOnClickListener(this);
        // 刷新视图
        bindView(holder,position);
    }

    @Override
    public void onClick(View v) {
        // 获取itemview 在列表中的位置
        int position = recyclerView.getChildLayoutPosition(v);
        // With no listener set, clicks are dropped and itemClick is never called, so subclasses
        // may assume a non-null listener there.
        if (listener != null) {
            itemClick(listener,position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mList == null ? 0:mList.size();
    }

    /**
     * 刷新列表方法，调用 DiffUtil 列表更新方案
     * @param data 新的列表数据
     */
    public void refreshView(List<T> data) {
        // 通过 DiffUtil 计算新旧列表的差异，只刷新变化的部分
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ICityDiffCallBack(mList, data), false);
        //设置参数
        this.mList = data;
        // The diff is computed while mList still holds the old data, and updates are dispatched
        // only after the swap, so rebinding reads the new list.
        diffResult.dispatchUpdatesTo(this);
    }


    /**
     * 刷新item
     * @param holder itemView 构建好的UI
     * @param position 列表中的索引值
     */
    protected abstract void bindView(VH holder, int position);

    /**
     * itemview 点击事件
     * @param listener 事件
     * @param position 位置
     */
    protected abstract void itemClick(L listener,int position);

    // 根据position 获取item
    public T getItem(int position) {
        return mList.get(position);
    }

    public void setList(List<T> list){
        mList = list;
        // Skips diffing and redraws every row.
        notifyDataSetChanged();
    }

    /**
     * 接口事件绑定,由适配器界面来绑定
     * @param cb 事件监听器
     */
    public void setAdapterEventListener(L cb){
        this.listener = cb;
    }

}
