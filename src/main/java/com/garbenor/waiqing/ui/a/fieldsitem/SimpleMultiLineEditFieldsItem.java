/*
 * Shows a multi-line text field that can be paired with a child photo field, and feeds typed text
 * back to the fill form. onBuildChildFieldsItem builds the child into its own adapter and keeps
 * its InfoItem; onBuildInfoItem then picks a view provider from the UI type and whether that child
 * exists; onBuildFillItem attaches text watchers, a fill activity or a find-result plugin to what
 * was picked. When a photo child exists, the values creator is wrapped so a stored record also
 * carries the photo ids.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class SimpleMultiLineEditFieldsItem extends SimpleFieldsItem{

	/**
	 * Inner, not static, because rows read mPhotoInfoItem and mPhotoAdapter from the enclosing
	 * item; the layout is swapped before the base getView ever inflates.
	 */
	private class EditAndPhotoViewProvider extends EditViewProvider{
		
		public EditAndPhotoViewProvider(){
			mLayoutResId = R.layout.fields_edit_and_photo;
		}
		
		@Override
		public View getView(int position, InfoItem info, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			View v = super.getView(position, info, convertView, parent, adapter);
			
			TextView tv = v.findViewById(R.id.tv);
			// The label is forced visible even when editing is off, undoing the INVISIBLE and zero
			// max height the base sets, so the photo part keeps its caption.
			tv.setVisibility(View.VISIBLE);
			tv.setMaxHeight(Integer.MAX_VALUE);
			
			boolean use_edit = info.mUseEdit;
			// A must-fit photo child wins over everything; otherwise a read-only row turns gray,
			// and an editable row keeps the color the base chose.
			if(mPhotoInfoItem.isMustFit()){
				SystemUtils.setTextColorResId(tv, R.color.must_fit_light);
			}else if(!use_edit){
				SystemUtils.setTextColorResId(tv, R.color.gray);
			}
			return v;
		}
		
		@Override
		public void onInitConvertView(View v) {
			// Runs only for newly inflated rows, so the shared photo adapter is attached once per
			// recycled view, not on every bind.
			super.onInitConvertView(v);
			((LinearListView)v.findViewById(R.id.llv)).setAdapter(mPhotoAdapter);
		}
	}
	
	/**
	 * Version-2 row for text only: reuses the edit-and-photo layout with its second label, photo
	 * list and divider hidden, and, unlike the base, sets no top padding.
	 */
	private static class EditViewProviderVersion2 extends EditViewProvider{
		
		@Override
		public View getView(int position, InfoItem info, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			
			View v = convertView;
			if(v == null){
				v = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
				
				EditText editTextValue = v.findViewById(R.id.et);
				TextView textViewName = v.findViewById(R.id.tvName);
				
				v.findViewById(R.id.tv).setVisibility(View.GONE);
				v.findViewById(R.id.llvPhoto).setVisibility(View.GONE);
				v.findViewById(R.id.viewLine).setVisibility(View.GONE);
				
				// No fill activity means a detail screen: the field is disabled and grayed once at
				// inflate time.
				if(mFillActivity == null){
					editTextValue.setEnabled(false);
					SystemUtils.setTextColorResId(textViewName, R.color.gray);
				}else{
					FillActivity a = mFillActivity;
					a.getEditTextInListViewHelper().manageEditText(editTextValue);
					a.registerEditTextForClickOutSideHideIMM(editTextValue);
				}
				
				onInitConvertView(v);
			}
			
			EditText editTextValue = v.findViewById(R.id.et);
			TextView textViewName = v.findViewById(R.id.tvName);
			
			// This item's watchers are removed before setText and added back at the end, so
			// loading the stored value does not notify them and re-binding does not register them
			// twice.
			if(info.mEditTextWatchers != null){
				for(TextWatcher tw : info.mEditTextWatchers){
					editTextValue.removeTextChangedListener(tw);
				}
			}
			
			if(info.mDisplayer == null || info.mDisplayer.displayInfo(textViewName, info.mName, info) == false){
				textViewName.setText(info.mName);
			}
			editTextValue.setText(info.mInfo);
			
			boolean use_edit = info.mUseEdit;
			if(use_edit){
				textViewName.setVisibility(View.VISIBLE);
				textViewName.setMaxHeight(Integer.MAX_VALUE);
				editTextValue.setVisibility(View.VISIBLE);
				
				if(mFillActivity != null){
					editTextValue.setEnabled(true);
					SystemUtils.setTextColorResId(textViewName, info.isMustFit() ? R.color.must_fit_light : R.color.gray);
				}
			}else{
				// INVISIBLE plus a zero max height keeps the view in the layout but takes no
				// height; the visible branch restores the height for recycled views.
				textViewName.setVisibility(View.INVISIBLE);
				textViewName.setMaxHeight(0);
				editTextValue.setVisibility(View.GONE);
			}
			
			if(info.mEditTextWatchers != null){
				for(TextWatcher tw : info.mEditTextWatchers){
					editTextValue.addTextChangedListener(tw);
				}
			}
			
			return v;
		}
	}
	
	/**
	 * Base row for text only; mFillActivity stays null for detail screens and is set by
	 * onBuildFillItem for fill screens, which decides whether the field can be edited.
	 */
	private static class EditViewProvider implements InfoItemAdapter.FillItemViewProvider,
		InfoItemAdapter.SpacingChecker{
		
		FillActivity mFillActivity;
		/**
		 * Subclasses may replace this before getView first inflates, as EditAndPhotoViewProvider
		 * does.
		 */
		int mLayoutResId = R.layout.fields_simple_edit;
		
		@Override
		public View getView(int position, InfoItem info, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			
			View v = convertView;
			if(v == null){
				v = SystemUtils.inflate(parent.getContext(), mLayoutResId);
				
				EditText editTextValue = v.findViewById(R.id.et);
				TextView textViewName = v.findViewById(R.id.tv);
				
				FillActivity a = mFillActivity;
				if(a == null){
					editTextValue.setEnabled(false);
					SystemUtils.setTextColorResId(textViewName, R.color.gray);
				}else{
					a.getEditTextInListViewHelper().manageEditText(editTextValue);
					a.registerEditTextForClickOutSideHideIMM(editTextValue);
				}
				
				onInitConvertView(v);
			}
			
			EditText editTextValue = v.findViewById(R.id.et);
			TextView textViewName = v.findViewById(R.id.tv);
			
			if(info.mEditTextWatchers != null){
				for(TextWatcher tw : info.mEditTextWatchers){
					editTextValue.removeTextChangedListener(tw);
				}
			}
			
			if(info.mDisplayer == null || info.mDisplayer.displayInfo(textViewName, info.mName, info) == false){
				textViewName.setText(info.mName);
			}
			editTextValue.setText(info.mInfo);
			
			if(info.mUseEdit){
				textViewName.setVisibility(View.VISIBLE);
				textViewName.setMaxHeight(Integer.MAX_VALUE);
				editTextValue.setVisibility(View.VISIBLE);
				
				if(mFillActivity != null){
					editTextValue.setEnabled(true);
					SystemUtils.setTextColorResId(textViewName, info.isMustFit() ? R.color.must_fit_light : R.color.gray);
				}
			}else{
				textViewName.setVisibility(View.INVISIBLE);
				textViewName.setMaxHeight(0);
				editTextValue.setVisibility(View.GONE);
			}
			
			// Rows with top space from the adapter get no padding; others get 15 dp converted to
			// pixels.
			if(adapter.hasTopSpace(position)){
				WUtils.setPaddingTop(v, 0);
			}else{
				WUtils.setPaddingTop(v, WUtils.dipToPixel(15));
			}
			
			if(info.mEditTextWatchers != null){
				for(TextWatcher tw : info.mEditTextWatchers){
					editTextValue.addTextChangedListener(tw);
				}
			}
			
			return v;
		}
		
		/**
		 * Reports no spacing for these rows, leaving the gap to the padding set in getView.
		 */
		@Override
		public boolean hasSpacing(InfoItemAdapter adapter, InfoItem info, int position) {
			return false;
		}
		
		/**
		 * Hook for subclasses, called once per newly inflated view after the fill activity wiring.
		 */
		public void onInitConvertView(View v){
		}
	}
	
	/**
	 * Registered under the photo child's id: a find result for the photos is merged into this
	 * field's data context, keeping its text, and the UI refreshed.
	 */
	private class Version2FillActivityPlugin 
		extends ActivityPlugin<FillActivity> implements FillActivity.SetDataContextIdPlugin{

		@Override
		public void onHandleFindResult(String id, DataContext dc) {
			DataContext ori = mActivity.getDataContext(SimpleMultiLineEditFieldsItem.this.getId());
			if(ori == null){
				// With no prior context, one with an empty value is made so the photo result still
				// has a holder.
				ori = new DataContext("");
			}
			
			ori.object = dc.object;
			mActivity.setDataContextUpdateUI(SimpleMultiLineEditFieldsItem.this.getId(), ori);
		}
	}
	
	/**
	 * Set by onBuildInfoItem and later read by onBuildFillItem, so the builds must run in that
	 * order.
	 */
	private InfoItem mInfoItem;
	/**
	 * Stays null unless onBuildChildFieldsItem found the child; most branches test it.
	 */
	private InfoItem mPhotoInfoItem;
	private InfoItemAdapter mPhotoAdapter;

	public SimpleMultiLineEditFieldsItem(String id, String name) {
		super(id, name);
	}

	public SimpleMultiLineEditFieldsItem(String id, int nameResId) {
		super(id, nameResId);
	}
	
	@Override
	public void onBuildChildFieldsItem(FieldsBaseActivity a, FieldsItem item) {
		super.onBuildChildFieldsItem(a, item);
		
		// The child gets its own adapter so its rows can appear inside this item's row instead of
		// the main list.
		InfoItemAdapter photo_adapter = a.createInfoItemAdapter();
		a.onBuildFieldsItem(item, photo_adapter);
		mPhotoAdapter = photo_adapter;
		mPhotoInfoItem = photo_adapter.findInfoItemById(item.getId());
	}
	
	@Override
	public void onBuildFillItem(FillActivity a, InfoItemAdapter adapter) {
		// Switched off before super.onBuildFillItem so that call already sees it off.
		setAutoAddEditLaunchProvider(false);
		super.onBuildFillItem(a, adapter);
		
		if(a.getItemUIType() == ItemUIType.FillVersion2){
			wrapValuesDataContextCreator();
			
			// With a photo child the version-2 provider reads its watcher from the shared UIParam
			// extra, not from the InfoItem's watcher list, and photo results come through the
			// plugin.
			if(mPhotoInfoItem != null){
				((UIParam)mInfoItem.mExtra).mTextWatcher = new EditFieldsItemTextWatcher(getId(), a);
				a.registerIdPlugin(mPhotoInfoItem.getId(), new Version2FillActivityPlugin());
			}else{
				// The cast holds because without a photo child both branches of onBuildInfoItem
				// install an EditViewProvider or a subclass of it.
				EditViewProvider evp = (EditViewProvider)mInfoItem.mViewProvider;
				evp.mFillActivity = a;
				mInfoItem.addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), a));
			}
		}else{
			EditViewProvider evp = (EditViewProvider)mInfoItem.mViewProvider;
			evp.mFillActivity = a;
			
			mInfoItem.addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), a));
		}
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity a,
			List<InfoItem> infos) {
		super.onBuildDetailItems(a, infos);
		wrapValuesDataContextCreator();
	}
	
	/**
	 * Wraps the current creator, or a default keyed by this id, so after the text value is built
	 * the photo id list stored under the child's id is added as a find result; with no photo child
	 * nothing changes.
	 */
	protected void wrapValuesDataContextCreator(){
		if(mPhotoInfoItem != null){
			ValuesDataContextCreator creator = getValuesDataContextCreator();
			if(creator == null){
				creator = new SimpleValuesDataContextCreator(getId());
			}
			final ValuesDataContextCreator final_creator = creator;
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys p) {
					DataContext dc = final_creator.createDataContext(p);
					List<String> ids = p.getListValue(mPhotoInfoItem.getId(), String.class);
					PhotoFieldsItem.buildFindResult(dc, ids);
					return dc;
				}
			});
		}
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType uiType) {
		mInfoItem = super.onBuildInfoItem(uiType);
		
		// Only fill screens edit; detail screens keep the default.
		if(uiType == ItemUIType.Fill || uiType == ItemUIType.FillVersion2){
			mInfoItem.useEdit(true);
		}
		
		if(uiType == ItemUIType.FillVersion2 || uiType == ItemUIType.DetailVersion2){
			
			// The provider depends on mPhotoInfoItem, so a child built after this call would not
			// be reflected here.
			if(mPhotoInfoItem == null){
				mInfoItem.viewProvider(new EditViewProviderVersion2());
			}else{
				// Sharing the child's extra is what lets onBuildFillItem put its text watcher into
				// the UIParam the version-2 provider uses.
				mInfoItem.extra(mPhotoInfoItem.mExtra);
				// When only the child fields are used, the row shows just the photos with the
				// child's label color.
				if(isJustUseChildFields()){
					mInfoItem.nameColorResId(mPhotoInfoItem.mNameColorResId);
					mInfoItem.viewProvider(new PhotoViewProviderVersion2(null));
				}else{
					//更改字段颜色
					if(mPhotoInfoItem.isMustFit()){
						mInfoItem.nameColorResId(mPhotoInfoItem.mNameColorResId);
						// Must-fit coloring comes from the photo child, so the builder's own
						// can-be-empty coloring is turned off.
						getFillInfoBuilder().changeColorByCanEmpty(false);
					}
					
					mInfoItem.viewProvider(new EditAndPhotoCustomFieldsViewProviderVersion2());
				}
			}
		}else{
			if(mPhotoInfoItem == null){
				mInfoItem.viewProvider(new EditViewProvider());
			}else{
				mInfoItem.viewProvider(new EditAndPhotoViewProvider());
				// Only child fields: editing is turned off, leaving the photo list with its
				// caption.
				if(isJustUseChildFields()){
					mInfoItem.useEdit(false);
				}
			}
		}
		
		return mInfoItem;
	}
}
