/*
 * Creates the custom field type that stores a text plus a list of photo paths in one JSON value.
 * The creator builds a PicTextCustomFieldsItem and registers itself as the empty check, so a value
 * counts as empty only when both the text and the photos are empty. The item parses saved content
 * into a DataContext. For fill screens it plugs a PicTextCustomFieldsHandler into the photo
 * machinery, and for other screens it emits a single info item with an edit-and-photo view.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.DetailPhotoClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONObject;

public class PicTextCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator, DataContextEmptyChecker{

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields customFields, String content) {
		return new PicTextCustomFieldsItem(content).setCustomFieldsEmptyChecker(this);
	}

	/**
	 * Returns true only when both parts are empty: no display text and no photos according to
	 * PhotoFieldsItem.isEmpty.
	 */
	@Override
	public boolean onCheckEmpty(DataContext dataContext) {
		return TextUtils.isEmpty(dataContext.showString) 
				&& PhotoFieldsItem.isEmpty(dataContext);
	}
	
	private static class PicTextCustomFieldsItem extends PhotoFieldsItem{

		public PicTextCustomFieldsItem(String content) {
			super(content);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter infoItemAdapter) {
			// A single handler instance serves both as the delete listener and as the photo fill
			// handler. The key, UI parameters and view provider must all be set before
			// super.onBuildFillItem runs.
			PicTextCustomFieldsHandler handler = new PicTextCustomFieldsHandler(getCustomFields());
			setHttpKey("pic").setUIParam(buildUIParam().setOnDelListener(handler))
				.setPhotoFillItemHandler(handler)
				.setInfoItemViewProvider(activity.getItemUIType().getEditAndPhotoItemViewProvider(null,true));
			
			super.onBuildFillItem(activity, infoItemAdapter);
		}

		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields customFields,
				String content, ItemUIType itemUIType) {
			// Null or empty content produces no DataContext. Otherwise "text" is used for both
			// constructor arguments, and the strings in the "pic" array become the photo results.
			if(!TextUtils.isEmpty(content)){
				JSONObject jsonContent = WUtils.safeToJsonObject(content);
				String text = WUtils.safeGetString(jsonContent, "text");
				DataContext dataContext = new DataContext(text, text);
				buildFindResult(dataContext, JsonParseUtils.parseArrays(jsonContent, "pic", String.class));
				return dataContext;
			}
			return null;
		}
		
		@Override
		protected void onBuildInfoItem(BaseActivity activity,
				ItemUIType itemUIType, List<InfoItemAdapter.InfoItem> outListInfoItem) {
			UIParam param = buildUIParam();
			// Only detail screens make the photos clickable.
			if(itemUIType.isDetail()){
				param.setOnGridItemClickListener(new DetailPhotoClickListener());
			}
			InfoItemAdapter.InfoItem item = InfoItemAdapter.InfoItem.build(getId(), getName()).extra(param)
					.viewProvider(itemUIType.getEditAndPhotoItemViewProvider(null));
			outListInfoItem.add(item);
		}
		
		/**
		 * Builds a new UIParam on every call, so the fill path and the info path never share an
		 * instance.
		 */
		public UIParam buildUIParam(){
			return new UIParam().setAddPhotoText(false).setAddTip(false).setPaddingBottom(0).setPhotoTextPaddingTop(0);
		}
	}
	
}
