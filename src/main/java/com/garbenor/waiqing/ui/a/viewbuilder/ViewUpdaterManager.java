/*
 * Puts a list row together from ViewUpdaters stacked top to bottom: createView builds the parts
 * once, updateView shows an item in every part.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewUpdaterManager{

	private final Context mContext;
	private final List<ViewUpdater> mViewUpdaters = new ArrayList<ViewUpdater>();
	private Object mItem;

	public ViewUpdaterManager(Context context){
		mContext = context;
	}

	public ViewUpdaterManager addViewUpdater(ViewUpdater updater){
		mViewUpdaters.add(updater);
		return this;
	}

	public Context getContext(){
		return mContext;
	}

	public Object getItem(){
		return mItem;
	}

	public View createView(){
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		for(ViewUpdater updater : mViewUpdaters){
			layout.addView(updater.onCreateView(this));
		}
		return layout;
	}

	/** Shows item in a view made by createView. */
	public void updateView(View view,Object item){
		mItem = item;
		LinearLayout layout = (LinearLayout) view;
		for(int i = 0; i < mViewUpdaters.size() && i < layout.getChildCount(); ++i){
			mViewUpdaters.get(i).onUpdateView(this, layout.getChildAt(i));
		}
	}
}
