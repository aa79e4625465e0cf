package com.garbenor.core;

/** Makes a T from a P. */
public interface Creator<T, P> {
	T createObject(P param);
}
