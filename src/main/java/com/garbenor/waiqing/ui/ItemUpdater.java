/*
 * Makes the item a screen shows after an event bound to it has ended: from the old item and the
 * event, the item to show.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.Event;

public interface ItemUpdater<T> {
	T onUpdateItem(T item, Event event);
}
