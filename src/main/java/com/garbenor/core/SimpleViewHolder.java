/*
 * Caches the child views of one list-item view so that binding the item again skips repeated
 * findViewById searches. get keeps one holder in the view's tag and returns it on later calls.
 * findView looks each id up once and stores the result in a SparseArray. Every setter helper goes
 * through findView, so each id must name a child of the type that helper expects.
 */
package com.garbenor.core;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.vcard.VCardProvider;

public class SimpleViewHolder {

	private View mConvertView;
	private SparseArray<View> mMapIdToView = new SparseArray<View>();

	public SimpleViewHolder(View view) {
		mConvertView = view;
	}

	public View getConvertView() {
		return mConvertView;
	}
	
	/**
	 * Any tag that is not null is cast to SimpleViewHolder, so the view's tag must be unused or
	 * already hold a holder; any other tag object makes the cast throw ClassCastException.
	 */
	public static SimpleViewHolder get(View view){
		Object tag = view.getTag();
		if(null == tag){
			tag = new SimpleViewHolder(view);
			view.setTag(tag);
		}
		return (SimpleViewHolder) tag;
	}

	/**
	 * The cast to T is unchecked, so a wrong type fails only where the caller assigns the result.
	 * An id with no matching child gives null; SparseArray.get then returns null again, so that id
	 * is searched for on every call.
	 */
	public <T extends View> T findView(int id) {
		View view = mMapIdToView.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			mMapIdToView.put(id, view);
		}
		return (T) view;
	}

	public void setText(int id, CharSequence str) {
		TextView text = findView(id);
		text.setText(str);
	}

	public void setText(int id, int resId,Object...args){
		TextView text = findView(id);
		text.setText(text.getContext().getString(resId, args));
	}
	
	public void setImageResId(int id, int res) {
		ImageView iv = findView(id);
		iv.setImageResource(res);
	}

	public void setImage(int id, String url, int defaultImgId) {
		ImageView view = findView(id);
		XApplication.setBitmap(view, url, defaultImgId);
	}

	public void setVisible(int id, int visible) {
		findView(id).setVisibility(visible);
	}
	
	public void setVisible(int id, boolean bVisible) {
		findView(id).setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}
	
	public void show(int id){
		setVisible(id, View.VISIBLE);
	}
	
	public void hide(int id){
		setVisible(id, View.GONE);
	}
	
	public void setUserAvatar(int id,String userId){
		ImageView iv = findView(id);
		VCardProvider.getInstance().setAvatar(iv, userId);
	}
	
	public void setSelected(int id,boolean selected){
		findView(id).setSelected(selected);
	}
	
	/**
	 * Null and empty text both hide the view and leave its previous text in place.
	 */
	public void setTextEmptyGone(int id,CharSequence text){
		TextView tv = findView(id);
		if(TextUtils.isEmpty(text)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}
	
	public void setBackgroundResource(int id,int resId){
		findView(id).setBackgroundResource(resId);
	}
}
