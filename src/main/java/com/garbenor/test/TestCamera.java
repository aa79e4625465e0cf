/*
 * Hosts a camera preview that depends on a bound service. On create, the activity registers a
 * VideoCamera2 plugin, listens for camera events on the shared XCamera, and then both starts and
 * binds the service class returned by getServiceClass. When the binding connects, the binder is
 * cast to CameraService.CameraServiceBinder, every CameraServiceActivityPlugin is handed the
 * service, and a new GLCameraView replaces the contents of the root view. unbindCameraService
 * reverses the attach by passing the same service to each plugin's onDeathService.
 */
package com.garbenor.test;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;

import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServiceActivityPlugin;
import com.garbenor.camera.VideoCamera2;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.XCameraListener;
import com.garbenor.camera.ui.GLCameraView;
import com.garbenor.core.BaseActivity;
import com.garbenor.util.XbLog;
import com.garbenor.video.R;
import com.garbenor.waiqing.vediolive.VideoLiveService;

public class TestCamera extends BaseActivity implements XCameraListener,ServiceConnection{

	final static String Tag = TestCamera.class.getSimpleName();
	
	CameraService mCameraService;
	
	GLCameraView mGlCameraView;
	
	/**
	 * Instance taken from XCamera.get(); onCreate registers this activity as its listener.
	 */
	XCamera mCamera = XCamera.get();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before binding, so getPlugins in onAttachService already finds it when the
		// connection arrives.
		registerPlugin(new VideoCamera2());
		mCamera.addCameraListener(this);
		
		// Starting the service as well as binding it keeps it running after unbinding, until
		// stopCameraService stops it.
		startCameraService();
		bindCameraService();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mActivityLayoutId = R.layout.activity_videolive;
	}
	
	@Override
	protected void onDestroy() {
		unbindCameraService();
		mCamera.removeCameraListener(this);
		super.onDestroy();
		
	}
	
	/**
	 * Start, stop and bind all build their intent from this method, so an override redirects all
	 * three together.
	 */
	public Class<?> getServiceClass(){
		return VideoLiveService.class;
	}
	
	public void startCameraService() {
		XbLog.i(Tag, "startCameraService");
		
        Intent service = new Intent(this,getServiceClass());
        startService(service);
    }
    
    public void stopCameraService() {
    	XbLog.i(Tag, "stopCameraService");
    	
        Intent intent = new Intent(this,getServiceClass());
        stopService(intent);
    }
	
	public void bindCameraService() {
		XbLog.i(Tag, "bindCameraService");
		
		Intent service = new Intent(this, getServiceClass());
		// The activity itself is the ServiceConnection, so the result comes back through
		// onServiceConnected below.
		bindService(service, this, 67108864);
	}
	
	public void unbindCameraService() {
		// The binding is released even before a connection exists; mCameraService is set only
		// in onServiceConnected, so the detach runs only after one.
		try {
			unbindService(this);
		} catch (Exception e) {
		}
		if (mCameraService != null) {
			XbLog.i(Tag, "unbindCameraService");
			onDeathService(mCameraService);
		}
	}

	@Override
	public void onCameraOpend(Camera camera) {
		
	}

	@Override
	public void onCameraError(int error) {
		
	}

	@Override
	public void onCameraClose() {
		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The bound service must return a CameraServiceBinder; any other IBinder makes this cast
		// throw.
		CameraService.CameraServiceBinder cameraServiceBinder = (CameraService.CameraServiceBinder) service;
		mCameraService = cameraServiceBinder.getService();
		onAttachService(mCameraService);
		
		// The preview view is built only once the service is attached; clearing rootView first
		// leaves exactly one GLCameraView even after repeated connections.
		mGlCameraView = new GLCameraView(this);
		ViewGroup viewGroup = findViewById(R.id.rootView);
		viewGroup.removeAllViews();
		viewGroup.addView(mGlCameraView);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	protected void onAttachService(CameraService cameraService){
		for (CameraServiceActivityPlugin plugin : getPlugins(CameraServiceActivityPlugin.class)) {
			plugin.onAttachService(cameraService);
		}
	}
	
	protected void onDeathService(CameraService cameraService){
		for (CameraServiceActivityPlugin plugin : getPlugins(CameraServiceActivityPlugin.class)) {
			plugin.onDeathService(cameraService);
		}
	}
}
