/*
 * A tap on a photo of a photo grid opens the photo viewer on it, with all the grid's photos.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

public class ListPhotoGridItemClickListener implements GridAdapterWrapper.OnGridItemClickListener{

	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View v, int position) {
		Object item = wrapper.getWrappedAdapter().getItem(position);
		if(item instanceof String && v.getContext() instanceof Activity){
			ArrayList<String> photos = new ArrayList<String>();
			for(int i = 0; i < wrapper.getWrappedAdapter().getCount(); ++i){
				Object o = wrapper.getWrappedAdapter().getItem(i);
				if(o instanceof String){
					photos.add((String) o);
				}
			}
			LookPhotosActivity.launch((Activity) v.getContext(), (String) item, photos);
		}
	}
}
