package com.garbenor.core;

/** Says whether a running event should stop. */
public interface EventCanceller {
	boolean cancelEvent(Event event);
}
