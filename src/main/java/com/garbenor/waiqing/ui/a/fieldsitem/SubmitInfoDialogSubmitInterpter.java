/*
 * Intercepts a form submit and first shows a dialog listing the items to be submitted. The dialog
 * and its adapter are built once on first use and reused; each showing resizes the list and
 * replaces its contents. The Modify button only closes the dialog, while Submit resumes the held
 * submit through continueSubmit and then closes it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

import java.util.Collection;

import net.tsz.afinal.annotation.view.ViewInject;

public class SubmitInfoDialogSubmitInterpter extends ActivityPlugin<FillActivity> 
							implements FillActivity.SubmitIntercepter,View.OnClickListener{
	
	protected static class ViewHolder{
		/**
		 * Filled from the row layout by the view id names given here when buildConvertView creates
		 * the row.
		 */
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvValue")
		public TextView mTextViewValue;
	}
	
	protected static class SubmitInfoAdapter extends SetBaseAdapter<InfoItem>{

		public SubmitInfoAdapter(){
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = buildConvertView(ViewHolder.class, convertView, parent.getContext(), 
					R.layout.adapter_submit_info);
			
			ViewHolder vh = (ViewHolder)v.getTag();
			InfoItem item = (InfoItem)getItem(position);
			onUpdateView(vh, item, position,v);
			return v;
		}
		
		public void onUpdateView(ViewHolder vh,InfoItem info,int position,View convertView){
			vh.mTextViewName.setText(info.mName);
			// Without a displayer the raw text is shown; with one, the displayer renders the
			// value, whose return is ignored here, and the text turns red.
			if(info.mDisplayer == null){
				vh.mTextViewValue.setText(info.mInfo);
			}else{
				info.mDisplayer.displayInfo(vh.mTextViewValue, info.mInfo, info);
				SystemUtils.setTextColorResId(vh.mTextViewValue, R.color.red_light);
			}
		}
	}
	
	protected SubmitInfoAdapter	mSubmitInfoAdapter;
	protected Dialog mSubmitInfoDialog;
	
	@Override
	public boolean onInterceptSubmit() {
		showSubmitInfoDialog(mActivity.getSubmitInfoDialogItems());
		return true;
	}
	
	public void showSubmitInfoDialog(Collection<InfoItem> col){
		// Built lazily on first use and kept, so later showings reuse the same dialog and adapter.
		if(mSubmitInfoDialog == null){
			mSubmitInfoDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mSubmitInfoDialog.setContentView(R.layout.dialog_submit_info);
			mSubmitInfoDialog.findViewById(R.id.btnModify).setOnClickListener(this);
			mSubmitInfoDialog.findViewById(R.id.btnSubmit).setOnClickListener(this);
			
			ListView lv = mSubmitInfoDialog.findViewById(R.id.lv);
			mSubmitInfoAdapter = new SubmitInfoAdapter();
			lv.setDivider(null);
			lv.setAdapter(mSubmitInfoAdapter);
		}
		
		ListView lv = mSubmitInfoDialog.findViewById(R.id.lv);
		// The list is sized for at most 8 rows; with 12 items it gets 8 rows high and scrolls,
		// with 3 items it is 3 rows high.
		setSubmitDialogListViewHeight(lv,Math.min(col.size(), 8));
		
		mSubmitInfoAdapter.replaceAll(col);
		
		mSubmitInfoDialog.show();
	}
	
	protected void setSubmitDialogListViewHeight(ListView lv,int items){
		// Each row counts as 30 dp, so 8 rows give 240 dp converted to pixels.
		int height = items*SystemUtils.dipToPixel(mActivity, 30);
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		lp.height = height;
		lv.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnModify){
			if(mSubmitInfoDialog != null){
				mSubmitInfoDialog.dismiss();
			}
		}else if(id == R.id.btnSubmit){
			// The submit is resumed before the dialog is dismissed.
			mActivity.continueSubmit(this);
			if(mSubmitInfoDialog != null){
				mSubmitInfoDialog.dismiss();
			}
		}
	}
}
