/*
 * A list of plug-ins that hands out those of a given type, in the order they were added.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginHelper<T> {

	private final CopyOnWriteArrayList<T> mPlugins = new CopyOnWriteArrayList<T>();

	public void addManager(T plugin) {
		if (plugin != null) {
			mPlugins.addIfAbsent(plugin);
		}
	}

	public void removeManager(Object plugin) {
		mPlugins.remove(plugin);
	}

	@SuppressWarnings("unchecked")
	public <E> List<E> getManagers(Class<E> c) {
		List<E> ret = new ArrayList<E>();
		for (T t : mPlugins) {
			if (c.isInstance(t)) {
				ret.add((E) t);
			}
		}
		return ret;
	}

	public List<T> getAll() {
		return mPlugins;
	}

	public void clear() {
		mPlugins.clear();
	}
}
