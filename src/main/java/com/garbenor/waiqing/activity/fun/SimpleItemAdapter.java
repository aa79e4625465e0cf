/*
 * A list adapter that draws each BaseItem with adapter_simple_item and injects its views into a
 * ViewHolder by id name. Subclasses fill the row through onInitViewHolder and onUpdateView.
 * Afterwards, draft rows get a draft marker in front of the info text and a placeholder type text.
 * setActivity links the adapter to a ListItemActivity, which decides the draft check, offline mode
 * and whether user names are shown.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SimpleItemAdapter<E extends BaseItem> extends SetBaseAdapter<E>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(context, R.layout.adapter_simple_item);
			holder = new ViewHolder();
			// Fills the ViewHolder fields from their @ViewInject id names. onInitViewHolder runs
			// once per inflated row, and the holder is kept in the tag for reuse.
			FinalActivity.initInjectedView(holder, convertView);
			
			onInitViewHolder(holder);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BaseItem item = (BaseItem) getItem(position);
		onUpdateView((E) item, holder, convertView);
		
		// Runs after onUpdateView, so the draft marker is prefixed to whatever info text the
		// subclass set.
		if(item.isDraft()){
			SpannableStringBuilder builder = WUtils.buildDraftShowString();
			builder.append(holder.mTextViewInfo.getText());
			holder.mTextViewInfo.setText(builder);
			
			// The placeholder is used only when the subclass left the type empty.
			if (TextUtils.isEmpty(holder.mTextViewType.getText())) {
				holder.mTextViewType.setText(getTypeNoChoose());
			}
		}
		
		return convertView;
	}
	
	
	protected ListItemActivity<E> mActivity;
	
	private String mTypeNoChoose;
	private int mTypeNoChooseStringId;
	private boolean mIsOfflineMode;
	
	public void setActivity(ListItemActivity<E> activity){
		mActivity = activity;
		// Offline mode is read once, when the activity is set.
		mIsOfflineMode = WUtils.isOfflineMode(activity);
	}
	
	public String getTypeNoChoose() {
		// Resolved lazily: an explicit string first, then the string id, then no_choose. Once the
		// value is non-empty it is cached, so a string id set later is ignored.
		if (TextUtils.isEmpty(mTypeNoChoose)) {
			if (mTypeNoChooseStringId != 0) {
				mTypeNoChoose = WUtils.getString(mTypeNoChooseStringId);
			}else{
				mTypeNoChoose = WUtils.getString(R.string.no_choose);
			}
		}
		return mTypeNoChoose;
	}
	
	public SimpleItemAdapter<E> setTypeNoChoose(String typeNoChoose){
		mTypeNoChoose = typeNoChoose;
		return this;
	}
	
	public SimpleItemAdapter<E> setTypeNoChooseStringId(int stringId){
		mTypeNoChooseStringId = stringId;
		return this;
	}
	
	public boolean isShowUserName(String userName){
		// Names are hidden when there is no activity, for the draft adapter, or for a MeLookType
		// view; they are shown in every other case, including a null look type.
		if(mActivity == null){
			return false;
		}
		if(mActivity.getDraftAdapter() == this){
			return false;
		}
		LookType lookType = mActivity.getLookType();
		if(lookType == null){
			return true;
		}
		if(lookType instanceof LookType.MeLookType){
			return false;
		}
		return true;
	}
	
	protected void onInitViewHolder(ViewHolder holder){
	}
	
	protected void onUpdateView(E data,ViewHolder holder,View view){
	}
	
	public boolean isDraftOrOffline(){
		return isDraft() || mIsOfflineMode;
	}
	
	public boolean isDraft(){
		if(mActivity == null){
			return false;
		}
		// An identity check: true only for the adapter instance that the activity holds as its
		// draft adapter.
		return mActivity.mDraftAdapter == this;
	}
	
	public static void setTypeText(TextView tv,String typeName,String subName){
		// For example, "Visit" and "Sub" give "Visit  Sub", with the gray 14dp spans over
		// characters 7 to 10. With an empty typeName, the spans start at 0.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(typeName)){
			ssb.append(typeName).append("  ");
		}
		int last = ssb.length();
		if(!TextUtils.isEmpty(subName)){
			ssb.append(subName);
			ssb.setSpan(new ForegroundColorSpan(
					XApplication.getApplication().getResources().getColor(R.color.gray)),
					last, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(14, true), 
					last, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ssb);
	}
	
	
	/**
	 * The row layout must contain views with these id names for the injection to fill the fields.
	 */
	public static class ViewHolder{
		@ViewInject(idString = "tvStatus")
		public TextView mTextViewStatus;
		@ViewInject(idString = "tvType")
		public TextView mTextViewType;
		@ViewInject(idString = "tvSubType")
		public TextView mTextViewSubType;
		@ViewInject(idString = "tvInfo")
		public TextView mTextViewInfo;
		@ViewInject(idString = "tvTime")
		public TextView mTextViewTime;
	}
}
