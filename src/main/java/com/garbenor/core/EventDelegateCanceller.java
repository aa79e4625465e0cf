package com.garbenor.core;

/** Cancels a nested event when the outer event it works for is cancelled. */
public class EventDelegateCanceller implements EventCanceller {

	private final Event mEvent;

	public EventDelegateCanceller(Event event) {
		mEvent = event;
	}

	@Override
	public boolean cancelEvent(Event event) {
		return mEvent.isCancel();
	}
}
