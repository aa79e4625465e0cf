/*
 * Opens a tapped file in a viewer chosen by its type. A plain click reads the FileInfo from the
 * view's tag and passes an empty list, so a photo opens alone. A grid click unwraps nested
 * AdapterWrappers down to the data adapter and passes a copy of all its items, so the photo viewer
 * can page through every photo and video thumbnail in that grid. Video handling goes through the
 * overridable onClickVideo.
 */
package com.garbenor.file;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.x.security.OpenFileUtils;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileViewClickListener implements View.OnClickListener,GridAdapterWrapper.OnGridItemClickListener{

	@Override
	public void onClick(View v) {
		FileInfo fileInfo = (FileInfo) v.getTag();
        List<FileInfo> list = Collections.emptyList();
		launchFileInfo(v.getContext(), fileInfo, list);
	}

    public void launchFileInfo(Context context,FileInfo fileInfo, List<FileInfo> list){
        if(fileInfo.isType("photo")){
            String path = fileInfo.getPath();
            ArrayList<String> alPath = new ArrayList<String>();
            // With no list, the viewer gets only the clicked photo; with a list, audio and other
            // types are left out, and videos appear as their thumbnails.
            if(list == null || list.isEmpty()){
                alPath.add(path);
            }else{
                for(FileInfo fi : list){
                    if(fi.isType("video")){
                        alPath.add(fi.getThumb());
                    }else if(fi.isType("photo")){
                        alPath.add(fi.getPath());
                    }
                }
            }
            // The context must be an Activity, or this cast throws.
            LookPhotosActivity.launch((Activity) context, path, alPath);
        }else if(fileInfo.isType("video")){
            onClickVideo(context, fileInfo);
        }else if(fileInfo.isType("audio")){
            launchView(context, fileInfo.getPath(), "audio/*");
        }else{
            // Uses the raw path field rather than getPath, so there is no fallback to the
            // thumbnail here.
            OpenFileUtils.openFile(context, fileInfo.path);
        }
    }

	protected void onClickVideo(Context context, FileInfo fileInfo) {
        launchView(context, fileInfo.getPath(), "video/*");
	}

    public static void launchView(Context context,String path,String type){
        OpenFileUtils.launchView(context, path, type);
    }
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gridAdapterWrapper,
			View view, int index) {
		Object obj = gridAdapterWrapper.getItem(index);
		if(obj instanceof FileInfo){
			// unwrap nested adapters to reach the underlying data adapter
			ListAdapter la = gridAdapterWrapper.getWrappedAdapter();
			while(la instanceof AdapterWrapper){
				la = ((AdapterWrapper) la).getWrappedAdapter();
			}
            // Assumes the innermost adapter is a SetBaseAdapter of FileInfo; any other adapter
            // type fails this cast.
            SetBaseAdapter<FileInfo> fileAdapter = (SetBaseAdapter<FileInfo>) la;
			launchFileInfo(view.getContext(), (FileInfo) obj, new ArrayList<FileInfo>(fileAdapter.getAllItem()));
		}
	}

}
