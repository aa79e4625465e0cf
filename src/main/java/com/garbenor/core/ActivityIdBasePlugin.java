/*
 * Marker interface that extends ActivityBasePlugin and adds no methods of its own.
 */
package com.garbenor.core;

public interface ActivityIdBasePlugin extends ActivityBasePlugin{
}
