/*
 * A tap on a photo of a list row's horizontal photo strip opens the photo viewer on it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.view.View;

import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.AdapterView;

public class ListPhotoHListViewItemClickListener implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view.getContext() instanceof Activity){
			WUtils.launchPhotosHListView(parent, position, (Activity) view.getContext());
		}
	}
}
