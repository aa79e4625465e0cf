/*
 * Turns per-function unread changes into a single system notification. Each registered
 * SubUnreadChangeHandler asks its NotifyTextProvider for text when unread items are added, then
 * posts a notification that opens MainActivity; when they are cleared, it cancels it. All handlers
 * share one notification id, so a new post replaces any earlier one, and a clear on any function
 * removes whatever notification is shown.
 */
package com.garbenor.waiqing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;

public class NewNoticeNotificationManager {

	private static NewNoticeNotificationManager instance = new NewNoticeNotificationManager();
	
	/**
	 * Generated once at class load and used by every handler.
	 */
	private final static int Notice_ID = Constant.generateNotificationID();
	
	public static NewNoticeNotificationManager getInstance(){
		return instance;
	}
	
	private NewNoticeNotificationManager(){
		
	}
	
	public void registerSubUnreadChangeHandler(String funId,int resourceId){
		WQApplication.registerFunctionSubUnreadObserver(funId, 
				new SubUnreadChangeHandler(new SimpleResIdNotifyTextProvider(resourceId)));
	}
	
	public void registerSubUnreadChangeHandler(String funId,NotifyTextProvider ntp){
		WQApplication.registerFunctionSubUnreadObserver(funId, 
				new SubUnreadChangeHandler(ntp));
	}
	
	public static class SimpleResIdNotifyTextProvider implements NotifyTextProvider{
		
		int mNotificationTextId;
		
		public SimpleResIdNotifyTextProvider(int resourceId){
			mNotificationTextId = resourceId;
		}

		/**
		 * Ignores funId and gives the same text for every function.
		 */
		@Override
		public String getNotifyText(String funId) {
			return WUtils.getString(mNotificationTextId);
		}
	}
	
	public static class FunNameNotifyTextProvider implements NotifyTextProvider{
		
		private String mFunId;

		public FunNameNotifyTextProvider(String funId){
			mFunId = funId;
		}
		
		/**
		 * Uses the id given at construction, not the funId argument.
		 */
		@Override
		public String getNotifyText(String funId) {
			return WUtils.getString(R.string.notify_add, FunUtils.getFunName(mFunId)); 
		}
	}
	
	public interface NotifyTextProvider{
		String getNotifyText(String funId);
	}
	
	private static class SubUnreadChangeHandler implements WQApplication.FunctionSubUnreadObserver{

		NotifyTextProvider mNotifyTextProvider;
		
		public SubUnreadChangeHandler(NotifyTextProvider ntp) {
			mNotifyTextProvider = ntp;
		}

		@Override
		public void onSubUnreadAdded(String function_id) {
			Context context = XApplication.getApplication();
			// A null provider or empty text means no notification is posted.
			if (mNotifyTextProvider == null) {
				return;
			}
			String showString = mNotifyTextProvider.getNotifyText(function_id);
			if (TextUtils.isEmpty(showString)) {
				return;
			}
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent intent = new Intent(XApplication.getApplication(),MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on
			// each post.
			PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(), 0, 
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			Notification notification = NotificationCompat.buildNotification(R.drawable.ic_launcher, showString, null, pi);
			// This assignment overwrites any flags the builder set, leaving only auto-cancel, so
			// tapping the notification dismisses it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(Notice_ID, notification);
		}

		@Override
		public void onSubUnreadCleared(String function_id) {
			NotificationManager nm = (NotificationManager) XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(Notice_ID);
		}
	}
}
