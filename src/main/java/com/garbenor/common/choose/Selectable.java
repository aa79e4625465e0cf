package com.garbenor.common.choose;

import java.util.Collection;

/** A set of chosen items that tells its observers of changes. */
public interface Selectable<T> {
	boolean isSelected(T item);

	void setSelected(T item, boolean selected);

	Collection<T> getSelectedItems();

	int getSelectCount();

	void addSelectObserver(SelectObserver<T> observer);

	void removeSelectObserver(SelectObserver<T> observer);
}
