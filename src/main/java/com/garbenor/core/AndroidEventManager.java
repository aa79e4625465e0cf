/*
 * The process-wide event bus. Runners are registered per code; pushEvent runs the runner on a
 * background thread and tells the listeners on the main thread, runEvent runs it on the calling
 * thread. An event equal to one already running is not started twice by the *CheckRunning and
 * *Ex forms: the caller gets the running one.
 */
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidEventManager implements EventManager {

	private static AndroidEventManager sInstance;

	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	private final HashMap<Object, OnEventRunner> mRunners = new HashMap<Object, OnEventRunner>();
	/** Listeners under the code's string form: an int code and String.valueOf of it are one event. */
	private final HashMap<String, CopyOnWriteArrayList<OnEventListener>> mListeners = new HashMap<String, CopyOnWriteArrayList<OnEventListener>>();
	private final List<Event> mRunningEvents = new ArrayList<Event>();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new XThreadFactory("event"));
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected AndroidEventManager() {
	}

	public synchronized void registerEventRunner(Object code, OnEventRunner runner) {
		mRunners.put(code, runner);
	}

	@Override
	public void registerEventRunner(int code, OnEventRunner runner) {
		registerEventRunner((Object) code, runner);
	}

	@Override
	public void registerEventRunner(String code, OnEventRunner runner) {
		registerEventRunner((Object) code, runner);
	}

	public synchronized OnEventRunner getEventRunner(Object code) {
		return mRunners.get(code);
	}

	public synchronized void addEventListener(Object code, OnEventListener listener) {
		CopyOnWriteArrayList<OnEventListener> list = mListeners.get(String.valueOf(code));
		if (list == null) {
			list = new CopyOnWriteArrayList<OnEventListener>();
			mListeners.put(String.valueOf(code), list);
		}
		list.addIfAbsent(listener);
	}

	@Override
	public void addEventListener(int code, OnEventListener listener) {
		addEventListener((Object) code, listener);
	}

	@Override
	public void addEventListener(String code, OnEventListener listener) {
		addEventListener((Object) code, listener);
	}

	public synchronized void removeEventListener(Object code, OnEventListener listener) {
		CopyOnWriteArrayList<OnEventListener> list = mListeners.get(String.valueOf(code));
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public void removeEventListener(int code, OnEventListener listener) {
		removeEventListener((Object) code, listener);
	}

	@Override
	public void removeEventListener(String code, OnEventListener listener) {
		removeEventListener((Object) code, listener);
	}

	public void addEventProgressListener(Event e, OnEventProgressListener l) {
		synchronized (e) {
			if (e.mProgressListeners == null) {
				e.mProgressListeners = new CopyOnWriteArrayList<OnEventProgressListener>();
			}
			e.mProgressListeners.add(l);
		}
	}

	public void removeEventProgressListener(Event e, OnEventProgressListener l) {
		synchronized (e) {
			if (e.mProgressListeners != null) {
				e.mProgressListeners.remove(l);
			}
		}
	}

	void notifyEventProgress(final Event e) {
		final List<OnEventProgressListener> ls = e.mProgressListeners;
		if (ls == null || ls.isEmpty()) {
			return;
		}
		final int progress = e.getProgress();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnEventProgressListener l : ls) {
					l.onEventProgress(e, progress);
				}
			}
		});
	}

	// ---------------- push (background) ----------------

	public Event pushEventObject(Object code, OnEventListener listener, boolean checkRunning, Object... params) {
		final Event e = new Event(code, params);
		if (checkRunning) {
			Event running = findRunningEvent(e);
			if (running != null) {
				if (listener != null) {
					running.addEventListener(listener);
				}
				return running;
			}
		}
		if (listener != null) {
			e.addEventListener(listener);
		}
		return runInBackground(e);
	}

	@Override
	public Event pushEvent(int code, Object... params) {
		return pushEventObject(code, null, false, params);
	}

	@Override
	public Event pushEvent(String code, Object... params) {
		return pushEventObject(code, null, false, params);
	}

	public Event pushEventEx(int code, OnEventListener listener, Object... params) {
		return pushEventObject(code, listener, true, params);
	}

	public Event pushEventEx(String code, OnEventListener listener, Object... params) {
		return pushEventObject(code, listener, true, params);
	}

	public Event pushEventCheckRunning(int code, Object... params) {
		return pushEventObject(code, null, true, params);
	}

	public Event pushEventCheckRunning(String code, Object... params) {
		return pushEventObject(code, null, true, params);
	}

	/** Runs the same event object again in the background (its own listeners hear the end again). */
	public Event pushEvent(final Event e) {
		e.setSuccess(false);
		e.setFailException(null);
		return runInBackground(e);
	}

	/** Runs e on the executor; its end is told on the main thread. */
	private Event runInBackground(final Event e) {
		addRunning(e);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute(e);
				runOnMain(new Runnable() {
					@Override
					public void run() {
						notifyEnd(e);
					}
				});
			}
		});
		return e;
	}

	// ---------------- run (calling thread) ----------------

	public Event runEventObject(Object code, EventCanceller canceller, OnEventProgressListener progress, Object... params) {
		Event e = new Event(code, params);
		if (progress != null) {
			addEventProgressListener(e, progress);
		}
		if (canceller != null && canceller.cancelEvent(e)) {
			e.setCancel(true);
			return e;
		}
		addRunning(e);
		execute(e);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyEnd(e);
		} else {
			final Event fe = e;
			removeRunning(fe);
			notifyListenersNow(fe);
		}
		return e;
	}

	@Override
	public Event runEvent(int code, Object... params) {
		return runEventObject(code, null, null, params);
	}

	@Override
	public Event runEvent(String code, Object... params) {
		return runEventObject(code, null, null, params);
	}

	public Event runEventEx(int code, EventCanceller canceller, OnEventProgressListener progress, Object... params) {
		return runEventObject(code, canceller, progress, params);
	}

	public Event runEventEx(String code, EventCanceller canceller, OnEventProgressListener progress, Object... params) {
		return runEventObject(code, canceller, progress, params);
	}

	/** Tells the listeners of code that it happened, without a runner. */
	public Event notifyEvent(int code, Object... params) {
		return notifyEventObject(code, params);
	}

	public Event notifyEvent(String code, Object... params) {
		return notifyEventObject(code, params);
	}

	private Event notifyEventObject(Object code, Object... params) {
		final Event e = new Event(code, params);
		e.setSuccess(true);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				notifyListenersNow(e);
			}
		});
		return e;
	}

	// ---------------- running events ----------------

	public void cancelEvent(Event e) {
		if (e != null) {
			e.setCancel(true);
		}
	}

	public void cancelRunningEvent(Object code) {
		synchronized (mRunningEvents) {
			for (Event e : mRunningEvents) {
				if (e.mCode.equals(code)) {
					e.setCancel(true);
				}
			}
		}
	}

	public boolean hasEventRunning(Object code) {
		synchronized (mRunningEvents) {
			for (Event e : mRunningEvents) {
				if (e.mCode.equals(code)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasEventRunning(Object code, Object[] params) {
		return isEventRunning(code, params);
	}

	public boolean isEventRunning(Object code, Object[] params) {
		return findRunningEvent(new Event(code, params)) != null;
	}

	private Event findRunningEvent(Event e) {
		synchronized (mRunningEvents) {
			int index = mRunningEvents.indexOf(e);
			return index >= 0 ? mRunningEvents.get(index) : null;
		}
	}

	private void addRunning(Event e) {
		synchronized (mRunningEvents) {
			mRunningEvents.add(e);
		}
	}

	private void removeRunning(Event e) {
		synchronized (mRunningEvents) {
			for (int i = mRunningEvents.size() - 1; i >= 0; i--) {
				if (mRunningEvents.get(i) == e) {
					mRunningEvents.remove(i);
				}
			}
		}
	}

	private void execute(Event e) {
		OnEventRunner runner = getEventRunner(e.mCode);
		if (runner == null) {
			// A code without runner is a plain notification: it succeeds.
			e.setSuccess(true);
			return;
		}
		try {
			runner.onEventRun(e);
		} catch (Exception ex) {
			e.setSuccess(false);
			e.setFailException(ex);
			if (ex instanceof com.garbenor.core.http.XHttpException) {
				// the server's error answer: listeners of failed events read its errorid
				org.json.JSONObject jo = ((com.garbenor.core.http.XHttpException) ex).getJSONObjectWrapper().getJSONObject();
				if (jo.has("errorid")) {
					e.addReturnParam(jo);
				}
			}
			FileLogger.getInstance("event").log(new FileLogger.Record(ex));
		}
	}

	private void notifyEnd(Event e) {
		removeRunning(e);
		notifyListenersNow(e);
	}

	private void notifyListenersNow(Event e) {
		List<OnEventListener> own = e.takeEventListeners();
		if (own != null) {
			for (OnEventListener l : own) {
				l.onEventRunEnd(e);
			}
		}
		CopyOnWriteArrayList<OnEventListener> list;
		synchronized (this) {
			list = mListeners.get(e.getStringCode());
		}
		if (list != null) {
			for (OnEventListener l : list) {
				if (own == null || !own.contains(l)) {
					l.onEventRunEnd(e);
				}
			}
		}
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}
