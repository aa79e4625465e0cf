/*
 * A field of photos. Its value is a DataContext whose "photos" value is the list of photo paths
 * or URLs (buildFindResult / getPhotos); on a fill screen a PhotoFillItemHandler, registered
 * under the field's id, takes and uploads the photos, and sends them under the http key
 * ("pics" unless set).
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhotoFieldsItem extends FieldsItem{

	public static final String KEY_PHOTOS = "photos";

	private UIParam mUIParam;
	private PhotoFillItemHandler mPhotoFillItemHandler;

	public PhotoFieldsItem(String id){
		super(id);
		setHttpKey("pics");
	}

	public PhotoFieldsItem(String id,String name){
		super(id, name);
		setHttpKey("pics");
	}

	@Override
	public PhotoFieldsItem setHttpKey(String key) {
		super.setHttpKey(key);
		return this;
	}

	public PhotoFieldsItem setUIParam(UIParam param){
		mUIParam = param;
		return this;
	}

	public UIParam getUIParam(){
		if(mUIParam == null){
			mUIParam = new UIParam();
		}
		return mUIParam;
	}

	public PhotoFieldsItem setPhotoFillItemHandler(PhotoFillItemHandler handler){
		mPhotoFillItemHandler = handler;
		return this;
	}

	/** Reads the photos from the item's value under the http key (a list or comma text). */
	public PhotoFieldsItem setSimplePhotoValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				DataContext dc = new DataContext("");
				buildFindResult(dc, p.getListValue(getHttpKey(), String.class));
				return dc;
			}
		});
		return this;
	}

	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType uiType) {
		InfoItemAdapter.InfoItem item = super.onBuildInfoItem(uiType).extra(getUIParam());
		if(getInfoItemViewProvider() == null){
			item.viewProvider(uiType.getEditAndPhotoItemViewProvider(null));
		}
		return item;
	}

	@Override
	protected void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		super.onBuildFillItem(activity, adapter);
		PhotoFillItemHandler handler = mPhotoFillItemHandler == null ? new PhotoFillItemHandler() : mPhotoFillItemHandler;
		UIParam param = getUIParam();
		if(param.mOnGridItemClickListener == null){
			param.setOnGridItemClickListener(handler);
		}
		handler.setUIParam(param);
		handler.setHttpName(getHttpKey());
		activity.registerIdPlugin(getId(), handler);
	}

	public static void buildFindResult(DataContext dc,Collection<String> photos){
		dc.setValue(KEY_PHOTOS, photos == null ? new ArrayList<String>() : new ArrayList<String>(photos));
	}

	public static List<String> getPhotos(DataContext dc){
		if(dc == null){
			return new ArrayList<String>();
		}
		ArrayList<String> photos = dc.getValue(KEY_PHOTOS);
		return photos == null ? new ArrayList<String>() : photos;
	}

	public static boolean isEmpty(DataContext dc){
		return getPhotos(dc).isEmpty();
	}

	/** The tag under which a function's water-mark setting is kept. */
	public static String formatWaterTagId(String funId,String key){
		return key + "_" + funId;
	}
}
