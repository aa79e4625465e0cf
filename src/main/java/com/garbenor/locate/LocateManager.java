/*
 * Keeps location tracking running for the app as one shared instance. Its constructor registers
 * the locate HTTP runners with the event manager, listens for the agree-locus result and the
 * app-background event, and registers a connectivity receiver. Static helpers start, stop and
 * check the service class given to setLocateService by sending Intents with extras; each one does
 * nothing until that class is set. User callbacks start the service on a first initialisation and
 * stop it on release, and service callbacks remove the foreground companion and keep-alive. Alarm
 * helpers schedule a next-day upload broadcast through receiver classes that callers may replace.
 */
package com.garbenor.locate;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.AlarmManagerCompat;

import com.garbenor.compat.NotificationCompat;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.app.BaseApplication;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.waiqing.KeepAliveManager;
import com.garbenor.locate.keepalive.NetworkReceiver;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.DateUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class LocateManager implements UserInitialListener,EventManager.OnEventListener,UserReleaseListener,LocateServiceListener{
	
	/**
	 * Created eagerly when the class loads, so the constructor's runner, listener and receiver
	 * registrations happen once, the first time the class is touched.
	 */
	private static LocateManager instance = new LocateManager();
	/**
	 * Receiver classes used to build alarm intents; the setters further down let an app supply its
	 * own subclasses, which must happen before alarms are scheduled.
	 */
	protected static Class<? extends BroadcastReceiver> sAlarmUploadReceiver = AlarmUploadReceiver.class;
	protected static Class<? extends BroadcastReceiver> sAlarmDelayUploadReceiver = AlarmDelayUploadReceiver.class;
	protected static Class<? extends BroadcastReceiver> sAlarmDelayUploadReceiver2 = AlarmDelayUploadReceiver2.class;
	/**
	 * Target of every start, stop and check helper: the track service unless setLocateService
	 * names another; set to null, those helpers do nothing, except isServiceRunning(Context),
	 * which reads its name and so needs it set.
	 */
	private static Class<? extends Service> sLocateService = LocateService.class;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation_NoSound";
	
	public static LocateManager getInstance(){
		return instance;
	}
	
	private Boolean mIsOpenWd;
	private LocateInterface mLocateInterface;
	/**
	 * Read when the app goes to the background to post the foreground notification again, and
	 * cleared in onLocateServiceDestroyed.
	 */
	private volatile Service mLocateService;
	
	private LocateManager(){
		// AgreeLocus runs through a plain SimpleRunner, and this manager also listens to it, so
		// that a successful agreement restarts the service with a forced info fetch.
		new SimpleRunner(LocateUrl.AgreeLocus).register();
		
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(LocateUrl.GetLocateInfo, new GetLocateRunner());
		em.addEventListener(LocateUrl.AgreeLocus, this);
		em.addEventListener(EventCode.AppBackground, this);
		em.registerEventRunner(LocateUrl.UploadLocation, new UploadLocationRunner());
		em.registerEventRunner(LocateUrl.UploadTimelyLocation, new UploadTimelyLocationRunner());
		em.registerEventRunner(LocateUrl.LocusRealTimeLocationFix, new SimpleRunner(LocateUrl.LocusRealTimeLocationFix));

		requestRegisterReceiver();
		
		XApplication.addManager(UnusualManager.getInstance());
	}
	
	/**
	 * Protected so a subclass can change what is registered; the default registers a
	 * NetworkReceiver for connectivity changes on the application context.
	 */
	protected void requestRegisterReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BaseApplication.getApplication().registerReceiver(new NetworkReceiver(), filter);
	}
	
	public static void setLocateService(Class<? extends Service> cls){
		sLocateService = cls;
	}
    
    /**
     * Each overload fills in one default and delegates, ending in the four-argument version.
     */
    public static void startLocateService(){
    	startLocateService(null);
    }
    
    public static void startLocateService(LocateInfo locInfo){
    	startLocateService(locInfo, false);
    }
    
    public static void startLocateService(LocateInfo locInfo ,boolean delay){
    	startLocateService(locInfo, delay, null);
    }
    
    public static void startLocateService(LocateInfo locInfo ,boolean delay,String action){
    	startLocateService(locInfo, delay, false, action);
    }
    
    /**
     * The defaults along the chain are no data, no delay, no forced fetch and no action.
     * "force_get_locate_info" and "delay" are always written, so the service can read them without
     * a presence check, while "data" and the action are only set when given.
     */
    public static void startLocateService(LocateInfo locInfo ,boolean delay,boolean forceGetLocateInfo,String action){
    	if(sLocateService != null){
    		Intent it = new Intent(XApplication.getApplication(), sLocateService);
    		if(locInfo != null){
    			it.putExtra("data", locInfo);
    		}
    		if(action != null){
    			it.setAction(action);
    		}
    		it.putExtra("force_get_locate_info", forceGetLocateInfo);
    		it.putExtra("delay", delay);
    		ServiceCompat.startForegroundService(XApplication.getApplication(), it);
    	}
    }
    
    /**
     * 需要同时结束轮询等……
     */
    public static void stopLocateService(){
    	// Besides stopping the service this cancels the second delayed-upload alarm, so polling
    	// ends with it; the next-day upload alarm is cancelled separately through
    	// cancelUploadAlarmReceiver.
    	if(sLocateService != null){
    		Context context = XApplication.getApplication();
    		Intent it = new Intent(context, sLocateService);
    		context.stopService(it);
    		
    		AlarmDelayUploadReceiver2.cancelDelayUploadAlarmReceiver2(context);
    	}
    }
    
    /**
     * The start carries only from_net=true, so the service can tell a connectivity-triggered start
     * apart from other starts.
     */
    public static void startLocateServiceFromNet(Context context){
    	if(sLocateService != null){
    		Intent it = new Intent(context, sLocateService);
    		it.putExtra("from_net", true);
    		ServiceCompat.startForegroundService(context, it);
    	}
    }
    
    public static void checkLocateService(){
    	checkLocateService(XApplication.getApplication());
    }
    
    public static void checkLocateService(Context context){
    	// Starts the service only when no running service has its exact class name.
    	if(sLocateService != null && !isServiceRunning(context, sLocateService.getName())){
    		ServiceCompat.startForegroundService(context, new Intent(context, sLocateService));
    	}
    }
    
    /**
     * Schedules an alarm clock at 00:01:00 of the day after XApplication.getFixSystemTime(): for a
     * fixed time today at 15:30, getTimeNextDay gives a time tomorrow, and the hour, minute and
     * second are then forced to 0, 1 and 0. The same PendingIntent (request code 0,
     * FLAG_UPDATE_CURRENT) serves as both the fire and the show intent. Because it matches earlier
     * calls, scheduling again replaces the pending alarm rather than adding one.
     */
    static void setUploadAlarmReceiver(Context context){
    	AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long tomrrow = DateUtils.getTimeNextDay(XApplication.getFixSystemTime());
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(tomrrow);
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 1);
    	calendar.set(Calendar.SECOND,0);
    	Intent it = new Intent(context,sAlarmUploadReceiver);
        PendingIntent pi = PendingIntent.getBroadcast(context,0,it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManagerCompat.setAlarmClock(alarmMgr, calendar.getTimeInMillis(), pi, pi);
    }
    
    /**
     * Cancelling works by rebuilding an equal Intent with the same receiver class and request code
     * 0, which is how AlarmManager finds the alarm. If sAlarmUploadReceiver was changed after
     * scheduling, the earlier alarm is not matched.
     */
    static void cancelUploadAlarmReceiver(Context context){
    	AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	Intent it = new Intent(context,sAlarmUploadReceiver);
        PendingIntent pi = PendingIntent.getBroadcast(context,0,it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	alarmMgr.cancel(pi);
    }
    
    @Override
	public void onEventRunEnd(Event event) {
		// A successful AgreeLocus restarts the service with forceGetLocateInfo true and no data or
		// action. AppBackground only posts the foreground notification while a service reference
		// is held.
		if(event.isEventCode(LocateUrl.AgreeLocus)){
			if(event.isSuccess()){
				startLocateService(null,false,true,null);
			}
		}else if(event.getEventCode() == EventCode.AppBackground){
			if(mLocateService != null){
				startForegroundNotification(mLocateService);
			}
		}
	}
    
    @Override
    public void onUserInitial(String id, boolean isFirst) {
    	// Only the first initialisation of a user starts the service; later ones start nothing
    	// here.
    	if(isFirst){
    		startLocateService();
    	}
    }
    
    @Override
	public void onUserRelease(String id) {
    	// Releasing the user stops the service and its second delayed-upload alarm through
    	// stopLocateService.
    	stopLocateService();
    	cancelUploadAlarmReceiver(XApplication.getApplication()); // the service armed it
	}
    
    private void startForegroundNotificationX(Service service){
    	try {
	    	Method startForegroundServiceMethod = Context.class.getMethod("startForegroundService", Intent.class);
	    	Intent intent = new Intent(XApplication.getApplication(), LocateFocegroundService.class);
	    	startForegroundServiceMethod.invoke(XApplication.getApplication(), intent);
	    } catch (Exception e) {
	        try{
	        	e.printStackTrace();
	        	FileLogger.getInstance("locate").log(new FileLogger.Record(e));
	        	Notification notification = buildForegroundNotificationX();
	        	service.startForeground(buildFocegroundId(), notification);
	        }catch(Exception e1){
	        	e1.printStackTrace();
	        }
	    }
    }
    
    public int buildFocegroundId(){
    	return XApplication.getInstance().buildFocegroundId();
    }
    
    public final Notification buildForegroundNotificationX(){
        return XApplication.getInstance().buildFocegroundNotification();
    }
    
    
    /**
     * On API 26 and up it starts LocateFocegroundService through a reflective call to
     * Context.startForegroundService. If that call fails, the error goes to the "locate"
     * FileLogger and the given service itself is put in the foreground with
     * buildFocegroundNotification. Below 26, startForeground is called directly. Every failure is
     * logged and swallowed, so callers never see an exception.
     */
    private void startForegroundNotification(Service service){
    	try{
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	    		try {
	    	    	Method startForegroundServiceMethod = Context.class.getMethod("startForegroundService", Intent.class);
	    	    	Intent intent = new Intent(XApplication.getApplication(), LocateFocegroundService.class);
	    	    	startForegroundServiceMethod.invoke(XApplication.getApplication(), intent);
	    	    } catch (Exception e) {
	    	        e.printStackTrace();
	    	        FileLogger.getInstance("locate").log(new FileLogger.Record(e));
	    	        try {
	    		        Notification notification = buildFocegroundNotification();
	    	        	service.startForeground(buildFocegroundId(), notification);
	    	        }catch (Exception e1) {
	    	        	e1.printStackTrace();
	    	        	FileLogger.getInstance("locate").log(new FileLogger.Record(e1));
	    	        }
	    	    }
			}else{
				Notification notification = buildFocegroundNotification();
	            service.startForeground(buildFocegroundId(), notification);
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
        	FileLogger.getInstance("locate").log(new FileLogger.Record(e));
        }
    }
    
    /**
     * Must be set before setUploadAlarmReceiver or cancelUploadAlarmReceiver runs, since both
     * build their intent from the class current at call time.
     */
    public static void setAlarmUploadReceiver(Class<? extends BroadcastReceiver> cls){
    	sAlarmUploadReceiver = cls;
    }
    
    public static void setAlarmDelayUploadReceiver(Class<? extends BroadcastReceiver> cls){
    	sAlarmDelayUploadReceiver = cls;
    }
    
    public static void setAlarmDelayUploadReceiver2(Class<? extends BroadcastReceiver> cls){
    	sAlarmDelayUploadReceiver2 = cls;
    }
    
    public static boolean isServiceRunning(Context context){
    	return isServiceRunning(context, sLocateService.getName());
    }
    
    /**
     * Scans at most 200 running services for an exact class-name match. Any Throwable is printed
     * and reported as not running, so false covers both "not found" and "lookup failed". On
     * Android 8 and later getRunningServices lists only the caller's own services, which is enough
     * for checking this app's service.
     */
    public static boolean isServiceRunning(Context context,String serviceName){
    	try{
        	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        	List<ActivityManager.RunningServiceInfo> runs = manager.getRunningServices(200);
        	if(runs.size() > 0){
		        for (ActivityManager.RunningServiceInfo service : runs) {
		        	if (service.service.getClassName().equals(serviceName)) {
		        		return true;
		        	}
		        }
        	}
    	}catch (Throwable e) {
    		e.printStackTrace();
		}
        return false;
    }
    
    @Override
	public void onLocateServiceCreated(Service service) {
		mLocateService = service; // onLocateServiceDestroyed undoes both
		KeepAliveManager.getInstance().start();
	}
    
    @Override
	public void onLocateStarted(Service service) {
		
	}
    
    /**
     * Mirrors startForegroundNotification: on API 26 and up it stops the separate
     * LocateFocegroundService, and otherwise it removes the destroyed service's foreground state
     * and notification. It then stops keep-alive and drops the service reference, so later
     * background events post nothing.
     */
    @Override
    public void onLocateServiceDestroyed(Service service){
    	if(Build.VERSION.SDK_INT >= 26){
    		Intent intent = new Intent(XApplication.getApplication(),LocateFocegroundService.class);
    		XApplication.getApplication().stopService(intent);
    	}else{
    		service.stopForeground(true);
    	}
    	KeepAliveManager.getInstance().stop();
    	mLocateService = null;
    }
    
    /**
     * For builders [a, null, b] and index 0, a is taken (index becomes 1), then null is taken
     * (index becomes 2) and the loop ends, so 2 is returned. With no null entry the result is
     * builders.size().
     */
    public int setRemoteFun(RemoteViews rv,List<RemoteUIBuilder> builders,int index,int id_rl,int id_iv,int id_tv){
    	RemoteUIBuilder builder;
    	// advances past builders until a null entry or the end of the list
    	do{
    		if(index < builders.size()){
    			builder = builders.get(index++);
    		}else{
    			builder = null;
    		}
    	}while(builder != null);
    	
    	return index;
    }
	
    /**
     * Returns this so it can be chained after getInstance().
     */
    public LocateManager setLocateInterface(LocateInterface li){
    	mLocateInterface = li;
    	return this;
    }
    
	/**
	 * Uses the LocateInterface notification when an interface is set and it returns non-null;
	 * otherwise it falls back to XApplication's default notification.
	 */
	public Notification buildFocegroundNotification(){
    	if(mLocateInterface != null){
        	Notification notification = mLocateInterface.buildFocegroundNotification();
        	if(notification != null){
        		return notification;
        	}
        }
        return XApplication.getInstance().buildFocegroundNotification();
    }
    
    /**
     * Construction alone starts the work: it takes a partial wake lock that expires by itself
     * after 20000 ms, matching the timeout of the single location request it makes.
     */
    private static class UploadTimelyLocation implements XLocationManager.OnGetLocationListener{
    	
    	String uid;
    	PowerManager.WakeLock wakeLock;
    	String time;
    	
    	public UploadTimelyLocation(String uid,String time){
    		this.uid = uid;
    		this.time = time;
    		PowerManager pm = (PowerManager) XApplication.getApplication().getSystemService(Context.POWER_SERVICE);
    		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimelyLocate");
    		wakeLock.acquire(20000L);
    		XLocationManager.requestGetLocation(this,20000L,true);
    	}
    	
		@Override
		public void onGetLocationFinished(XLocation location, boolean isSuccess) {
			// On success the upload uses the given time, or when that is empty the current fixed
			// time in whole seconds (12345678 ms becomes "12345").
			if (isSuccess) {
				if (TextUtils.isEmpty(time)) {
					AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadTimelyLocation, uid, location,
							String.valueOf(XApplication.getFixSystemTime() / 1000));
				} else {
					AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadTimelyLocation, uid, location, time);
				}
			} else {
				// On failure only requests that carried a time are reported, with a null location
				// and an extra "2" argument; failures without a time send nothing.
				if (!TextUtils.isEmpty(time)) {
					AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadTimelyLocation, uid, null, time,"2");
				}
			}
		}
    	
    }
    
    /**
     * The constructors ignore their arguments; the channel variant declares Exception so that a
     * subclass constructor can fail during setup.
     */
    private abstract static class BaseNotificationBuilder{
    	public BaseNotificationBuilder(Context context){
    		
    	}
    	
    	public BaseNotificationBuilder(Context context,String channelId)throws Exception{
    		
    	}
    	
    	public abstract void setSmallIcon(int icon);
    	public abstract void setTickerText(CharSequence text);
    	public abstract void setWhen(long when);
    	public abstract void setContent(RemoteViews rv);
    	public abstract void setContentIntent(PendingIntent pendingIntent);
    	public abstract void setContentTitle(CharSequence contentTitle);
    	public abstract void setContentText(CharSequence contentText);
    	public abstract Notification build();
    }
    
    /**
     * Writes icon, ticker, when and content view straight into a raw Notification, and holds
     * title, text and intent until build.
     */
    private static class NotificationBuilder8 extends BaseNotificationBuilder{
    	
    	Notification mNotification = new Notification();
    	PendingIntent mContentIntent;
    	CharSequence mContentTitle;
    	CharSequence mContentText;
    	long mWhen;
    	
    	public NotificationBuilder8(Context context){
    		super(context);
    	}
    	
    	@Override
    	public void setSmallIcon(int icon){
    		mNotification.icon = icon;
    	}
    	
    	@Override
    	public void setTickerText(CharSequence tickerText){
    		mNotification.tickerText = tickerText;
    	}
    	
    	@Override
    	public void setWhen(long when){
    		mWhen = when;
    		mNotification.when = when;
    	}
    	
    	@Override
    	public void setContent(RemoteViews rv){
    		mNotification.contentView = rv;
    	}
    	
    	@Override
    	public void setContentIntent(PendingIntent pendingIntent){
    		mContentIntent = pendingIntent;
    	}
    	
		@Override
    	public void setContentTitle(CharSequence contentTitle){
    		mContentTitle = contentTitle;
    	}
    	
		@Override
    	public void setContentText(CharSequence contentText){
    		mContentText = contentText;
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	public Notification build(){
    		// Without a custom content view, the notification is replaced by one from
    		// NotificationCompat.buildNotification, and only when is copied across; icon and
    		// ticker set on the earlier object are not. With a content view, only the content
    		// intent is attached.
    		if(mNotification.contentView == null){
				mNotification = NotificationCompat.buildNotification(mContentTitle, mContentText, mContentIntent);
    			mNotification.when = mWhen;
    		}else{
    			mNotification.contentIntent = mContentIntent;
    		}
    		return mNotification;
    	}
    }
    
	private static class NotificationBuilder11 extends BaseNotificationBuilder{
    	
    	private Notification.Builder mBuilder;
    	
    	public NotificationBuilder11(Context context){
    		super(context);
    		mBuilder = new Notification.Builder(context);
    	}
    	
    	public NotificationBuilder11(Context context, String channelId)throws Exception{
    		super(context, channelId);
    		// Looks up the (Context, String) constructor by reflection and passes the application
    		// context, not the given one; if that constructor is missing the exception reaches the
    		// caller.
    		mBuilder = Notification.Builder.class.getConstructor(Context.class, String.class).newInstance(XApplication.getApplication(),channelId);
    	}
    	
    	@Override
    	public void setSmallIcon(int icon){
    		mBuilder.setSmallIcon(icon);
    	}
    	
    	@Override
    	public void setTickerText(CharSequence tickerText){
    		mBuilder.setTicker(tickerText);
    	}
    	
    	@Override
    	public void setWhen(long when){
    		mBuilder.setWhen(when);
    	}
    	
    	@Override
    	public void setContent(RemoteViews rv){
    		mBuilder.setContent(rv);
    	}
    	
    	@Override
    	public void setContentIntent(PendingIntent pendingIntent){
    		mBuilder.setContentIntent(pendingIntent);
    	}
    	
    	@Override
    	public void setContentTitle(CharSequence contentTitle){
    		mBuilder.setContentTitle(contentTitle);
    	}
    	
    	@Override
    	public void setContentText(CharSequence contentText){
    		mBuilder.setContentText(contentText);
    	}
    	
		@Override
    	public Notification build(){
    		return mBuilder.build();
    	}
    }
    
    /**
     * The one-argument constructor picks NotificationBuilder8 and the channel constructor picks
     * NotificationBuilder11; every fluent setter forwards to that choice and returns this.
     */
    private static class NotificationCompatBuilder{

    	BaseNotificationBuilder mBuilderImpl;
    	
    	public NotificationCompatBuilder(Context context){
    		mBuilderImpl = new NotificationBuilder8(context);
    	}
    	
    	public NotificationCompatBuilder(Context context,String channelId)throws Exception{
    		mBuilderImpl = new NotificationBuilder11(context, channelId);
    	}
    	
    	public NotificationCompatBuilder setSmallIcon(int icon){
    		mBuilderImpl.setSmallIcon(icon);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setTickerText(CharSequence tickerText){
    		mBuilderImpl.setTickerText(tickerText);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setWhen(long when){
    		mBuilderImpl.setWhen(when);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setContent(RemoteViews rv){
    		mBuilderImpl.setContent(rv);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setContentIntent(PendingIntent pendingIntent){
    		mBuilderImpl.setContentIntent(pendingIntent);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setContentTitle(CharSequence contentTitle){
    		mBuilderImpl.setContentTitle(contentTitle);
    		return this;
    	}
    	
    	public NotificationCompatBuilder setContentText(CharSequence contentText){
    		mBuilderImpl.setContentText(contentText);
    		return this;
    	}
    	
    	public Notification build(){
    		return mBuilderImpl.build();
    	}
    }

    static boolean isCreateChannel = false;
}
