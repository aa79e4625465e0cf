/*
 * Uploads a form's files before its submit goes on, and resumes the submit once the upload
 * finishes. One instance per activity is created by register and kept in the activity's tags;
 * attaching it registers an XUploadFileActivityPlugin that reports back to it. On submit, files
 * are gathered from the registered plugins and from those added directly; if none are found the
 * submit is not held.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.UploadFileHandler.FileInfo;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UploadFileSubmitIntercepter extends ActivityPlugin<FillActivity>
			implements FillActivity.SubmitIntercepter,UploadFileHandler.OnUploadListener {
	
	public interface UploadFilePlugin extends ActivityBasePlugin{
		public Collection<String> getUploadFiles();
	}
	
	public interface UploadFilePluginEx extends ActivityBasePlugin{
		public Collection<FileInfo> getUploadFilesEx();
	}
	
	public XUploadFileActivityPlugin getUploadHelper(){
		return mUploadHelper;
	}
	
	protected XUploadFileActivityPlugin	mUploadHelper;
	
	private List<FileInfo> mUploadFileInfos;
	
	/**
	 * The private constructor forces callers through here, so repeat calls for one activity return
	 * the same instance.
	 */
	public static UploadFileSubmitIntercepter register(FillActivity a){
		UploadFileSubmitIntercepter sim = (UploadFileSubmitIntercepter)a.getTag(UploadFileSubmitIntercepter.class.getName());
		if(sim == null){
			sim = new UploadFileSubmitIntercepter();
			a.registerPlugin(sim);
			a.setTag(UploadFileSubmitIntercepter.class.getName(), sim);
		}
		return sim;
	}
	
	private UploadFileSubmitIntercepter(){}
	
	@Override
	public void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		mUploadHelper = new XUploadFileActivityPlugin(this);
		activity.registerPlugin(mUploadHelper);
	}
	
	public void addUploadFile(String path){
		addUploadFile(new FileInfo(path, "pic"));
	}
	
	public void addUploadFile(FileInfo fi){
		if(mUploadFileInfos == null){
			mUploadFileInfos = new ArrayList<FileInfo>();
		}
		// Duplicates, as judged by FileInfo equality, are added once.
		if(mUploadFileInfos.contains(fi) == false){
			mUploadFileInfos.add(fi);
		}
	}
	
	@Override
	public boolean onInterceptSubmit() {
		return requestUpload();
	}	
	
	protected boolean requestUpload(){
		List<FileInfo> list = new ArrayList<FileInfo>();
		
		for(UploadFilePlugin uffp : mActivity.getPlugins(UploadFilePlugin.class)){
			Collection<String> col = uffp.getUploadFiles();
			if(col != null){
				for(String s : col){
					// Paths from plugins are taken only if the file exists; each becomes a "pic"
					// FileInfo.
					if(FileHelper.isFileExists(s)){
						list.add(new FileInfo(s, "pic"));
					}
				}
			}
		}
		
		for(UploadFilePluginEx uffp : mActivity.getPlugins(UploadFilePluginEx.class)){
			Collection<FileInfo> col = uffp.getUploadFilesEx();
			if(col != null){
				for(FileInfo fi : col){
					if(FileHelper.isFileExists(fi.mPath)){
						list.add(fi);
					}
				}
			}
		}
		
		// Files added directly are taken without an existence check, and no duplicates are removed
		// across the three sources.
		if(mUploadFileInfos != null){
			list.addAll(mUploadFileInfos);
		}
		
		// With no files, false lets the submit go on at once; otherwise it waits for
		// onUploadFinish.
		if(list.size()>0){
			mUploadHelper.setFileInfo(list);
			mUploadHelper.requestUpload();
			return true;
		}
		return false;
	}

	@Override
	public void onUploadFinish() {
		mActivity.continueSubmit(this);
	}
}
