/*
 * Loads a value per list item in the background (doInBackground) and shows it on the item's
 * view holder when it comes; loaded values are kept (addCache puts one in directly). A recycled
 * holder shows only the value of the item it now shows.
 */
package com.garbenor.common.valueloader;

import com.garbenor.core.XApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class AdapterViewValueLoader<V, D, R> {

	private final HashMap<D, R> mCache = new HashMap<D, R>();
	private final Map<V, D> mBound = new WeakHashMap<V, D>();

	public void addCache(D data, R value) {
		synchronized (mCache) {
			mCache.put(data, value);
		}
	}

	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	/** Shows data's value on holder: at once when known, else after loading it. */
	public void bindView(final V holder, final D data) {
		R cached;
		synchronized (mCache) {
			cached = mCache.get(data);
		}
		mBound.put(holder, data);
		if (cached != null) {
			onUpdateView(holder, data, cached);
			return;
		}
		onUpdateEmpty(holder, data);
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final R value = doInBackground(data);
				if (value != null) {
					addCache(data, value);
				}
				XApplication.getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						if (value != null && data.equals(mBound.get(holder))) {
							onUpdateView(holder, data, value);
						}
					}
				});
			}
		});
	}

	/** Shows that the value is not there (yet). */
	public void onUpdateEmpty(V holder, D data) {
	}

	protected abstract R doInBackground(D data);

	public abstract void onUpdateView(V holder, D data, R value);
}
