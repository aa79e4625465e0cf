/*
 * An id plugin told the id it was registered under.
 */
package com.garbenor.waiqing.activity.fun;

public interface IdPluginCallback{
	public void pluginRegistered(String id);
}
