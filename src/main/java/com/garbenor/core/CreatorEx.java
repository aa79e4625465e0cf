package com.garbenor.core;

/** Makes a T from two P values (an id and a name, say). */
public interface CreatorEx<T, P> {
	T createObject(P param1, P param2);
}
