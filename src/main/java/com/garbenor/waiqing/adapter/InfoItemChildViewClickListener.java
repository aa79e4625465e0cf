/*
 * Told of a click on a child view of an info item's row.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;

public interface InfoItemChildViewClickListener{
	public void onInfoItemChildViewClicked(InfoItemAdapter.InfoItem item,int viewId,View view);
}
