/*
 * A popup holding a vertical list menu, with an arrow that points at the anchor view. The
 * constructor inflates the content view first, since the superclass needs it, and then onCreate
 * wires the list. Item clicks go to OnMenuClickListener with the popup and the position.
 * SimpleMenuAdapter draws NameProtocol items and marks the selected ones.
 */
package com.garbenor.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gallery.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.NameProtocol;
import com.garbenor.utils.SystemUtils;

public class ListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private OnMenuClickListener mOnMenuClickListener;
	
	public ListPopupWindow(Context context) {
		// onCreateContentView is static because it must run before the instance exists, as the
		// argument to super.
		super(onCreateContentView(context));
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.xb_popup_animtion);
		onCreate(getContentView());
	}
	
	protected static View onCreateContentView(Context context){
		return SystemUtils.inflate(context, R.layout.gallery_popup_list_vertical);
	}
	
	protected void onCreate(View popView){
		mListView = popView.findViewById(R.id.lv);
		// A transparent selector, cache hint and divider leave item appearance to the item
		// layouts. setDivider can put a visible divider back later.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(this);
	}

	public Object getItemAtPosition(int position){
		return mListView.getItemAtPosition(position);
	}
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(mOnMenuClickListener != null){
			mOnMenuClickListener.onMenuClick(this, view, position);
		}
	}
	
	public void setListAdapter(ListAdapter adapter){
		mListView.setAdapter(adapter);
	}
	
	public void setDivider(Drawable divider){
		mListView.setDivider(divider);
	}
	
	public ListPopupWindow setOnMenuClickListener(OnMenuClickListener listener){
		this.mOnMenuClickListener = listener;
		return this;
	}
	
	public void showAsDropDown(View anchor){
		showAsDropDown(anchor, 0);
		
	}
	public void showAsDropDown(View anchor, int xoff){
		// xoff only moves the arrow, not the popup, which always opens at the anchor's default
		// position.
		super.showAsDropDown(anchor);
		View imageViewArrow = getContentView().findViewById(R.id.indicator);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageViewArrow.getLayoutParams();  
		// Centers the arrow under the anchor: half the anchor's measured width, minus 7 dip in
		// pixels, plus xoff. For example, an anchor 100 px wide with 7 dip = 14 px gives 36 +
		// xoff. The width is 0 if the anchor has not been measured yet.
		params.leftMargin = anchor.getMeasuredWidth()/2-SystemUtils.dipToPixel(anchor.getContext(), 7)+xoff;
		imageViewArrow.setLayoutParams(params);
	}
	
	public static class SimpleMenuAdapter extends SetBaseAdapter<NameProtocol>{

        int mLayoutResId  = R.layout.simple_menu_text;
		
		public SimpleMenuAdapter(){
			
		}
		
		public SimpleMenuAdapter(int layoutId){
			mLayoutResId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), mLayoutResId);
			}
			
			TextView tvText = convertView.findViewById(R.id.tvText);
			NameProtocol protocol = (NameProtocol) getItem(position);
			// Appending an empty string turns a null name into the text null rather than failing.
			tvText.setText(protocol.getName() + "");
			tvText.setSelected(isSelected(protocol));
			return convertView;
		}
	}
	
	public static interface OnMenuClickListener{
		public void onMenuClick(ListPopupWindow listPopupWindow, View view, int position);
	}
}
