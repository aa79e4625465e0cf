/*
 * Shows a single media file, taken from the intent's data URI or its "data" extra, in the viewer's
 * LookBack mode. An optional "list" extra of paths turns on lock-screen mode, where browsing is
 * limited to those files and an empty list shows a no-image screen. An unlock broadcast sends the
 * user to the picker activity and closes this screen. The MediaStore query covers the law folder
 * when the file belongs to it, or otherwise the file's own folder minus the law folder, and law
 * files cannot be deleted.
 */
package com.garbenor.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.gallery.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.GalleryLog;
import com.garbenor.utils.GalleryUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class GalleryLookActivity extends BaseGalleryActivity implements View.OnClickListener{

	final static String tag = "GalleryLookActivity";
	final static String Action_Unlocked = "com.garbenor.xlockscreen.broadcast.keyguard_unlocked";

	String mFilePath;
	String mFileLaw;

	ArrayList<String> mFilePaths = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent fields are read before super.onCreate, so they are set before any base-class
		// setup runs.
		Uri uri = getIntent().getData();
		if (uri == null) {
			mFilePath = getIntent().getStringExtra("data");
		} else {
			mFilePath = GalleryUtils.getRealPathFromUri(this, uri);
		}

		GalleryLog.i(tag, "filePath:" + mFilePath);
		mFilePaths = getIntent().getStringArrayListExtra("list");
		if(mFilePaths != null)
			GalleryLog.i(tag, "list size" + mFilePaths.size());
		super.onCreate(savedInstanceState);
		ViewUtils.setTranslucentStatus(this);
		
		// 注册监听广播
		BroadcastActivityPlugin.get(this).addAction(Action_Unlocked).start();
		registerPlugin(new BroadcastActivityPlugin.OnBroadcastReceiverPlugin() {
			
			@Override
			public void onBroadcastReceive(BaseActivity activity, Intent intent) {
				// On unlock, the picker is started with CLEAR_TOP and this viewer finishes.
				if(Action_Unlocked.equals(intent.getAction())){
					// 跳转到Activity 
					Intent i = new Intent(activity,GalleryManager.sGalleryPickerActivity);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(i);
					GalleryLookActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	@Override
	protected void onLoadInit() {
		super.onLoadInit();
		// The viewer opens only when a path was given.
		if (mFilePath != null) {
			ViewImageActivityPlugin.get(this).setMode(
					ViewImageActivityPlugin.Mode.LookBack).show(mFilePath);
		}

		// A non-null empty list means lock-screen mode with nothing to show. A null list means
		// normal mode.
		if (mFilePaths != null && mFilePaths.isEmpty()) {
			NoResultViewActivityPlugin.get(this)
			.setViewProvider(new NoImageViewProvier()).show();
		}
	}
	
	public boolean isLockScreen() {
		return mFilePaths != null;
	}
	 
	public boolean isLaw() {
		// getFileLaw is called before the null check, so mFileLaw is always cached once this
		// returns; getWhereClauseArgs reads that field directly. A path counts as law if it
		// contains the law folder or the app package name.
		String fileLaw = getFileLaw();
		if(mFilePath == null)
			return false;
		return (fileLaw != null && mFilePath.contains(fileLaw)) || mFilePath.contains(GalleryFile.getAppPackageName(this));
	}
	public String getFileLaw() {
		if(mFileLaw == null){
			mFileLaw = GalleryFile.getExecuteLawFile(this);
			GalleryLog.i(tag, "mFileLaw ："+mFileLaw);
		}
		return mFileLaw;
	}

	@Override
	public boolean canDelete() {
		return !isLaw();
	}

	@Override
	protected ArrayList<IMedia> onFilterItem(ArrayList<IMedia> ial) {
		// In lock-screen mode, after fixList and the base filter, an item is kept only if the path
		// list reports it as contained.
		if (mFilePaths != null && !mFilePaths.isEmpty()) {
			ial = super.onFilterItem(fixList(ial));
			ial.retainAll(mFilePaths);
			return ial;
		}
		return super.onFilterItem(fixList(ial));
	}

	private ArrayList<IMedia> fixList(ArrayList<IMedia> list) {
		// 当前文件不在列表中时补到列表开头
		 GalleryLog.i(tag, "fixList 1"+mFilePath);
		// If the query result lacks the current file but the file exists on disk, an IMedia built
		// from it is put at the head of the list. A missing file is not added.
		if (mFilePath == null){
			return list;
		}
		for(IMedia im : list){
			if ( im.equals(mFilePath)) {
				return list;
			}
		}
        if ( new File(mFilePath).exists()) {
            list.add(0,new IMedia(Uri.parse(mFilePath), mFilePath, new File(mFilePath).lastModified(),
                    GalleryUtils.getMediaType(mFilePath)));
        }
        return list;
	}

	@Override
	public ArrayList<IMediaHanlder> onCreateIMediaHanlders() {
		// With no current file there is nothing to act on, so no handlers are created.
		if (mFilePath == null)
			return null;
		return super.onCreateIMediaHanlders();
	}

	@Override
	public String getWhereClause() {
		if (isLaw()) {
			return MediaStore.MediaColumns.DATA + " like ?";
		} else {
			// For a non-law file such as /sdcard/DCIM/Camera/a.jpg, the arguments are
			// "/sdcard/DCIM/Camera/%" and "<law folder>/%". That covers the file's folder while
			// leaving out anything under the law folder.
			return MediaStore.MediaColumns.DATA + " like ? and " +
					MediaStore.MediaColumns.DATA + " not like ?";
		}
	}

	@Override
	public String[] getWhereClauseArgs() {
		if (isLaw())
			return new String[] { mFileLaw+ "/%" };
		else {
			return new String[] { new File(mFilePath).getParent() + "/%", getFileLaw()+ "/%" };
		}
	}
	
	private class NoImageViewProvier implements NoResultViewActivityPlugin.ViewProvider {

		@Override
		public View getView(ViewGroup parent, View view, Object... objs) {
			// The layout is inflated only on the first call and attached to the parent only if it
			// has no parent yet. The back button runs onBackPressed and the album button goes to
			// onClick.
			if (view == null) {
				view = SystemUtils.inflate(parent.getContext(),
						R.layout.gallery_no_image_locked);
				view.findViewById(R.id.btnBack).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						});
				view.findViewById(R.id.album).setOnClickListener(
						GalleryLookActivity.this);
				if (view.getParent() == null) {
					parent.addView(view, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
				}
			}
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		 // Only the album button is handled, and it asks GalleryUtils to request the lock window.
		 if(v.getId()==R.id.album){
		    	//进入相册列表
		     GalleryUtils.requestLockWindow(this);
		    }
	}
	
}
