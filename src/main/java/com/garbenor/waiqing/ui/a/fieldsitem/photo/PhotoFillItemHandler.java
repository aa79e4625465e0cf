/*
 * Manages one photo field of a fill form. It owns a PhotoAdapter whose contents are mirrored into
 * the activity's DataContext under the plugin id. Grid taps launch the camera, the gallery picker
 * or a photo viewer, and returned images are written as new temp camera files, with or without a
 * watermark. pluginRegistered must run first, because it creates the adapter and gets the upload
 * helper. A one-shot mHandleResult flag, set on launch and consumed by needHandleResult, makes
 * only the handler that started an activity act on its result. On submit the photos become a JSON
 * array of uploaded URLs, or copies for drafts and offline saves.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.NameObject;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.choose.ChoosePhotoActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillPhotoLookActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.draft.DraftPhotoCopyer;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.UploadFileSubmitIntercepter;
import com.garbenor.waiqing.ui.offline.OfflinePhotoCopyer;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class PhotoFillItemHandler extends ActivityPlugin<FillActivity> 
				implements GridAdapterWrapper.OnGridItemClickListener, 
				FillActivity.SetDataContextIdPlugin,
				BaseActivity.ChoosePictureEndPlugin,
				DataContextEmptyChecker,
				FillActivity.GetPhotoInfoPlugin,
				FillActivity.CheckFillChangePlugin,
				IdPluginCallback,
				UploadFileSubmitIntercepter.UploadFilePlugin,
				EditAdapterWrapper.OnDelListener,
				FillActivity.CheckShowCancelFillDialogPlugin,
				FillActivity.FillDataContextHttpValueProvider,
				UploadFileHandler.OnBitmapErrorListener{

	/**
	 * onActivityResult matches these codes first, then checks the one-shot flag before acting on
	 * the result.
	 */
	public final static int RequestCode_LookPhoto = 3000;
	public final static int RequestCode_ChoosePicture = 3001;
	
	private PhotoAdapter mPhotoAdapter;
	/**
	 * Key under which the photo JSON array goes into the submit values; setHttpName changes it.
	 */
	private String mPhotoHttpName = "pics";
	/**
	 * True while a launch started by this handler is pending. It is saved per plugin id in the
	 * instance state so it survives activity recreation.
	 */
	private boolean mHandleResult;
	private String mId;
	/**
	 * Set by the add and remove paths and by delete confirmations, but not by replacePhotos,
	 * replacePhotosNotNotify or onHandleFindResult, so loading existing data is not reported as a
	 * change.
	 */
	private boolean mPhotoChanged;
	private XUploadFileActivityPlugin mUploadFileHelper;
	/**
	 * One-shot override that forces a watermark on the next addWaterMark call whatever the module
	 * settings, then clears itself.
	 */
	private boolean mAddWaterMaskOnce;
	private boolean mAddWaterMask = true;//默认功能模块允许添加水印
	private ChoosePictureProvider mChoosePictureProvider;
	//是否仅仅是使用拍照，有些时候不会使用光套图片
	private boolean mOnlyCamera = true;
	private GridAdapterWrapper.OnGridItemClickListener mOnGridItemClickListener;
	
	private WaterMarkHandler mWaterMarkHandler = new WaterMarkHandler();
	private UIParam mUIParam;
	
	/**
	 * Maps each generated temp path to the gallery path it was made from. mSortSelectPic holds
	 * those gallery paths in selection order for the picker. Both are created on the first gallery
	 * pick and stay null for camera-only use.
	 */
	private HashMap<String, String> mMapPathToSelectPic;
	private ArrayList<String> mSortSelectPic;
	private WaterInterface mWaterInterface;
	
	public XUploadFileActivityPlugin getUploadFileHelper(){
        return mUploadFileHelper;
    }
	
	/**
	 * Refreshes the grid on every media-scanner scan-file broadcast. It is registered in
	 * onAttachActivity and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mPhotoAdapter != null){
				mPhotoAdapter.notifyDataSetChanged();
			}
		}
	};
	
	public void setUIParam(UIParam uiParam){
		mUIParam = uiParam;
	}
	
	@Override
    protected void onAttachActivity(FillActivity activity) {
        super.onAttachActivity(activity);
        
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
    }
	
	/**
	 * setUIParam must have been called before registration, because mUIParam.mMaxCount sizes the
	 * adapter here. The observer below rebuilds the field's result from the adapter on every data
	 * change and pushes it to the activity, so any adapter mutation updates the form.
	 */
	@Override
	public void pluginRegistered(String pluginId) {
		mId = pluginId;
		FillActivity activity = mActivity;
		mPhotoAdapter = onCreatePhotoAdapter();
		mPhotoAdapter.setMaxCount(mUIParam.mMaxCount);
		mPhotoAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				
				DataContext result = mActivity.getFindResult(mId);
				if(result == null){
					result = new DataContext("");
				}
				PhotoFieldsItem.buildFindResult(result, mPhotoAdapter.getAllItem());
				mActivity.setDataContextUpdateUI(mId, result);
			}
		});
		
		// The location provider is stored as an activity tag keyed by its class name, so several
		// photo handlers on one activity share a single instance.
		UploadFileSubmitIntercepter intercepter = UploadFileSubmitIntercepter.register(mActivity);
        String key = WaterMarkFillActivityLocationProvider.class.getName();
        if(activity.getTag(key) == null){
            WaterMarkFillActivityLocationProvider provider = new WaterMarkFillActivityLocationProvider();
            activity.setTag(key, provider);
            activity.registerPlugin(provider);
        }
        
        mUploadFileHelper = intercepter.getUploadHelper();
        mUploadFileHelper.setOnBitmapErrorListener(this);
        
        // Excludes this field's id from the generic draft data and starts it as an empty
        // DataContext.
        activity.addIgoneDraftId(mId);
        activity.setEmptyDataContext(mId);
        
        // A provider given through setChoosePictureProvider before registration takes priority
        // over the function configuration.
        if(mChoosePictureProvider == null){
        	mChoosePictureProvider = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity)).getChoosePictureProvider();
        }
	}
	
	protected PhotoAdapter onCreatePhotoAdapter(){
		return new PhotoAdapter();
	}
	
	/**
	 * After syncing the data context, this drops mapping entries whose temp path has left the
	 * adapter and removes their gallery path from the ordered list, so the picker stops
	 * preselecting them. Keys are collected first because removing from the map while iterating
	 * its key set would throw.
	 */
	protected void onPhotoChanged(){
		onSetDataContext();
		if(mMapPathToSelectPic != null){
			List<String> removeKeys = new ArrayList<String>();
			for(String path : mMapPathToSelectPic.keySet()){
				if(!mPhotoAdapter.getAllItem().contains(path)){
					removeKeys.add(path);
				}
			}
			for(String key : removeKeys){
				String selectPath = mMapPathToSelectPic.remove(key);
				mSortSelectPic.remove(selectPath);
			}
		}
	}
	
	protected void onSetDataContext(){
		DataContext result = mActivity.getDataContext(mId);
		if(result == null){
			result = new DataContext("");
		}
		PhotoFieldsItem.buildFindResult(result, mPhotoAdapter.getAllItem());
		mActivity.setDataContextUpdateUI(mId, result);
	}
	
	public String getId(){
		return mId;
	}
	
	public PhotoFillItemHandler setHttpName(String key){
		mPhotoHttpName = key;
		return this;
	}
	
	public PhotoFillItemHandler setWaterBmpProvider(WaterMarkHandler.WaterBmpProvider p){
		mWaterMarkHandler.setWaterBmpProvider(p);
		return this;
	}
	
	public PhotoFillItemHandler setChoosePictureProvider(ChoosePictureProvider p){
		mChoosePictureProvider = p;
		return this;
	}
	
	public PhotoFillItemHandler setOnGridItemClickListener(GridAdapterWrapper.OnGridItemClickListener l){
		mOnGridItemClickListener = l;
		return this;
	}
	
	public PhotoFillItemHandler setOnlyCamera(boolean onlyCamera){
		mOnlyCamera = onlyCamera;
		return this;
	}
	
	public PhotoFillItemHandler setAddWaterMask(boolean yes){
		mAddWaterMask = yes;
		return this;
	}
	
	public void setAddWaterMaskOnce(){
		mAddWaterMaskOnce = true;
	}
	
	public String getHttpKey(){
		return mPhotoHttpName;
	}
	
	public void setPhotoChanged(boolean c){
		mPhotoChanged = c;
	}
	
	public void replacePhotos(Collection<String> photos){
		mPhotoAdapter.replaceAll(photos);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    checkFile();
	}
	
	/**
	 * Runs on every resume. It removes, in one batch, adapter paths for which no file exists on
	 * disk.
	 */
	public void checkFile(){
	    PhotoAdapter photoAdapter = mPhotoAdapter;
        if(photoAdapter != null && photoAdapter.getRealCount() > 0){
            List<String> list = new ArrayList<String>();
            for(String path : photoAdapter. getAllItem()){
                if(!path.startsWith("http") && !new File(path).exists()){
                    list.add(path);
                }
            }
            
            if(list.size() > 0){
                photoAdapter.removeAllItem(list);
            }
        }
	}
	
	public void replacePhotosNotNotify(Collection<String> photos){
		mPhotoAdapter.replaceAllNotNotify(photos);
	}
	
	public PhotoAdapter getPhotoAdapter(){
	    return mPhotoAdapter;
	}
	
	/**
	 * Temp camera cleanup runs once per activity, guarded by the tag. It only happens when the
	 * activity is not in submit-save mode and the submit succeeded. The deletion is delayed 2000
	 * ms and skipped if the "fillActivityCount" counter shows another fill activity still alive,
	 * because they share the temp folder.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		PhotoAdapter.clearErrorPath();
		
		if(!mActivity.isSubmitSaveMode() && mActivity.getTag("deleteCameraPic") == null){
			mActivity.setTag("deleteCameraPic", true);
			if(mActivity.isSubmitSuccess()){
				XApplication.getMainThreadHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(XApplication.getCount("fillActivityCount") == 0){
							FileHelper.deleteFolder(FilePaths.getCameraTempFolderPath());
						}
					}
				}, 2000);
			}
		}
		
		// unregisterReceiver throws if the receiver is not registered, so the failure is only
		// logged.
		try {
			mActivity.unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The key is suffixed with the plugin id so several photo handlers do not overwrite each
		// other's flag.
		outState.putBoolean("handle_pic" + mId, mHandleResult);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		if(state != null){
			mHandleResult = state.getBoolean("handle_pic" + mId,false);
		}
	}

	@Override
	public void onHandleFindResult(String pluginId, DataContext result) {
		// Loads the stored photos without notifying, so the observer does not fire and
		// mPhotoChanged stays false.
		mPhotoAdapter.replaceAllNotNotify(PhotoFieldsItem.getPhotos(result));
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper adapter, View v, int pos) {
		if(mOnGridItemClickListener == null){
			handleGridItemClicked(v, pos);
		}else{
			// The flag is set so that whatever the custom listener launches is still accepted in
			// onActivityResult.
			mHandleResult = true;
			mOnGridItemClickListener.onGridItemClicked(adapter, v, pos);
		}
	}
	
	public void setHandleResult(boolean handle){
		mHandleResult = handle;
	}
	
	/**
	 * pos equal to the real count is the trailing add cell. For example, with 3 photos and a
	 * maximum of 9, pos 3 adds a photo and pos 0 to 2 open the viewer. Once the maximum is
	 * reached, a toast reports the limit.
	 */
	public void handleGridItemClicked(View v, int pos){
		mHandleResult = false;
		if(pos == mPhotoAdapter.getRealCount()){
			// add photo
			if(mPhotoAdapter.getRealCount() < mPhotoAdapter.getMaxCount()){
				mHandleResult = true;
				if(mChoosePictureProvider != null){
					mChoosePictureProvider.onLaunchChoosePicture(this);
				}else{
					
					// Scene-photo modules force the camera even when gallery picking is allowed.
					if(mOnlyCamera || isFunModuleScenePhoto()){
						mActivity.launchCameraPhoto(false);
					}else{
						// choose photo
						Bundle bundle = new Bundle();
						bundle.putBoolean("compress_size", true);
						// When earlier gallery picks exist, the picker gets them as preselected,
						// and the quota counts only photos that did not come from that selection.
						// For example, with a maximum of 9 and 4 photos, 3 of which map to
						// selected gallery paths, size is 1 and maxchoosecount is 8.
						if(mSortSelectPic != null){
							bundle.putStringArrayList("input_selects", mSortSelectPic);
							int size = 0;
							for(String path : mPhotoAdapter.getAllItem()){
								String selectPath = mMapPathToSelectPic.get(path);
								if(TextUtils.isEmpty(selectPath) || !mSortSelectPic.contains(selectPath)){
									size++;
								}
							}
							bundle.putInt("maxchoosecount", mPhotoAdapter.getMaxCount() - size);
						}else{
							bundle.putInt("maxchoosecount", mPhotoAdapter.getMaxCount() - mPhotoAdapter.getCount());
						}
						SystemUtils.launchActivityForResult(mActivity, ChoosePhotoActivity.class, bundle, RequestCode_ChoosePicture);
					}
				}
			}else{
				ToastManager.getInstance(XApplication.getApplication()).show(
						XApplication.getApplication().getString(R.string.photo_add_limit, mPhotoAdapter.getMaxCount()));
			}
		}else{
			// An existing photo opens the viewer. If the item is a fill item or is not found, the
			// result-returning viewer is used, which may report deletions; otherwise the read-only
			// detail viewer is used.
			mHandleResult = true;
			String sPath = (String) mPhotoAdapter.getItem(pos);
			InfoItemAdapter.InfoItem item = mActivity.findInfoItem(mId);
			if(item == null || item.isFillItem()){
				FillPhotoLookActivity.launchForResult(mActivity, sPath, 
						new ArrayList<String>(mPhotoAdapter.getAllItem()), RequestCode_LookPhoto);
			}else{
				PhotoLookLaunchUtils.launchDetailLookPhotosActivity(mActivity, sPath, 
						new ArrayList<String>(mPhotoAdapter.getAllItem()));
			}
		}
	}
	
	public int getMaxCount(){
	    return mPhotoAdapter.getMaxCount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == RequestCode_LookPhoto){
			// needHandleResult is evaluated before the result code, so the flag is cleared even
			// when the user cancels.
			if(needHandleResult() && resultCode == Activity.RESULT_OK){
				onLookPhotoActivityResult(data);
			}
		}else if(requestCode == RequestCode_ChoosePicture){
			if(needHandleResult() && resultCode == Activity.RESULT_OK){
				
				// A custom provider parses the result itself and skips all handling below.
				if(mChoosePictureProvider != null){
					mChoosePictureProvider.onActivityResult(this, data);
					return;
				}
				try {
					final ArrayList<NameObject> newPics = (ArrayList<NameObject>)data.getSerializableExtra("pics");
					if(newPics.size() > 0){
						final boolean fromCamera = data.getBooleanExtra("from_camera", false);
						HashMap<NameObject, String> map = null;
						// A gallery pick returns the whole current selection, so the adapter is
						// reconciled with it. Photos whose source gallery path was deselected are
						// removed, and only newly selected entries are processed. Entries that
						// start with "http" and have no local file are skipped. Camera results
						// bypass this and are all added.
						if(!fromCamera){
							if(mMapPathToSelectPic == null){
								mMapPathToSelectPic = new HashMap<String, String>();
								mSortSelectPic = new ArrayList<String>();
							}
							map = new HashMap<NameObject, String>();
							HashMap<String, NameObject> mapNewPath = 
									(HashMap<String, NameObject>)data.getSerializableExtra("orignal_paths");
							List<String> listRemove = new ArrayList<String>();
							for(String pathCheck : mPhotoAdapter.getAllItem()){
							    if(pathCheck.startsWith("http") && !FileHelper.isFileExists(pathCheck)){
							        continue;
							    }
								String selectPath = mMapPathToSelectPic.get(pathCheck);
								if(!TextUtils.isEmpty(selectPath)){
									boolean isContainer = false;
									for(String path : mapNewPath.keySet()){
										if(TextUtils.equals(selectPath,path)){
											isContainer = true;
											break;
										}
									}
									if(!isContainer){
										listRemove.add(pathCheck);
									}
								}
							}
							
							List<NameObject> listCheckAdd = new ArrayList<NameObject>();
							for(Map.Entry<String, NameObject> entry : mapNewPath.entrySet()){
								// Inverts the returned map so the background loop can find each
								// picture's original gallery path.
								map.put(entry.getValue(), entry.getKey());
								
								boolean isContainer = false;
								for(String pathCheck : mPhotoAdapter.getAllItem()){
									String selectPath = mMapPathToSelectPic.get(pathCheck);
									if(TextUtils.equals(selectPath, entry.getKey())){
										isContainer = true;
										break;
									}
								}
								if(!isContainer){
									listCheckAdd.add(entry.getValue());
								}
							}
							
							removePics(listRemove);
							
							// newPics is reused as the list of pictures still to be processed.
							newPics.clear();
							newPics.addAll(listCheckAdd);
						}
						
						// Watermarking and copying run off the UI thread behind a progress dialog.
						// The new paths are added on the UI thread through addChoosePics once
						// every picture is done.
						mActivity.setIsXProgressFocusable(true);
						mActivity.showXProgressDialog(WUtils.getString(R.string.camera_photo_saving));
						final HashMap<NameObject, String> mapTemp = map;
						XApplication.runOnBackground(new Runnable() {
							
							@Override
							public void run() {
								final List<String> listPath = new ArrayList<String>(); 
								for(NameObject no : newPics){
									// Each picture gets a fresh temp path. The path-to-selection
									// mapping is recorded only for gallery picks, where mapTemp is
									// non-null.
									String path = generateCameraPath();
									if(mapTemp != null){
										String orignalPath = mapTemp.get(no);
										if(orignalPath != null){
											mMapPathToSelectPic.put(path, orignalPath);
											mSortSelectPic.add(orignalPath);
										}
									}
									// The NameObject's id is used as the source file path.
									addWaterMark(no.getId(), path);
									listPath.add(path);
								}
								WQApplication.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										mActivity.dismissXProgressDialog();
										addChoosePics(listPath);
									}
								});
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * This and the three methods below mutate the adapter, mark the field changed and ask the
	 * activity to recheck empty fields.
	 */
	public void setChoosePics(List<String> listPath){
		mPhotoAdapter.replaceAll(listPath);
		mPhotoChanged = true;
		mActivity.checkInfoItemEmpty();
	}
	
	public void removePics(List<String> listPath){
		mPhotoAdapter.removeAllItem(listPath);
		mPhotoChanged = true;
		mActivity.checkInfoItemEmpty();
	}
	
	public void addChoosePics(List<String> listPath){
		mPhotoAdapter.addAll(listPath);
		mPhotoChanged = true;
		mActivity.checkInfoItemEmpty();
	}
	
	public void replaceChoosePics(List<String> listPath){
		mPhotoAdapter.replaceAll(listPath);
		mPhotoChanged = true;
		mActivity.checkInfoItemEmpty();
	}
	
	public String getWaterFunId(){
		return WUtils.getFunId(mActivity);
	}
	
	/**
	 * Priority order: the WaterInterface, then a Boolean tag keyed by function id, then a default
	 * of true.
	 */
	public boolean isFunModuleAddWaterMark(){
		if(mWaterInterface != null){
			return mWaterInterface.isFunModuleAddWaterMark();
		}
		String key = PhotoFieldsItem.formatWaterTagId(getWaterFunId(),"fun_module_water_mark");
		Object obj = mActivity.getTag(key);
		if(obj != null && obj instanceof Boolean){
			return (Boolean)obj;
		}
		return true;
	}
	
	/**
	 * Same lookup as above, but the default is false.
	 */
	public boolean isFunModuleScenePhoto(){
		if(mWaterInterface != null){
			return mWaterInterface.isFunModuleScenePhoto();
		}
		String key = PhotoFieldsItem.formatWaterTagId(getWaterFunId(),"fun_module_scene_photo");
		Object obj = mActivity.getTag(key);
		if(obj != null && obj instanceof Boolean){
			return (Boolean)obj;
		}
		return false;
	}
	
	/**
	 * A watermark is drawn when the module setting and mAddWaterMask are both true, or when the
	 * one-shot override is set. For example, module true, mAddWaterMask false and once false leads
	 * to FileHelper.copyFile with the two paths instead of drawing a mark. A
	 * SimpleWaterBmpProvider is installed on first use if none was set.
	 */
	public void addWaterMark(String srcPath,String tagPath){
		boolean add = isFunModuleAddWaterMark();
		if(add){
			add = mAddWaterMask;
		}
		if(mAddWaterMaskOnce || add){
			if(!mWaterMarkHandler.isWaterProviderSetted()){
				mWaterMarkHandler.setWaterBmpProvider(new SimpleWaterBmpProvider());
			}
			mWaterMarkHandler.addWaterMark(srcPath, tagPath);
			mAddWaterMaskOnce = false;
		}else{
			FileHelper.copyFile(tagPath, srcPath);
		}
	}
	
	/**
	 * Adds the activity's watermark type to the info text. The location comes from the shared
	 * provider registered in pluginRegistered and is null if that tag is absent.
	 */
	static class FillWaterBmpProvider extends SimpleWaterBmpProvider{
		
		protected FillActivity mActivity;

		public FillWaterBmpProvider(FillActivity activity){
			mActivity = activity;
		}
		
		@Override
		public void onSetInfo(StringBuffer buf) {
			super.onSetInfo(buf);
			if(!TextUtils.isEmpty(mActivity.getWaterMaskType())){
				buf.append(", ").append(mActivity.getWaterMaskType());
			}
		}
		
		@Override
		public String getLocation() {
			WaterMarkFillActivityLocationProvider location = 
			        (WaterMarkFillActivityLocationProvider)
				mActivity.getTag(WaterMarkFillActivityLocationProvider.class.getName());
			if(location != null){
				return location.getLocation();
			}
			return null;
		}
		
		@Override
		public boolean isOfflineMode() {
			return WUtils.isOfflineMode(mActivity);
		}
	}
	
	protected FillWaterBmpInfoProvider createFillWaterBmpInfoProvider(){
		return new FillWaterBmpInfoProvider(mActivity);
	}
	
	/**
	 * Photos are handed to the upload step only when this id is a fill item on the activity;
	 * otherwise null is returned.
	 */
	@Override
	public Collection<String> getUploadFiles() {
		if(mActivity.hasFillItem(getId())){
			return getPhotos();
		}
		return null;
	}
	
	/**
	 * Consumes the flag, so it returns true at most once per launch.
	 */
	protected boolean needHandleResult(){
		if(mHandleResult){
			mHandleResult = false;
			return true;
		}
		return false;
	}
	
	protected void onLookPhotoActivityResult(Intent data){
		if(mPhotoAdapter != null){
			// Removes the paths that the viewer reported as deleted under the "delete" extra.
			ArrayList<String> listDeletePaths = data.getStringArrayListExtra("delete");
			mPhotoAdapter.removeAllItem(listDeletePaths);
			mPhotoChanged = true;
			mActivity.checkInfoItemEmpty();
		}
	}
	
	@Override
	public void onDelClickListener(Object obj) {
		// Only String items are handled, and removal waits for the user's confirmation.
		if(obj instanceof String){
			final String photo = (String)obj;
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {
				
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					mPhotoAdapter.removeItem(photo);
					mPhotoChanged = true;
					mActivity.checkInfoItemEmpty();
				}
			});
		}
	}

	
	/**
	 * Tries to restore an undecodable file from the image memory cache. The file-cache key is
	 * tried first, then the key for a square two-thirds of the screen width (a 1080 px screen
	 * gives 720x720). The bitmap is written back at quality 100 and true is returned. Otherwise
	 * the user is asked with a 1-based position. Confirming removes the photo and resubmits;
	 * declining marks the path as an error and refreshes the item. Either way false is returned.
	 */
	@Override
	public boolean onBitmapError(final String path) {
		String key = XBitmapProvider.generateFileBitmapCacheKey(path);
		Bitmap bmp = XBitmapProvider.getImageLoader().getMemoryCache().get(key);
		if(bmp == null){
			String key2 = MemoryCacheUtils.generateKey(path, new ImageSize(WQApplication.getScreenWidth() * 2 / 3,WQApplication.getScreenWidth() * 2 / 3));
			bmp = XBitmapProvider.getImageLoader().getMemoryCache().get(key2);
		}
		if(bmp != null){
			FileHelper.saveBitmapToFile(path, bmp, 100);
			return true;
		}
		int pos = mPhotoAdapter.indexOf(path);
		if(pos >= 0){
			FieldsItem formItem = mActivity.getFieldsItem(getId());
			mActivity.showYesNoDialog(R.string.ok, R.string.cancel, WUtils.getString(R.string.toast_upload_file_bitmap_error,
			        formItem == null ? WUtils.getString(R.string.photo) : formItem.getName(), pos + 1), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						mPhotoAdapter.removeItem(path);
						mActivity.requestSubmit();
					}else{
						PhotoAdapter.addErrorPath(path);
						mActivity.notifyInfoItemChanged(getId());
					}
				}
			});
		}
		return false;
	}

	@Override
	public void onPictureChoosed(String path, String beforePath) {
		// Acts only if this handler started the pick. The chosen picture is copied or watermarked
		// into a new temp file, which is then added.
		if(needHandleResult()){
			String tagPath = generateCameraPath();
	        addWaterMark(path, tagPath);
	        mPhotoAdapter.addItem(tagPath);
	        mPhotoChanged = true;
	        mActivity.checkInfoItemEmpty();
		}
	}
	
	/**
	 * Gives a unique jpg in the camera temp folder, the same folder that onDestroy may delete.
	 */
	public String generateCameraPath(){
		return FilePaths.getCameraTempFolderPath() + UUID.randomUUID().toString() + ".jpg";
	}

	public String getmId() {
		return mId;
	}

	public boolean isOnlyCamera() {
		return mOnlyCamera;
	}

	public ChoosePictureProvider getChoosePictureProvider() {
		return mChoosePictureProvider;
	}
	
	@Override
	public boolean onCheckShowCancelFillDialog() {
		return checkPhotoChanged();
	}

	@Override
	public boolean onCheckFillChange() {
		return checkPhotoChanged();
	}

	@Override
	public boolean onCheckEmpty(DataContext rs) {
		// Reports empty only once the adapter exists and holds no real photos, so before
		// registration the field never counts as empty.
		return mPhotoAdapter != null && mPhotoAdapter.getRealCount() <= 0;
	}
	
	public boolean onCheckEmpty(FillActivity activity, DataContext rs) {
		return mPhotoAdapter != null && mPhotoAdapter.getRealCount() <= 0;
	}
	
	public boolean checkPhotoChanged(){
		return mPhotoChanged;
	}

	@Override
	public void onBuildFillHttpValue(String pluginId, DataContext result, Propertys httpValue) {
		JSONArray jsonArray = buildPhotoJsonArray();
		if(mActivity.isBuildingDraft()){
			try {
				JSONArray copyArray = new DraftPhotoCopyer(mActivity).copyPhoto(mId, jsonArray);
				httpValue.put(mPhotoHttpName, copyArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(mActivity.isSavingOffline()){
			JSONArray picsNames = httpValue.getJSONArray(OfflineUploadData.KEY_PicHttpName);
			if(picsNames == null){
				picsNames = new JSONArray();
			}
			String httpKey = getHttpKey();
			picsNames.put(httpKey);
			try {
				httpValue.put(httpKey, new OfflinePhotoCopyer(mActivity).copyPhoto(mId, jsonArray));
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpValue.put(OfflineUploadData.KEY_PicHttpName, picsNames);
		}else{
			httpValue.put(mPhotoHttpName, jsonArray);
		}
	}
	
	/**
	 * Remote URLs and paths with no local file pass through unchanged. A local file is replaced by
	 * its uploaded URL when the upload helper has one, and otherwise stays as the local path.
	 */
	public JSONArray buildPhotoJsonArray(){
	    JSONArray jsonArray = new JSONArray();
	    PhotoAdapter photoAdapter = mPhotoAdapter;
        if(photoAdapter != null && photoAdapter.getRealCount() > 0){
            for(String path : photoAdapter. getAllItem()){
                if(path.startsWith("http") || !FileHelper.isFileExists(path)){
                    jsonArray.put(path);
                }else{
                    String url = getPhotoUrl(path);
                    if(!TextUtils.isEmpty(url)){
                        path = url;
                    }
                    jsonArray.put(path);
                }
            }
        }
        return jsonArray;
	}
	
	public String getPhotoUrl(String path){
	    return mUploadFileHelper.getUrl(path);
	}

	@Override
	public int getPhotoCount() {
		return mPhotoAdapter.getRealCount();
	}
	
	@Override
	public Collection<String> getPhotos() {
		return mPhotoAdapter.getAllItem();
	}


	public FillActivity getActivity(){
		return mActivity;
	}
	
	public PhotoFillItemHandler setWaterInterface(WaterInterface i){
		mWaterInterface = i;
		return this;
	}
	
	/**
	 * Lets a caller decide the watermark and scene-photo settings instead of the activity tags.
	 */
	public static interface WaterInterface{
		/**
		 * 是否添加水印
		 */
		public boolean isFunModuleAddWaterMark();
		/**
		 * 是否是光景图片
		 */
		public boolean isFunModuleScenePhoto();
	}
	
	/**
	 * Replaces both the launch of the picture chooser and the handling of its result.
	 */
	public static interface ChoosePictureProvider{
		public void onLaunchChoosePicture(PhotoFillItemHandler photoHandler);
		public void onActivityResult(PhotoFillItemHandler photoHandler,Intent data);
	}
}
