package com.garbenor.core;

/** Passes the progress of a nested event on to the outer event. */
public class EventProgressDelegate implements OnEventProgressListener {

	private final Event mEvent;

	public EventProgressDelegate(Event event) {
		mEvent = event;
	}

	@Override
	public void onEventProgress(Event e, int progress) {
		mEvent.setProgress(progress);
	}
}
