/*
 * Builds one form row that pairs a text field with a horizontal photo strip, either editable in a
 * fill screen or read-only elsewhere. getView inflates the row only when no recycled view is
 * passed in, and at that point picks the edit layout, wires FillActivity helpers and caches the
 * views in a ViewHolder. Every call then rebinds the holder to the current InfoItem. In that
 * rebind, text watchers are detached before setText and attached again afterwards, so only edits
 * made by the user reach them. All rows built by one provider share one name animator.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2AnimationUtils;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogInfoItemUIListener;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogSimpleClickListener;
import com.garbenor.waiqing.utils.WUtils;

public class EditAndPhotoCustomFieldsViewProviderVersion2 extends PhotoViewProviderVersion2 {
	
	/**
	 * Shared by every row this provider binds. Each row's animation watcher is re-targeted to that
	 * row's item id and name view on each bind.
	 */
	private Version2AnimationUtils.NameContentEmptyAnimator mNameAnimator = new Version2AnimationUtils.NameContentEmptyAnimator();
	
	/**
	 * Read only when a row is first inflated. It takes effect only for fill items that are hosted
	 * in a FillActivity.
	 */
	private boolean mUseVoiceRecognition;
	
	public EditAndPhotoCustomFieldsViewProviderVersion2(){
		this(null);
	}
	
	public EditAndPhotoCustomFieldsViewProviderVersion2(PhotoViewProvider.PhotoAdapterCreator commentAdapterCreator) {
		super(commentAdapterCreator);
	}
	
	public EditAndPhotoCustomFieldsViewProviderVersion2 setUseVoiceRecognition(boolean use){
		mUseVoiceRecognition = use;
		return this;
	}
	
	/**
	 * The cast runs only when super.equals is true, because && short-circuits. Two providers that
	 * differ only in the voice flag inflate different edit layouts, so they compare unequal.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) && mUseVoiceRecognition == ((EditAndPhotoCustomFieldsViewProviderVersion2)o).mUseVoiceRecognition;
	}
	
	@Override
	public boolean isBottomLine() {
		return true;
	}

	@Override
	public View getView(final int position, final InfoItemAdapter.InfoItem infoItem,
			View convertView, ViewGroup parent, InfoItemAdapter infoItemAdapter) {
		final EditAndPhotoCustomFieldsViewProviderVersion2.ViewHolder viewHolder;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
			
			// Fill mode is fixed when the row is inflated. A recycled view keeps the layout and
			// wiring chosen here, and later binds only refresh its content.
			final boolean isFillItem = infoItem.isFillItem();
			ViewStub vs = convertView.findViewById(R.id.vsEt);
			if(isFillItem && mUseVoiceRecognition){
				vs.setLayoutResource(R.layout.fields_version2_edit_and_photo_edit_and_voicerecog);
			}else{
				vs.setLayoutResource(R.layout.fields_version2_edit_and_photo_edit);
			}
			// The stub is inflated exactly once per row view. The chosen layout decides whether a
			// tvRecog view exists.
			View v = vs.inflate();
			
			viewHolder = new ViewHolder();
			// This is null when the plain edit layout was inflated. All the voice code below is
			// guarded on that null.
			viewHolder.mTextViewVoiceRecog = (TextView)v.findViewById(R.id.tvRecog);
			convertView.setTag(viewHolder);
			
			TextView tvName = convertView.findViewById(R.id.tvName);
			WUtils.setTextViewBold(tvName);
			viewHolder.mTextViewName = tvName;
			LinearListView llv = convertView.findViewById(R.id.llvPhoto);
			viewHolder.mListView = llv;
			final UIParam param = (UIParam)infoItem.mExtra;
			PhotoViewProviderVersion2.AdapterTag adapterTag = createAdapter(param, isFillItem);
			llv.setAdapter(adapterTag.mGridAdapterWrapper);
			llv.setTag(adapterTag);
			
			EditText tvInfo = convertView.findViewById(R.id.et);
			TextView tvTip = convertView.findViewById(R.id.tv);
			viewHolder.mEditText = tvInfo;
			// Input on this field is limited to 1000 through the shared utility, and it is applied
			// before any per-item filters. setFilters further down may replace it.
			SystemUtils.addEditTextLengthFilter(tvInfo, 1000);
			viewHolder.mTextView = tvTip;
			
			if(isFillItem){
				tvTip.setVisibility(View.GONE);
				tvInfo.setVisibility(View.VISIBLE);
				
				Context ctx = parent.getContext();
				// When the context is not a FillActivity, the row stays editable but gets no edit
				// watcher, voice hookup or keyboard handling.
				if(ctx instanceof FillActivity){
					final FillActivity fa = (FillActivity)ctx;
					// The watcher is built here, and every later bind of this view rebuilds it
					// with the id of the item being bound.
					viewHolder.mEditTextWatcher = new EditFieldsItemTextWatcher(infoItem.getId(), fa);
					if(viewHolder.mTextViewVoiceRecog != null){
						// With the voice button present, the text field's height is no longer
						// capped.
						tvInfo.setMaxHeight(Integer.MAX_VALUE);
						viewHolder.mTextViewVoiceRecog.setOnClickListener(new VoiceRecogSimpleClickListener(fa));
						fa.registerEditTextForClickOutSideHideIMM(viewHolder.mTextViewVoiceRecog);
					}
					
					fa.getEditTextInListViewHelper().manageEditText(tvInfo);
					fa.registerEditTextForClickOutSideHideIMM(tvInfo);
					
					// These filters replace the field's existing filters as a whole.
					if(infoItem.mEditInputFilters != null){
						tvInfo.setFilters(infoItem.mEditInputFilters);
					}
				}
			}else{
				tvTip.setVisibility(View.VISIBLE);
				tvInfo.setVisibility(View.GONE);
			}
		}else{
			// A recycled row carries the holder set at inflation. The voice view, animation
			// watcher and adapter tag are therefore still the ones chosen then.
			viewHolder = (EditAndPhotoCustomFieldsViewProviderVersion2.ViewHolder)convertView.getTag();
		}
		
		final UIParam param = (UIParam)infoItem.mExtra;
		TextView tvName = viewHolder.mTextViewName;
		tvName.setText(infoItem.mName);
		tvName.setTextColor(infoItemAdapter.getNameColorProvider().getNameColor(infoItem.isMustFit()));
		
		LinearListView llv = viewHolder.mListView;
		// The adapter tag was stored on the list view at inflation. It is refreshed here with this
		// item's photos, and changeNow redraws the strip.
		PhotoViewProviderVersion2.AdapterTag adapterTag = (PhotoViewProviderVersion2.AdapterTag)llv.getTag();
		PhotoViewProviderVersion2.updateAdapterTag(adapterTag, param, infoItemAdapter, infoItem);
		llv.changeNow();
		if(infoItem.isFillItem()){
			adapterTag.mPhotoAdapter.setAddPhotoResId(param.mAddPhotoResId);
			EditText tvInfo = viewHolder.mEditText;
			// The tag gives the voice click listener the current item and edit field. The button
			// is disabled while that item is being recognised.
			if(viewHolder.mTextViewVoiceRecog != null){
				viewHolder.mTextViewVoiceRecog.setTag(new VoiceRecogSimpleClickListener.ViewTag(infoItem, tvInfo));
				
				boolean recoging = VoiceRecogInfoItemUIListener.isVoiceRecoging(infoItem);
				WUtils.setViewEnable(viewHolder.mTextViewVoiceRecog,!recoging);
			}
			
			// Both watchers come off before setText. Otherwise the programmatic text from the
			// recycled item would be reported as a user edit.
			if(viewHolder.mEditTextWatcher != null){
				tvInfo.removeTextChangedListener(viewHolder.mEditTextWatcher);
				viewHolder.mEditTextWatcher = new EditFieldsItemTextWatcher(infoItem.getId(), (FillActivity)parent.getContext());
			}
			if(viewHolder.mPlayAnimTextWatcher != null){
				//这里需要移除，无法重用。不然里面的信息没有固定，容易出错 
				tvInfo.removeTextChangedListener(viewHolder.mPlayAnimTextWatcher);
			}
			
			tvInfo.setText(infoItem.mInfo);
			
			//animator
			mNameAnimator.checkPlayAnimation(infoItem.mInfo, infoItem.getId(), tvName);
			// One animation watcher is created per holder and reused. set() points it at the
			// current item id and name view before it is attached again.
			if(viewHolder.mPlayAnimTextWatcher == null){
				viewHolder.mPlayAnimTextWatcher = mNameAnimator.createTextWatcher();
			}
			viewHolder.mPlayAnimTextWatcher.set(infoItem.getId(), tvName);
			tvInfo.addTextChangedListener(viewHolder.mPlayAnimTextWatcher);
			
			// The edit watcher is attached last, after the animation watcher.
			if(viewHolder.mEditTextWatcher != null){
				tvInfo.addTextChangedListener(viewHolder.mEditTextWatcher);
			}
		}else{
			viewHolder.mTextView.setText(infoItem.mInfo);
			
			View viewLine = convertView.findViewById(R.id.viewLine);
			int iPhotoCount = adapterTag.mPhotoAdapter.getRealCount();
			// In read-only rows, an item with no text and no photos is hidden. For example, info
			// "" with 0 photos calls hideItem. Info "abc" with 0 photos is shown, with the divider
			// line hidden.
			if(TextUtils.isEmpty(infoItem.mInfo) && iPhotoCount <= 0){
				infoItemAdapter.hideItem(infoItem);
			}else{
				infoItemAdapter.showItem(infoItem);
				if(iPhotoCount <= 0){
        			viewLine.setVisibility(View.GONE);
        		}else{
        			viewLine.setVisibility(View.VISIBLE);
        		}
			}
		}
		return convertView;
	}
	
	private static class ViewHolder{
		TextView mTextViewName;
		LinearListView mListView;
		EditText		mEditText;
		TextView	mTextView;
		/**
		 * This stays null when the row was not created inside a FillActivity.
		 */
		TextWatcher mEditTextWatcher;
		Version2AnimationUtils.NameContentEmptyAnimator.PlayAnimTextWatcher mPlayAnimTextWatcher;
		
		TextView mTextViewVoiceRecog;
	}
}
