/*
 * Holds the configuration, the information and the plugins of every function, by function id.
 */
package com.garbenor.waiqing.function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
}
