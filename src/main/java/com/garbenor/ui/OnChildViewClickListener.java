/*
 * Callback for a click on a view inside an adapter row, passing the adapter, the row item, an int
 * id and the view.
 */
package com.garbenor.ui;

import android.view.View;
import android.widget.BaseAdapter;

public interface OnChildViewClickListener {

	public void onChildViewClicked(BaseAdapter adapter,Object item,int id,View view);
}
