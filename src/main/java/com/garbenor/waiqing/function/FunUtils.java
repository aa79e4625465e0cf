/*
 * Function helpers: a screen's function name and the launch of a function's screens.
 */
package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

public class FunUtils{

	/** The launch extra "title", else the registered name of the screen's function, else "". */
	public static String getFunName(Activity activity){
		String title = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			return title;
		}
		FunctionInfo info = FunctionManager.getFunctionInfo(WUtils.getFunId(activity));
		if(info != null){
			for(FunctionFilterPlugin plugin : FunctionManager.getFunIdPlugins(info.getId(), FunctionFilterPlugin.class)){
				if(!TextUtils.isEmpty(plugin.getFunName())){
					return plugin.getFunName();
				}
			}
			return info.getName();
		}
		return "";
	}

	public static String getDetailTitle(Activity activity){
		return activity.getString(R.string.detail_title, getFunName(activity));
	}

	/** The last part of a class's package, e.g. "fun" for com.garbenor.waiqing.activity.fun. */
	public static String getPackageLastName(Class<?> c){
		String name = c.getPackage() == null ? c.getName() : c.getPackage().getName();
		int index = name.lastIndexOf('.');
		return index >= 0 ? name.substring(index + 1) : name;
	}

	private static Bundle funBundle(String funId,String title){
		Bundle bundle = new Bundle();
		bundle.putString("fun_id", funId);
		if(title != null){
			bundle.putString("title", title);
		}
		return bundle;
	}

	public static void launchFunctionActivity(Activity activity,String funId){
		FunctionInfo info = FunctionManager.getFunctionInfo(funId);
		launchFunction(activity, funId, info == null ? null : info.getName(), false);
	}

	/** Opens the grid item's function (not a folder: the grid shows those itself). */
	public static void launchFunctionActivity(Activity activity,com.garbenor.waiqing.model.LoginResult.FunItem item){
		FunctionInfo info = FunctionManager.getFunctionInfo(item.fun_id);
		launchFunction(activity, item.fun_id, info == null ? item.name : info.getName(), false);
	}

	/** The name a function plug-in gives the function, else its registered name, else "". */
	public static String getFunName(String funId){
		FunctionInfo info = FunctionManager.getFunctionInfo(funId);
		if(info == null){
			return "";
		}
		for(FunctionFilterPlugin plugin : FunctionManager.getFunIdPlugins(funId, FunctionFilterPlugin.class)){
			if(!TextUtils.isEmpty(plugin.getFunName())){
				return plugin.getFunName();
			}
		}
		return info.getName();
	}

	public static void launchFunctionActivity(Activity activity,FunctionInfo info){
		launchFunctionActivity(activity, info, false);
	}

	/** Opens the function's launcher (list) screen; newTask starts it in a new task. */
	public static void launchFunctionActivity(Activity activity,FunctionInfo info,boolean newTask){
		if(info != null){
			launchFunction(activity, info.getId(), info.getName(), newTask);
		}
	}

	private static void launchFunction(Activity activity,String funId,String title,boolean newTask){
		Class<?> c = FunctionManager.getFunctionConfiguration(funId).getFunLauncherActivityClass();
		if(c != null){
			if(newTask){
				SystemUtils.launchActivityNewTask(activity, c, funBundle(funId, title));
			}else{
				SystemUtils.launchActivity(activity, c, funBundle(funId, title));
			}
		}
	}

	/** Opens the function's fill screen, if it has one. */
	public static void launchFillActivity(Activity activity,String funId){
		Bundle bundle = funBundle(funId, null);
		Class<?> c = FunctionManager.getFunctionConfiguration(funId).getFillActivityLaunchProvider().getLaunchActivity(activity, bundle);
		if(c != null){
			SystemUtils.launchActivity(activity, c, bundle);
		}
	}

	/** The folder background of a function: the icon it names, or the first folder colour. */
	public static int getFunctionBg(int folderIcon){
		return folderIcon == 0 ? R.drawable.main_floder_1 : folderIcon;
	}

	/** The icon of a function by id: drawable "fun_icon_<id>", else the general one. */
	public static int getSolidFunIcon(String funId){
		android.content.Context context = XApplication.getApplication();
		int id = context.getResources().getIdentifier("fun_icon_" + funId, "drawable", context.getPackageName());
		return id == 0 ? R.drawable.fun_icon_default : id;
	}
}
