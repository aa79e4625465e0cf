/*
 * Runs a second BaseActivity subclass inside this activity. The launching intent names that class,
 * and the proxy builds an instance of it reflectively and relays its own lifecycle calls to it.
 * The class's lifecycle methods are looked up once, before the instance is built, and cached by
 * name. Each later callback first runs the proxy's own super implementation and then invokes the
 * cached method on the hosted instance, if one was found.
 */
package com.garbenor.app;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class AppActivityProxy extends BaseActivity {
	
	public static final String Extra_RemoteActivityClassName = "remote_activity_class_name";
	
	/**
	 * Stores the fully qualified class name that createActivity later reads back with
	 * getStringExtra; use this form when the extras are assembled in a Bundle before being
	 * attached to the intent.
	 */
	public static void addClassName(Bundle bundle,Class<?> cls){
		bundle.putString(Extra_RemoteActivityClassName, cls.getName());
	}
	
	public static void addClassName(Intent it,Class<?> cls){
		it.putExtra(Extra_RemoteActivityClassName, cls.getName());
	}
	
	BaseActivity mRemoteActivity;
	
	/**
	 * Keyed by method name; an entry may hold null when the hosted class does not itself declare
	 * that method, and such entries are skipped when invoked.
	 */
	private HashMap<String, Method> mActivityLifecircleMethods = new HashMap<String, Method>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRemoteActivity = createActivity();
		mRemoteActivity.onCreate(savedInstanceState, null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		invokeVoidParamMethod("onStart");
	}
	
	@Override
    protected void onRestart() {
		super.onRestart();
		invokeVoidParamMethod("onRestart");
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		invokeVoidParamMethod("onResume");
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		
		invokeVoidParamMethod("onPause");
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		
		invokeVoidParamMethod("onStop");
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		invokeVoidParamMethod("onDestroy");
	}
	
	private void invokeVoidParamMethod(String mtd){
		// Methods are invoked with no arguments; any reflective failure, including an exception
		// thrown inside the hosted method, is printed and swallowed so the proxy's own lifecycle
		// carries on.
		Method m = mActivityLifecircleMethods.get(mtd);
		if(m != null){
			try {
				m.invoke(mRemoteActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private BaseActivity createActivity(){
		try {
			Intent it = getIntent();
			String className = it.getStringExtra(Extra_RemoteActivityClassName);
			Class<?> cls = Class.forName(className);
			// Filled before the instance is constructed, so every later forwarded callback finds
			// its cache entry already present.
			instantiateLifecircleMethods(cls);
			Constructor<?> ctorconstructor = cls.getDeclaredConstructor();
			ctorconstructor.setAccessible(true);
			return (BaseActivity) ctorconstructor.newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void instantiateLifecircleMethods(Class<?> cls) {
		String methodName[] = {"onRestart","onStart","onResume","onPause","onStop","onDestroy"};
		for(int i = 0 ; i < methodName.length ; i ++){
			String name = methodName[i];
			Method mtd = null;
			try {
				// getDeclaredMethod only sees methods declared on this exact class, so an override
				// inherited from one of its superclasses is not found and its entry stays null.
				mtd = cls.getDeclaredMethod(name);
				mtd.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			mActivityLifecircleMethods.put(name, mtd);
		}
		
		try {
			Method mtd = cls.getDeclaredMethod("onActivityResult",int.class,int.class,Intent.class);
			mtd.setAccessible(true);
			mActivityLifecircleMethods.put("onActivityResult", mtd);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		try {
			Method mtd = cls.getDeclaredMethod("onRequestPermissionsResult",int.class,String[].class,int[].class);
			mtd.setAccessible(true);
			mActivityLifecircleMethods.put("onRequestPermissionsResult", mtd);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Method mtd = mActivityLifecircleMethods.get("onActivityResult");
		if(mtd != null){
			try {
				mtd.invoke(mRemoteActivity, requestCode,resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		Method mtd = mActivityLifecircleMethods.get("onRequestPermissionsResult");
		if(mtd != null){
			try {
				mtd.invoke(mRemoteActivity, requestCode,permissions,grantResults);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
