/*
 * Plugin hook that may reorder a list of RemoteUIBuilder entries in place.
 */
package com.garbenor.locate;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

public interface RemoteUISortPlugin extends AppBaseListener{

	public void onSortRemoteUI(List<RemoteUIBuilder> list);
}
