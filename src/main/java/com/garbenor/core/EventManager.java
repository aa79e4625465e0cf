/*
 * The event bus contract: runners do the work of a code, listeners hear when an event of a code
 * (or one pushed event) has ended.
 */
package com.garbenor.core;

public interface EventManager {

	interface OnEventListener {
		void onEventRunEnd(Event event);
	}

	interface OnEventRunner {
		void onEventRun(Event event) throws Exception;
	}

	void registerEventRunner(int code, OnEventRunner runner);

	void registerEventRunner(String code, OnEventRunner runner);

	void addEventListener(int code, OnEventListener listener);

	void addEventListener(String code, OnEventListener listener);

	void removeEventListener(int code, OnEventListener listener);

	void removeEventListener(String code, OnEventListener listener);

	Event pushEvent(int code, Object... params);

	Event pushEvent(String code, Object... params);

	Event runEvent(int code, Object... params);

	Event runEvent(String code, Object... params);
}
