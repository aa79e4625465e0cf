/*
 * The row of a photo field: its name and a grid of the photos in the item's value. On fill
 * screens the grid ends with the add-photo cell; taps go to the UIParam's grid listener.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.linearlistview.LinearListView;

public class PhotoViewProvider implements FillItemViewProvider{

	/** Makes the adapter of a row's photos. */
	public static interface PhotoAdapterCreator{
		public PhotoAdapter createPhotoAdapter(boolean isFill);
	}

	/** The adapters of one row, kept as the photo list's tag. */
	public static class AdapterTag{
		public PhotoAdapter mPhotoAdapter;
		public GridAdapterWrapper mGridAdapterWrapper;
	}

	public static final int COLUMN_NUM = 4;

	private final PhotoAdapterCreator mPhotoAdapterCreator;

	public PhotoViewProvider(PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
	}

	protected int getLayoutId(){
		return R.layout.fields_photo;
	}

	protected AdapterTag createAdapter(UIParam param,boolean isFill){
		AdapterTag tag = new AdapterTag();
		tag.mPhotoAdapter = mPhotoAdapterCreator == null ? new PhotoAdapter() : mPhotoAdapterCreator.createPhotoAdapter(isFill);
		tag.mPhotoAdapter.setIsCameraAdd(isFill);
		if(param != null){
			tag.mPhotoAdapter.setMaxCount(param.mMaxCount);
		}
		tag.mGridAdapterWrapper = new GridAdapterWrapper(tag.mPhotoAdapter, COLUMN_NUM);
		if(param != null && param.mOnGridItemClickListener != null){
			tag.mGridAdapterWrapper.setOnGridItemClickListener(param.mOnGridItemClickListener);
		}
		return tag;
	}

	/** Shows the item's photos in the row's adapters. */
	public static void updateAdapterTag(AdapterTag tag,UIParam param,InfoItemAdapter adapter,InfoItem item){
		if(param != null && param.mOnGridItemClickListener != null){
			tag.mGridAdapterWrapper.setOnGridItemClickListener(param.mOnGridItemClickListener);
		}
		tag.mPhotoAdapter.replaceAllNotNotify(PhotoFieldsItem.getPhotos(item.mDataContext));
		tag.mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		LinearListView llv;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), getLayoutId());
			llv = convertView.findViewById(R.id.llvPhoto);
			AdapterTag tag = createAdapter((UIParam) item.mExtra, adapter.isFill() && item.isFillItem());
			llv.setAdapter(tag.mGridAdapterWrapper);
			llv.setTag(tag);
		}else{
			llv = convertView.findViewById(R.id.llvPhoto);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(item.mName);
		updateAdapterTag((AdapterTag) llv.getTag(), (UIParam) item.mExtra, adapter, item);
		return convertView;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
