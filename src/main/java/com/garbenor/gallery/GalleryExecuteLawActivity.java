/*
 * Lists the media files stored under the law folder from GalleryFile, queried as a MediaStore
 * path-prefix match, with deletion turned off. In pick mode the title shows a fixed record label.
 * Otherwise a plugin turns the title into a drop-down that filters the list to all items, videos
 * only or images only. The plugin keeps the current choice, passes its MIME pattern to the
 * activity, and filters the loaded items in onFilterItem each time the activity refreshes.
 */
package com.garbenor.gallery;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gallery.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.utils.GalleryLog;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

public class GalleryExecuteLawActivity extends BaseGalleryActivity implements AdapterView.OnItemClickListener 
	{
		
		@Override
		protected void onLoadInit() {
			super.onLoadInit();
			// Pick mode keeps a plain title, so the filter plugin, and with it the drop-down, is
			// registered only when browsing.
			if(isPick()){
				getTextViewTitle().setText(R.string.gallery_executelaw_record);
			}else{
				registerPlugin(new FilterActivityPlugin());
			}
		}
		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
			super.onInitAttribute(ba);
			ba.mHasTitle = true;
			ba.mActivityLayoutId = R.layout.gallery_activity_execute_law;
			ba.mTitleTextStringId = R.string.gallery_all;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			GalleryLog.i(tag, "onResume");
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			GalleryLog.i(tag, "onPause");
		}
		
		@Override
		public String[] getWhereClauseArgs() {
			// The trailing % makes the LIKE a prefix match: a folder of "/sdcard/law/u1" yields
			// the argument "/sdcard/law/u1/%", which matches "/sdcard/law/u1/a.jpg".
			String dir = String.valueOf(GalleryFile.getExecuteLawFile(this));
			if(!dir.endsWith("/")){
				dir += "/";
			}
			return new String[]{escapeLike(dir)+"%"};
		}

		private static String escapeLike(String s) {
			return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		}

		@Override
		public boolean canDelete() {
			return false;
		}

		@Override
		public String getWhereClause() {
			return MediaStore.MediaColumns.DATA + " like ? escape '\\'";
		}
		
		private static class FilterActivityPlugin extends ActivityPlugin<GalleryExecuteLawActivity>
			implements View.OnClickListener,ListPopupWindow.OnMenuClickListener,BaseGalleryActivity.FilterImagePlugin
		{
			TextView mFilterView;
			ArrayList<NameObject> menus;
			NameObject mCurrentMenu;
			
			@Override
			protected void onAttachActivity(final GalleryExecuteLawActivity activity) {
				super.onAttachActivity(activity);
				onAttachFilterView(activity.getTextViewTitle());
				menus = new ArrayList<NameObject>();
				menus.add(new NameObject("", mActivity.getString(R.string.gallery_all)));
				menus.add(new NameObject("video/*", mActivity.getString(R.string.gallery_video)));
				menus.add(new NameObject("image/*", mActivity.getString(R.string.gallery_image)));
				// Selecting the first entry here shows the "all" label in the title and passes the
				// empty MIME type to the activity before anything loads.
				setCurrentMenu(menus.get(0));
			}
			
			public void onAttachFilterView(TextView filterView){
				filterView.setOnClickListener(this);
				filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gallery_top_pulldown, 0);
				filterView.setCompoundDrawablePadding(SystemUtils.dipToPixel(mActivity, 10));
				mFilterView = filterView;
			}
			
			public void setCurrentMenu(NameObject no){
				mCurrentMenu = no;
				notifyCurrentMenuChanged();
			}
			
			public void notifyCurrentMenuChanged(){
				// The title text is updated only once a view is attached, but the activity's MIME
				// type is always updated.
				if(mFilterView != null){
					mFilterView.setText(mCurrentMenu.getName());
				}
				mActivity.setCurrentMimeType(mCurrentMenu.getId());
			}
			
			@Override
			public void onClick(View v) {
				// Each click builds a new popup, shifted 30dp to the left of the title. The arrow
				// switches to pull-up while the popup is open, and the dismiss listener switches
				// it back.
				final ListPopupWindow w = new ListPopupWindow(mActivity);
				ListPopupWindow.SimpleMenuAdapter adapter = new ListPopupWindow.SimpleMenuAdapter();
				adapter.addAll(menus);
				w.setListAdapter(adapter);
				w.setFocusable(true);
				w.showAsDropDown(v, -SystemUtils.dipToPixel(mActivity, 30), 0);
				w.setOnMenuClickListener(this);
				w.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						mFilterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gallery_top_pulldown, 0);
					}
				});
				// Highlights the entry currently in effect so the open list shows the active
				// filter.
				adapter.setSelectItem(mCurrentMenu);
				mFilterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gallery_top_pullup, 0);
			}
			
			@Override
			public ArrayList<IMedia> onFilterItem(ArrayList<IMedia> items) {
				// The id is compared by exact string. Any other id, including "" for all, returns
				// the input list itself rather than a copy.
				String mimeType = mCurrentMenu.getId();
				if("video/*".equals(mimeType)){
					ArrayList<IMedia> tmp = new ArrayList<IMedia>();
					for(IMedia item : items){
						if(item.isVideo()){
							tmp.add(item);
						}
					}
					return tmp;
				}else if("image/*".equals(mimeType)){
					ArrayList<IMedia> tmp = new ArrayList<IMedia>();
					for(IMedia item : items){
						if(item.isImage()){
							tmp.add(item);
						}
					}
					return tmp;
				}
				return items;
			}

			@Override
			public void onMenuClick(ListPopupWindow window, View view,
					int position) {
				// Non-NameObject rows are ignored. A valid pick updates the title and MIME type,
				// closes the popup, and asks the activity to refresh under the new choice.
				Object obj = window.getItemAtPosition(position);
				if(obj instanceof NameObject){
					setCurrentMenu((NameObject)obj);
					window.dismiss();
					mActivity.refresh();
				}
			}
		}
	}
