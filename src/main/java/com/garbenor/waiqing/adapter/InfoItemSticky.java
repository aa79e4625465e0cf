/*
 * Marks a row provider whose rows stay pinned at the top while the list scrolls under them.
 */
package com.garbenor.waiqing.adapter;

public interface InfoItemSticky{
	public boolean isSticky();
}
