package com.garbenor.common.choose;

/** Told when the choice of a Selectable changes. */
public interface SelectObserver<T> {
	void onSelectChanged(Selectable<T> selectable);
}
