package com.garbenor.core;

/** Anything with a string id. */
public interface IDProtocol {
	String getId();
}
