/*
 * Holds the configuration, the information and the plugins of every function, by function id.
 */
package com.garbenor.waiqing.function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.LoginResult;

public class FunctionManager{

	private static FunctionManager sInstance;

	private final Map<String, FunctionConfiguration> mConfigurations = new HashMap<String, FunctionConfiguration>();
	private final Map<String, FunctionInfo> mInfos = new HashMap<String, FunctionInfo>();
	private final Map<String, List<Object>> mFunIdPlugins = new HashMap<String, List<Object>>();

	public static synchronized FunctionManager getInstance(){
		if(sInstance == null){
			sInstance = new FunctionManager();
		}
		return sInstance;
	}

	public static void registerFunctionConfiguration(FunctionConfiguration configuration){
		getInstance().mConfigurations.put(configuration.getFunId(), configuration);
	}

	/** The function's configuration; one with nothing set (kept) for an unknown id. */
	public static FunctionConfiguration getFunctionConfiguration(String funId){
		FunctionManager fm = getInstance();
		FunctionConfiguration fc = fm.mConfigurations.get(funId);
		if(fc == null){
			fc = new FunctionConfiguration(funId);
			fm.mConfigurations.put(funId, fc);
		}
		return fc;
	}

	public static void registerFunctionInfo(FunctionInfo info){
		getInstance().mInfos.put(info.getId(), info);
	}

	public static FunctionInfo getFunctionInfo(String funId){
		return getInstance().mInfos.get(funId);
	}

	public static void registerFunIdPlugin(String funId,Object plugin){
		FunctionManager fm = getInstance();
		List<Object> plugins = fm.mFunIdPlugins.get(funId);
		if(plugins == null){
			plugins = new ArrayList<Object>();
			fm.mFunIdPlugins.put(funId, plugins);
		}
		if(!plugins.contains(plugin)){
			plugins.add(plugin);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> Collection<T> getFunIdPlugins(String funId,Class<T> c){
		List<T> result = new ArrayList<T>();
		List<Object> plugins = getInstance().mFunIdPlugins.get(funId);
		if(plugins != null){
			for(Object plugin : plugins){
				if(c.isInstance(plugin)){
					result.add((T) plugin);
				}
			}
		}
		return result;
	}

	/** Told, on the main thread, the function grid of the login answer. */
	public interface FunFolderLoadListener{
		void onFunFolderLoaded(List<LoginResult.FunItem> funs);
	}

	/**
	 * Builds the grid from the login answer's folders off the main thread: functions the
	 * application filters out are left out, and a folder left without children goes too.
	 */
	public void asyncLoadFunFolders(final FunFolderLoadListener listener){
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final List<LoginResult.FunItem> funs = new ArrayList<LoginResult.FunItem>();
				LoginResult result = WQApplication.getLoginResult();
				if(result != null){
					for(LoginResult.FunFolder folder : result.fun_folder){
						if(folder.isFolder()){
							List<LoginResult.FunItem> childs = folder.getFilterChilds();
							if(!childs.isEmpty()){
								funs.add(new LoginResult.FunFolder(folder, childs));
							}
						}else if(!WQApplication.filterFunction(folder.fun_id)){
							funs.add(folder);
						}
					}
				}
				XApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onFunFolderLoaded(funs);
					}
				});
			}
		});
	}
}
