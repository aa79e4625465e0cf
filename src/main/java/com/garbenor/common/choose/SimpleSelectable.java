package com.garbenor.common.choose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/** The usual Selectable: chosen items in the order they were chosen. */
public class SimpleSelectable<T> implements Selectable<T> {

	private final LinkedHashSet<T> mSelected = new LinkedHashSet<T>();
	private final List<SelectObserver<T>> mObservers = new ArrayList<SelectObserver<T>>();

	@Override
	public boolean isSelected(T item) {
		return mSelected.contains(item);
	}

	@Override
	public void setSelected(T item, boolean selected) {
		boolean changed = selected ? mSelected.add(item) : mSelected.remove(item);
		if (changed) {
			for (SelectObserver<T> o : new ArrayList<SelectObserver<T>>(mObservers)) {
				o.onSelectChanged(this);
			}
		}
	}

	@Override
	public Collection<T> getSelectedItems() {
		return mSelected;
	}

	@Override
	public int getSelectCount() {
		return mSelected.size();
	}

	@Override
	public void addSelectObserver(SelectObserver<T> observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	@Override
	public void removeSelectObserver(SelectObserver<T> observer) {
		mObservers.remove(observer);
	}
}
