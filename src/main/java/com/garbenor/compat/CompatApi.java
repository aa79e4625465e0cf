/*
 * Static helpers that route background setting, drawable lookup, notification building and WebView
 * script evaluation to the newer platform calls, so callers need not branch on the API level
 * themselves. Notifications here are built against the application context from XApplication,
 * always use the launcher icon and open the given intent when tapped.
 */
package com.garbenor.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garbenor.core.XApplication;
import com.garbenor.library.R;

public class CompatApi {

	@SuppressWarnings("deprecation")
	public static void setBackground(View view,Drawable drawable){
		// A null view is ignored; a null drawable is passed through and clears the background.
		if(view != null){
			setBackgroundNewApi(view, drawable);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setBackgroundNewApi(View view,Drawable drawable){
		view.setBackground(drawable);
	}
	
	@SuppressWarnings("deprecation")
	private static void setBackgroundOldApi(View view,Drawable drawable){
		view.setBackgroundDrawable(drawable);
	}
	
	public static Drawable getDrawable(Resources res,int id){
		// The theme argument is null, so theme attributes referenced by the drawable are not
		// resolved.
		return getDrawableNewApi(res, id);
	}
	
	@SuppressWarnings("deprecation")
	private static Drawable getDrawableOldApi(Resources res,int id){
		return res.getDrawable(id);
	}
	
	@TargetApi(21)
	private static Drawable getDrawableNewApi(Resources res,int id) {
		return res.getDrawable(id,null);
	}
	
	public static Notification buildNotification(String title,String content,String ticker,Intent intent){
		return buildNotificationNewApi(title, content, ticker, intent);
	}
	
	@TargetApi(16)
	public static Notification buildNotificationNewApi(String title,String content,
			String ticker,Intent intent){
		Context context = XApplication.getApplication();
    	// NEW_TASK is needed because the activity is started from the application context rather
    	// than from an activity; CLEAR_TOP finishes activities above an existing instance of the
    	// target. The flags are added to the caller's own Intent object.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification built here for the same
		// target shares one PendingIntent, and the newest intent's extras replace those of earlier
		// ones.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notify = new Notification.Builder(XApplication.getApplication())      
	        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
	        .setSmallIcon(R.drawable.ic_launcher)  
	        .setContentTitle(title)  
	        .setContentText(content)
	        .setTicker(ticker)
	        .setWhen(System.currentTimeMillis())
	        .setAutoCancel(true)
	        .setContentIntent(pi).build();
		return notify;
	}
	
	@SuppressWarnings("deprecation")
	public static Notification buildNotificationOldApi(String title,String content,
			String ticker,Intent intent){
		Context context = XApplication.getApplication();
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notify = NotificationCompat.buildNotification(title, 
				R.drawable.ic_launcher, content, ticker, pi);
		// Assigning rather than OR-ing makes auto-cancel the only flag on the result, so the
		// ongoing setting made by buildBuilder does not carry over.
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		return notify;
	}
	
	public static void webviewEvaluateJs(WebView wv,String script,ValueCallback<String> callback){
		webviewEvaluateJsNewApi(wv, script, callback);
	}
	
	@SuppressLint("NewApi")
	private static void webviewEvaluateJsNewApi(WebView wv,String script,ValueCallback<String> callback){
		// The callback receives the script's result as a JSON-style string; evaluateJavascript has
		// to be called on the WebView's UI thread.
		wv.evaluateJavascript(script, callback);
	}
	
	private static void webviewEvaluateJsOldApi(WebView wv,String script){
		wv.loadUrl("javascript:"+script);
	}
}
