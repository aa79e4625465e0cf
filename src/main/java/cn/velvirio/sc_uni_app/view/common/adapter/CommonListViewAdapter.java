/*
 * Generic ListView adapter base that holds a list of items, re-sorts it with an optional
 * comparator after every change and then refreshes the list. Subclasses supply only the row holder
 * and the binding. getView inflates a row once, stores its holder as the view's tag and reuses
 * that holder whenever the row is recycled.
 */
package cn.velvirio.sc_uni_app.view.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 公共的ListView Adapter父类
 */
public abstract class CommonListViewAdapter<T, VH extends CommonListViewAdapter.CommonListViewHolder>
    extends BaseAdapter {
    
    protected Context context;
    
    protected LayoutInflater inflater;
    
    /**
     * Never null after construction, because setItems swaps a null argument for an empty list, so
     * getCount and the add methods can rely on it.
     */
    protected volatile List<T> items = new ArrayList<T>();
    
    protected int layoutId;
    
    public CommonListViewAdapter(Context context, int resId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = resId;
        setItems(items);
    }
    
    /**
     * The caller's list is kept by reference rather than copied, so the sort below reorders that
     * same list in place.
     */
    public void setItems(List<T> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        sortItems();
        notifyDataSetChanged();
    }
    
    public void addItems(List<T> items) {
        this.items.addAll(items);
        sortItems();
        notifyDataSetChanged();
    }
    
    public void addItem(T item) {
        items.add(item);
        sortItems();
        notifyDataSetChanged();
    }
    
    /** 获取数据 */
    public List<T> getItems() {
        // Returns a copy, so callers cannot change the adapter's list behind its back without a
        // notifyDataSetChanged.
        return new ArrayList<T>(items);
    }
    
    public void clear() {
        setItems(null);
    }
    
    protected void sortItems() {
        if (getComparator() != null) {
            Collections.sort(items, getComparator());
        }
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public T getItem(int position) {
        // Out-of-range positions yield null, so bindView may receive a null item.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds only because every row reaching this branch was inflated above and
            // tagged with its holder.
            holder = (VH)convertView.getTag();
        }
        
        final T item = getItem(position);
        bindView(context, holder, position, item);
        return convertView;
    }
    
    /**
     * 绑定数据
     */
    protected abstract void bindView(Context context, VH holder, int position, T item);
    
    /**
     * 创建ViewHolder
     */
    protected abstract VH createViewHolder(View convertView);
    
    /**
     * 获取排序器，为空则不排序
     */
    protected Comparator<T> getComparator() {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the row position, so after a re-sort the same id may refer to a different
        // item.
        return position;
    }
    
    /**
     * 公共的ViewHolder，持有条目的根View
     */
    public static class CommonListViewHolder {
        
        protected View convertView;
        
        public CommonListViewHolder(View itemView) {
            this.convertView = itemView;
        }
    }
}
