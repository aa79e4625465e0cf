package com.garbenor.core;

/** Anything with a display name. */
public interface NameProtocol {
	String getName();

	void setName(String name);
}
