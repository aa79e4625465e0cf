/*
 * A list adapter over a List of items: add, remove, replace and look up by id (for IDProtocol
 * items), with observers told when the count changes.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.IDProtocol;
import com.garbenor.core.ToastManager;

import net.tsz.afinal.FinalActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SetBaseAdapter<T> extends BaseAdapter {

	/** Told when the number of items changes. */
	public interface ItemObserver {
		void onItemCountChanged(SetBaseAdapter<?> adapter);
	}

	/** May take an item click before the screen handles it (answer true). */
	public interface OnItemClickIntercepter {
		boolean onInterceptItemClick(Object item);
	}

	protected final List<T> mListObject = new ArrayList<T>();
	protected ToastManager mToastManager = ToastManager.getInstance();
	private List<ItemObserver> mItemObservers;
	private OnItemClickIntercepter mOnItemClickIntercepter;
	private final java.util.Set<T> mSelectItems = new java.util.LinkedHashSet<T>();
	private AnimatableAdapter mAnimatableAdapter;

	/** The animating wrapper shown in place of this adapter, if any. */
	public void setAnimatableAdapter(AnimatableAdapter adapter) {
		mAnimatableAdapter = adapter;
	}

	public AnimatableAdapter getAnimatableAdapter() {
		return mAnimatableAdapter;
	}

	public boolean isSelected(T item) {
		return mSelectItems.contains(item);
	}

	private final List<com.garbenor.common.choose.SelectObserver<T>> mSelectObservers =
			new ArrayList<com.garbenor.common.choose.SelectObserver<T>>();

	/** The selection as a Selectable, whose observers hear each change of it. */
	private final com.garbenor.common.choose.Selectable<T> mSelectable = new com.garbenor.common.choose.Selectable<T>() {
		@Override
		public boolean isSelected(T item) {
			return SetBaseAdapter.this.isSelected(item);
		}

		@Override
		public void setSelected(T item, boolean selected) {
			if (selected) {
				addSelectItem(item);
			} else {
				removeSelectItem(item);
			}
		}

		@Override
		public Collection<T> getSelectedItems() {
			return mSelectItems;
		}

		@Override
		public int getSelectCount() {
			return mSelectItems.size();
		}

		@Override
		public void addSelectObserver(com.garbenor.common.choose.SelectObserver<T> observer) {
			mSelectObservers.add(observer);
		}

		@Override
		public void removeSelectObserver(com.garbenor.common.choose.SelectObserver<T> observer) {
			mSelectObservers.remove(observer);
		}
	};

	public com.garbenor.common.choose.Selectable<T> getSelectable() {
		return mSelectable;
	}

	private void notifySelectChanged() {
		for (com.garbenor.common.choose.SelectObserver<T> o : new ArrayList<com.garbenor.common.choose.SelectObserver<T>>(mSelectObservers)) {
			o.onSelectChanged(mSelectable);
		}
	}

	public void addSelectItem(T item) {
		if (mSelectItems.add(item)) {
			notifyDataSetChanged();
			notifySelectChanged();
		}
	}

	public void addAllSelectItem(Collection<? extends T> items) {
		mSelectItems.addAll(items);
		notifyDataSetChanged();
		notifySelectChanged();
	}

	public void removeSelectItem(T item) {
		if (mSelectItems.remove(item)) {
			notifyDataSetChanged();
			notifySelectChanged();
		}
	}

	public void clearSelectItem() {
		mSelectItems.clear();
		notifyDataSetChanged();
		notifySelectChanged();
	}

	private boolean mMultiSelect;

	/** Selection keeps several items (setSelectItem adds instead of replacing). */
	public void setMultiSelectMode() {
		mMultiSelect = true;
	}

	/** The selected item: alone, or added in multi-select mode. */
	public void setSelectItem(T item) {
		if (!mMultiSelect) {
			mSelectItems.clear();
		}
		mSelectItems.add(item);
		notifyDataSetChanged();
		notifySelectChanged();
	}

	public void toggleSelectItem(T item) {
		if (isSelected(item)) {
			removeSelectItem(item);
		} else {
			setSelectItem(item);
		}
	}

	/** The first selected item, or null. */
	public T getSelectItem() {
		return mSelectItems.isEmpty() ? null : mSelectItems.iterator().next();
	}

	public java.util.Set<T> getAllSelectItem() {
		return mSelectItems;
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < mListObject.size() ? mListObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void registerItemObserver(ItemObserver observer) {
		if (mItemObservers == null) {
			mItemObservers = new ArrayList<ItemObserver>();
		}
		if (!mItemObservers.contains(observer)) {
			mItemObservers.add(observer);
		}
	}

	public void unregisterItemObserver(ItemObserver observer) {
		if (mItemObservers != null) {
			mItemObservers.remove(observer);
		}
	}

	public void setOnItemClickIntercepter(OnItemClickIntercepter i) {
		mOnItemClickIntercepter = i;
	}

	public OnItemClickIntercepter getOnItemClickIntercepter() {
		return mOnItemClickIntercepter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mItemObservers != null) {
			for (ItemObserver o : new ArrayList<ItemObserver>(mItemObservers)) {
				o.onItemCountChanged(this);
			}
		}
	}

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	/** Adds item at the end; the animating wrapper, if any, does not animate its row. */
	public void addItemWithoutAnim(T item) {
		if (mAnimatableAdapter != null) {
			mAnimatableAdapter.setAnimated(mListObject.size());
		}
		addItem(item);
	}

	public void addItem(int index, T item) {
		mListObject.add(index, item);
		notifyDataSetChanged();
	}

	public void addAllItem(Collection<? extends T> items) {
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	public <E extends T> void addAll(Collection<E> items) {
		addAllItem(items);
	}

	public <E extends T> void replaceAll(Collection<E> items) {
		mListObject.clear();
		if (items != null) {
			mListObject.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		if (mListObject.remove(item)) {
			notifyDataSetChanged();
		}
	}

	public void removeAllItem(Collection<?> items) {
		if (mListObject.removeAll(items)) {
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public T removeItemById(String id) {
		T t = (T) getItemById(id);
		if (t != null) {
			removeItem(t);
		}
		return t;
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}

	public List<T> getAllItem() {
		return mListObject;
	}

	public int indexOf(Object item) {
		return mListObject.indexOf(item);
	}

	public boolean contains(Object item) {
		return mListObject.contains(item);
	}

	/** The first IDProtocol item with that id, or null. */
	public Object getItemById(String id) {
		if (id == null) {
			return null;
		}
		for (T t : mListObject) {
			if (t instanceof IDProtocol && id.equals(((IDProtocol) t).getId())) {
				return t;
			}
		}
		return null;
	}

	/**
	 * A recycled view or a new one from resId whose tag is a new holderClass, its view fields
	 * bound by id (ViewInject).
	 */
	public <H> View buildConvertView(Class<H> holderClass, View convertView, Context context, int resId) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resId, null);
			try {
				Constructor<H> c = holderClass.getDeclaredConstructor();
				c.setAccessible(true);
				H h = c.newInstance();
				FinalActivity.initInjectedView(h, convertView);
				convertView.setTag(h);
			} catch (Exception e) {
				throw new IllegalArgumentException("holder " + holderClass.getName(), e);
			}
		}
		return convertView;
	}
}
