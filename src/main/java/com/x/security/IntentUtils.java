/*
 * Static helpers that turn app events into Android intents. Push-to-talk key presses and Bluetooth
 * device events go out as broadcasts. Group deletion, network change, context setup and logout are
 * sent as action-tagged commands to the service class held in QavsdkApplication.service, through
 * ServiceCompat.startForegroundService. No state is kept, and each call builds a fresh Intent.
 */
package com.x.security;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.Dex2C;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.service.AsyncMediaRecorder;

@Dex2C
public class IntentUtils {
	public static void pttDown(Context context){
		Intent mIntent = new Intent();		 	
		mIntent.setAction("android.intent.action.PTT.down");	
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast; pttUp
		// sets the same flag so down and up events always reach the same receivers.
		mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);	
		context.sendBroadcast(mIntent);		
	}
	
	public static void pttUp(Context context){
		Intent mIntent = new Intent();		 	
		mIntent.setAction("android.intent.action.PTT.up");	
		mIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);	
		context.sendBroadcast(mIntent);
	}
	
	public static void startConnection(Context context,BluetoothDevice device){
		// Only the address goes into the extras here, while bluetoothAction also adds the name; a
		// null device throws NullPointerException on getAddress.
		Intent intent = new Intent("android.bluetooth.radgerwheel.action.STARTCONNECTION");
		intent.putExtra("address",device.getAddress());
		context.sendBroadcast(intent);
	}
	
	public static void bluetoothAction(Context context,String action,BluetoothDevice device){
		Intent intent = new Intent(action);
		intent.putExtra("name", device.getName());
		intent.putExtra("address", device.getAddress());
		context.sendBroadcast(intent);
	}
	
	public static void sendBroadcast(Context context,String action){
		context.sendBroadcast(new Intent(action));
	}
	
	/**
	 * Uses the application context from XApplication, so no caller Context is needed;
	 * record.intercom_id travels as the gid extra next to the error text and id.
	 */
	public static void deleteGroup(AsyncMediaRecorder.Record record,int errorid,String error) {
		Intent mService = new Intent(XApplication.getApplication(), QavsdkApplication.service);
		mService.setAction("com.garbenor.waiqing_duijiang.Cmd_DeleteGroup");
		mService.putExtra("gid", record.intercom_id);
		mService.putExtra("error", error);
		mService.putExtra("errorid", errorid);
		ServiceCompat.startForegroundService(XApplication.getApplication(),mService);
	}
	
	public static void networkChanged(Context context){

		Intent mService = new Intent(context, QavsdkApplication.service);
		mService.setAction("com.garbenor.waiqing_duijiang.Cmd_NetChanged");
		ServiceCompat.startForegroundService(context, mService);
	
	}
	
	public static void initContext(Context context){
		Intent mService = new Intent(context, QavsdkApplication.service);
		mService.setAction("com.garbenor.waiqing_duijiang.Cmd_InitContext");
		ServiceCompat.startForegroundService(context, mService);
	}
	
	public static void logout(Context context){
		Intent mService = new Intent(context, QavsdkApplication.service);
		mService.setAction("com.garbenor.waiqing_duijiang.Cmd_LoginOut");
		ServiceCompat.startForegroundService(context, mService);
	}
}
