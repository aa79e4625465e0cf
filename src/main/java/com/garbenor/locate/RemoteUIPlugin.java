/*
 * Plugin hook that lets app modules add RemoteUIBuilder entries to a shared list.
 */
package com.garbenor.locate;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

public interface RemoteUIPlugin extends AppBaseListener{

	public void onAddRemoteUIBuilder(List<RemoteUIBuilder> list);
}
