/*
 * The choice of a chooser screen: the items chosen, in the order chosen. Single choice keeps one
 * item. With an ItemParentProvider, a chosen department covers its children: choosing it drops
 * its chosen children, and removing one child of a chosen department puts the other children in
 * its place. A "no item" (ChooseParamProvider.isNoItem) stands alone. ChooseIntercepterPlugins of
 * the screen may refuse adds and removes; ChooseChangePlugins are told of every change.
 */
package com.garbenor.waiqing.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class ChooseActivityPlugin<T> extends ActivityPlugin<BaseActivity> {

	public interface ChooseChangePlugin<T> extends ActivityBasePlugin {
		void onChooseChanged(ChooseActivityPlugin<T> plugin);
	}

	/** Answers true to refuse the add or remove, or to show an item as chosen. */
	public interface ChooseIntercepterPlugin<T> extends ActivityBasePlugin {
		boolean onInterceptAddItem(T item);

		boolean onInterceptRemoveItem(T item);

		boolean onInterceptIsChooseItem(T item);
	}

	public interface ItemParentProvider<T> {
		T getParent(T item);

		/** The item's parent's children, the item among them. */
		Collection<T> getBrothers(T item);

		boolean isParentEquals(T item, T other);
	}

	public interface ChooseParamProvider<T> {
		boolean isMultiChoose();

		boolean isDepartSelectable();

		boolean isNoItem(T item);
	}

	private final LinkedHashSet<T> mChooseItems = new LinkedHashSet<T>();
	private ItemParentProvider<T> mItemParentProvider;
	private ChooseParamProvider<T> mChooseParamProvider;

	public ChooseActivityPlugin<T> setItemParentProvider(ItemParentProvider<T> p) {
		mItemParentProvider = p;
		return this;
	}

	public ChooseActivityPlugin<T> setChooseParamProvider(ChooseParamProvider<T> p) {
		mChooseParamProvider = p;
		return this;
	}

	/** The item as it is kept; subclasses may copy it. */
	public T onConvertItem(T item) {
		return item;
	}

	public void addChooseItem(T item) {
		if (addChooseItemImpl(item)) {
			notifyChooseChanged();
		}
	}

	public void addAllChoose(Collection<? extends T> items) {
		boolean changed = false;
		for (T item : items) {
			changed |= addChooseItemImpl(item);
		}
		if (changed) {
			notifyChooseChanged();
		}
	}

	/** Chooses a "no item": it replaces every other choice. */
	public void addNoItem(T item) {
		mChooseItems.clear();
		mChooseItems.add(onConvertItem(item));
		notifyChooseChanged();
	}

	public void removeChooseItem(T item) {
		for (ChooseIntercepterPlugin<T> p : getIntercepters()) {
			if (p.onInterceptRemoveItem(item)) {
				return;
			}
		}
		if (removeImpl(item)) {
			notifyChooseChanged();
		}
	}

	public void removeAllChoose() {
		if (!mChooseItems.isEmpty()) {
			mChooseItems.clear();
			notifyChooseChanged();
		}
	}

	public void toggleChooseItem(T item) {
		if (isChooseItem(item)) {
			removeChooseItem(item);
		} else {
			addChooseItem(item);
		}
	}

	/** Chosen itself, through a chosen parent, or shown as chosen by an intercepter. */
	public boolean isChooseItem(T item) {
		for (ChooseIntercepterPlugin<T> p : getIntercepters()) {
			if (p.onInterceptIsChooseItem(item)) {
				return true;
			}
		}
		return mChooseItems.contains(item) || findChosenParent(item) != null;
	}

	/** Whether parent stands above child in the tree. */
	public boolean isChild(T parent, T child) {
		if (mItemParentProvider == null || parent == null || child == null) {
			return false;
		}
		T p = mItemParentProvider.getParent(child);
		while (p != null) {
			if (mItemParentProvider.isParentEquals(p, parent)) {
				return true;
			}
			p = mItemParentProvider.getParent(p);
		}
		return false;
	}

	public boolean hasNoItem() {
		if (mChooseParamProvider != null) {
			for (T item : mChooseItems) {
				if (mChooseParamProvider.isNoItem(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Several items may be chosen unless the parameter provider says otherwise. */
	public boolean isMultiChoose() {
		return mChooseParamProvider == null || mChooseParamProvider.isMultiChoose();
	}

	/** Departments may be chosen unless the parameter provider says otherwise. */
	public boolean isDeptSelect() {
		return mChooseParamProvider == null || mChooseParamProvider.isDepartSelectable();
	}

	public int getChooseCount() {
		return mChooseItems.size();
	}

	public Collection<T> getChooseItems() {
		return Collections.unmodifiableCollection(mChooseItems);
	}

	private boolean addChooseItemImpl(T item) {
		for (ChooseIntercepterPlugin<T> p : getIntercepters()) {
			if (p.onInterceptAddItem(item)) {
				return false;
			}
		}
		T kept = onConvertItem(item);
		if (mChooseItems.contains(kept) || findChosenParent(kept) != null) {
			return false;
		}
		boolean multi = mChooseParamProvider == null || mChooseParamProvider.isMultiChoose();
		if (!multi || hasNoItem() || (mChooseParamProvider != null && mChooseParamProvider.isNoItem(kept))) {
			mChooseItems.clear();
		} else if (mChooseParamProvider == null || mChooseParamProvider.isDepartSelectable()) {
			List<T> children = new ArrayList<T>();
			for (T chosen : mChooseItems) {
				if (isChild(kept, chosen)) {
					children.add(chosen);
				}
			}
			mChooseItems.removeAll(children);
		}
		mChooseItems.add(kept);
		return true;
	}

	private boolean removeImpl(T item) {
		if (mChooseItems.remove(item)) {
			return true;
		}
		T parent = findChosenParent(item);
		if (parent == null) {
			return false;
		}
		// The chosen parent gives way to the children on the path down to item, less that path.
		mChooseItems.remove(parent);
		T child = item;
		while (child != null && !mItemParentProvider.isParentEquals(child, parent)) {
			for (T brother : mItemParentProvider.getBrothers(child)) {
				if (!brother.equals(child)) {
					mChooseItems.add(brother);
				}
			}
			child = mItemParentProvider.getParent(child);
		}
		return true;
	}

	private T findChosenParent(T item) {
		if (mItemParentProvider == null) {
			return null;
		}
		for (T chosen : mChooseItems) {
			if (isChild(chosen, item)) {
				return chosen;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<ChooseIntercepterPlugin<T>> getIntercepters() {
		List<ChooseIntercepterPlugin<T>> ret = new ArrayList<ChooseIntercepterPlugin<T>>();
		if (mActivity != null) {
			for (ChooseIntercepterPlugin<?> p : mActivity.getPlugins(ChooseIntercepterPlugin.class)) {
				ret.add((ChooseIntercepterPlugin<T>) p);
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	protected void notifyChooseChanged() {
		if (mActivity != null) {
			for (ChooseChangePlugin<?> p : mActivity.getPlugins(ChooseChangePlugin.class)) {
				((ChooseChangePlugin<T>) p).onChooseChanged(this);
			}
		}
	}
}
