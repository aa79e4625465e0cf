/*
 * Marker interface declaring no methods, for tagging implementing types.
 */
package com.garbenor.core.module;

public interface LoginActivityInstance {
	
}
