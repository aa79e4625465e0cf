/*
 * Collects static helpers shared across the app's screens. They cover view sizing and margins,
 * dialogs and menus for reaching a user, and conversion between location fixes and the string maps
 * sent as HTTP parameters. Others handle lenient number and JSON parsing, day-boundary time math,
 * intent-extra conventions, alarm scheduling and system checks such as boot-receiver state. Most
 * methods reach the application through XApplication's static accessors instead of taking a
 * Context, so they need the application object to exist. Several pairs share key names:
 * locationToMapValues writes the keys that putLocationValues and mapValuesToLocation read, and
 * buildChooseBundle and buildDetailBundle write the extras that isChoose, isMultiChoose and
 * getInputDataContext read. Failures are mostly caught and turned into defaults such as 0, null,
 * "" or empty JSON, so callers must treat those values as "missing".
 */
package com.garbenor.waiqing.utils;

import com.garbenor.utils.DateFormatUtils;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.app.AlarmManagerCompat;

import com.linearlistview.LinearListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sefford.circularprogressdrawable.CircularProgressDrawable;
import com.stericson.RootTools.RootTools;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.compat.NotificationCompat;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.core.IDProtocol;
import com.garbenor.core.NameProtocol;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.R;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.file.FileAdapter;
import com.garbenor.file.FileInfo;
import com.garbenor.file.FileViewClickListener;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.locate.BatteryManager;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.voice.Voice;
import com.garbenor.broadcast.BootCompletedReceiver;
import com.garbenor.camera.CameraFile;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.common.DialogActivity;
import com.garbenor.waiqing.activity.LookLargeImageActivity;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.ListItemPhotoAdapter;
import com.garbenor.waiqing.adapter.SquarePhotoAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.ChooseUserFilter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoGridItemClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoHListViewItemClickListener;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state; every member is static, and the only fields are constants.
 */
public class WUtils {

	/**
	 * Despite its name, this pattern matches any ASCII letter in either case. String.matches must
	 * match the whole input, so the leading and trailing .* let a single letter anywhere pass,
	 * e.g. "1a2" matches.
	 */
	public final static String REG_UPPERCASE = ".*[a-zA-Z]+.*";
	/**
	 * Matches when at least one character from the bracketed punctuation set appears anywhere in
	 * the input. Spaces and characters outside the set do not count, so "abc 123" contains no
	 * symbol here.
	 */
	public final static String REG_SYMBOL = ".*[~!@#$%^&*()_+|<>,.?/:;'\\[\\]{}\"]+.*";
	/**
	 * Matches when the input contains at least one digit anywhere. checkPwd2 uses it to count
	 * digits as one character class.
	 */
	public final static String REG_NUMBER = ".*\\d+.*";
	
	/**
	 * Resolves through the application instance rather than an Activity, so it needs no Context
	 * but does not see an activity-specific configuration override.
	 */
	public static String getString(int resId){
		return XApplication.getInstance().getString(resId);
	}
	
	public static String getString(int resId,Object... formatArgs){
		return XApplication.getInstance().getString(resId, formatArgs);
	}
	
	/**
	 * Goes through the application's Resources, so a color that depends on an activity theme
	 * resolves against the application context.
	 */
	public static int getColor(int resId){
		return XApplication.getInstance().getResources().getColor(resId);
	}
	
	public static ColorStateList getColorStateList(int resId){
		return XApplication.getInstance().getResources().getColorStateList(resId);
	}
	
	/**
	 * A missing id is ignored, so the call is harmless on layouts that lack the view.
	 */
	public static void hideView(Activity activity,int id){
		View v = activity.findViewById(id);
		if(v != null){
			v.setVisibility(View.GONE);
		}
	}
	
	public static void showView(Activity activity,int id){
		View v = activity.findViewById(id);
		if(v != null){
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The cast throws ClassCastException unless the view's parent gave it MarginLayoutParams, so
	 * call this only on views inside a margin-aware parent. The view is assigned its layout params
	 * again only when the value changes, which avoids a needless relayout on repeated binds.
	 */
	public static void setViewMarginLeft(View v,int leftMargin){
		MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
		if(lp.leftMargin != leftMargin){
			lp.leftMargin = leftMargin;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewMarginRight(View v,int rightMargin){
		MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
		if(lp.rightMargin != rightMargin){
			lp.rightMargin = rightMargin;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewMarginTop(View v,int topMargin){
		MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
		if(lp.topMargin != topMargin){
			lp.topMargin = topMargin;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewMarginBottom(View v,int bottomMargin){
		MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
		if(lp.bottomMargin != bottomMargin){
			lp.bottomMargin = bottomMargin;
			v.setLayoutParams(lp);
		}
	}
	
	/**
	 * Throws NullPointerException if the view has not been attached to a parent or given layout
	 * params yet. It reassigns the params only when the height differs.
	 */
	public static void setViewLayoutParamsHeight(View v,int height){
		LayoutParams lp = v.getLayoutParams();
		if(lp.height != height){
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewLayoutParamsWidth(View v,int width){
		LayoutParams lp = v.getLayoutParams();
		if(lp.width != width){
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}
	
	/**
	 * Writes both dimensions together so that a change to either one triggers a single
	 * setLayoutParams call instead of two layout passes.
	 */
	public static void setViewLayoutParamsSize(View v,int width,int height){
		LayoutParams lp = v.getLayoutParams();
		if(lp.width != width || lp.height != height){
			lp.width = width;
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}
	
	/**
	 * Two null maps count as equal, and exactly one null map counts as unequal. Otherwise
	 * HashMap.equals compares entries, which relies on DataContext.equals for the values.
	 */
	public static boolean isFindResultsEquals(HashMap<String, DataContext> map1,HashMap<String, DataContext> map2){
		return (map1 == null && map2 == null) || (map1 != null && map1.equals(map2));
	}
	
	/**
	 * Divides by 1000 first, so the caller passes milliseconds and DateFormatUtils.format receives
	 * whole seconds. Any remainder under one second is dropped.
	 */
	public static String timeStampToHttpParam(long timeStamp){
		return DateFormatUtils.format(timeStamp/1000, DateFormatUtils.getDirectYMd());
	}
	
	/**
	 * Measures with UNSPECIFIED specs, so the view takes its natural content size and ignores any
	 * parent constraint. It then lays out at the origin so that the drawing cache can be built
	 * from a view that was never attached. The returned bitmap is the view's own drawing cache,
	 * not a copy, so it stays tied to that view.
	 */
	public static Bitmap getViewBitmap(View layout){
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),   
	            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));  
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());  
	    layout.buildDrawingCache();  
	    return layout.getDrawingCache();
	}
	
	/**
	 * 获得View距离父控件的top值
	 * @param v
	 * @param parent
	 * @return
	 */
	public static int getViewTop(View v,View parent){
		// Both rectangles are in the same global (window) coordinates, so subtracting the tops
		// gives an offset relative to the parent. For example, a parent top of 100 and a view top
		// of 250 give 150. A partly clipped view reports only its visible part.
		Rect rect = new Rect();  
		parent.getGlobalVisibleRect(rect);
		Rect rectView = new Rect();
		v.getGlobalVisibleRect(rectView);
		return rectView.top - rect.top;
	}

	/**
	 * Measures against the activity's content root, which is android.R.id.content.
	 */
	public static int getViewBottom(Activity activity,View v){
		return getViewBottom(v, activity.findViewById(android.R.id.content));
	}
	
	/**
	 * Returns the view's bottom edge in the parent's coordinate space. For example, a parent top
	 * of 100 and a view bottom of 400 give 300.
	 */
	public static int getViewBottom(View v,View parent){
		Rect rect = new Rect();  
		parent.getGlobalVisibleRect(rect);
		Rect rectView = new Rect();
		v.getGlobalVisibleRect(rectView);
		return rectView.bottom - rect.top;
	}
	
	public static int getViewBottomSpace(Activity activity,View v){
		return getViewBottomSpace(v, activity.findViewById(android.R.id.content));
	}
	
	/**
	 * Returns how much of the parent lies below the view. For example, a parent bottom of 1200 and
	 * a view bottom of 900 give 300. Popups placed under a view can use this to check whether they
	 * fit.
	 */
	public static int getViewBottomSpace(View v,View parent){
		Rect rect = new Rect();  
		parent.getGlobalVisibleRect(rect);
		Rect rectView = new Rect();
		v.getGlobalVisibleRect(rectView);
		return rect.bottom - rectView.bottom;
	}
	
	/**
	 * Maps a fix to the location_type code sent to the server.
	 */
	public static String getLocationTypeHttpParam(XLocation location){
		String result = null;
		// The mock check runs before the provider checks, so a mocked GPS fix still reports "5"
		// rather than "3".
		if(XLocationManager.isMockLocation(location)){
			result = String.valueOf(5);
		}else{
			String provider = location.getProvider();
			if(LocationManager.GPS_PROVIDER.equals(provider)){
				result = String.valueOf(3);
			}else if(LocationManager.NETWORK_PROVIDER.equals(provider)){
				result = String.valueOf(2);
			}else if(TextUtils.equals("cache", provider)){
				result = String.valueOf(6);
			}else{
				result = String.valueOf(1);
			}
		}
		return result;
	}
	
	/**
	 * Appends to the caller's list instead of replacing it, so repeated calls accumulate.
	 * String.split drops trailing empty pieces, so "a,b," adds a and b, while an empty string
	 * still adds one "" entry.
	 */
	public static void userIdsToList(List<String> list,String user_ids){
		if(user_ids != null){
			String[] ids = user_ids.split(",");
			if(ids != null){
				for(String id : ids){
					list.add(id);
				}
			}
		}
	}
	
	/**
	 * Setting a background drawable, even a transparent one, together with setFocusable(true) lets
	 * the popup receive the back key and dismiss on outside touches.
	 */
	public static PopupWindow createPopupWindow(Context context,int resId,int width,int height){
		View contentView = SystemUtils.inflate(context, resId);
		PopupWindow pop = new PopupWindow(contentView,width,height);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popup_animtion);
		return pop;
	}
	
	/**
	 * An empty number shows nothing. Otherwise it builds a two-item menu: id 1 places a call
	 * through SystemUtils and id 2 opens the SMS composer.
	 */
	public static void showClickMobileDialog(final Activity activity,final String mobile){
		if(TextUtils.isEmpty(mobile)){
			return;
		}
		new MenuFactory.Builder(activity)
			.addMenu(new Menu(1, activity.getString(R.string.common_phone_cellphone, mobile)))
			.addMenu(new Menu(2, activity.getString(R.string.common_sendmessage_cellphone, mobile)))
			.setOnMenuClickListener(new OnMenuClickListener() {
				
				@Override
				public void onMenuClicked(Dialog dialog, Menu menu) {
					if(menu.getId() == 1){
						SystemUtils.callPhone(activity, mobile);
					}else if(menu.getId() == 2){
						sendShortMessage(activity, mobile);
					}
				}
			}).build();
	}
	
	/**
	 * When direct-leader lists are disabled, only the call item exists. In that case the listener
	 * is invoked immediately with a throwaway Dialog, so the call starts without showing a
	 * one-item menu.
	 */
	public static void showClickContactDialog(final Activity activity,final String uid,final String mobile){
		if(TextUtils.isEmpty(mobile)){
			return;
		}
		List<Menu> menuList = new ArrayList<Menu>();
		menuList.add(new Menu(1, activity.getString(R.string.common_phone_cellphone, mobile)));
		if(GlobalSetting.HasDirectLeaderList){
			menuList.add(new Menu(2, getString(R.string.contact) + getString(R.string.user_directly_leader_title)));
		}
		OnMenuClickListener onMenuClickListener = new OnMenuClickListener() {
			
			@Override
			public void onMenuClicked(Dialog dialog, Menu menu) {
				if(menu.getId() == 1){
					SystemUtils.callPhone(activity, mobile);
				}else if(menu.getId() == 2){
					UserDirectlyLeaderActivity.launch(activity, uid);
				}
			}
		};
		// The chooser is shown only when there is a real choice, meaning more than one menu item.
		if(menuList.size() > 1){
			MenuFactory.Builder builder = new MenuFactory.Builder(activity);
			for(Menu menu : menuList){
				builder.addMenu(menu);
			}
			builder.setOnMenuClickListener(onMenuClickListener).build();
		}else if(menuList.size() > 0){
			onMenuClickListener.onMenuClicked(new Dialog(activity), menuList.get(0));
		}
	}
	
	/**
	 * The smsto: URI opens the messaging app with the recipient filled in. If no app handles it,
	 * the exception is caught and printed, and nothing else happens.
	 */
	public static void sendShortMessage(Activity activity,String mobile){
		Intent intent;  
        try {  
            intent = new Intent(Intent.ACTION_SENDTO);    
            intent.setData(Uri.parse("smsto:"+mobile));    
            activity.startActivity(intent);    
        } catch (Exception e){  
            e.printStackTrace();
        }  
	}
	
	public static void showClickPhoneDialog(final Activity activity,final String mobile){
		if(TextUtils.isEmpty(mobile)){
			return;
		}
		new MenuFactory.Builder(activity)
			.addMenu(new Menu(1, activity.getString(R.string.common_phone_cellphone, mobile)))
			.setOnMenuClickListener(new OnMenuClickListener() {
			
				@Override
				public void onMenuClicked(Dialog dialog, Menu menu) {
					if(menu.getId() == 1){
						SystemUtils.callPhone(activity, mobile);
					}
				}
			}).build();
	}
	
	/**
	 * Offers in-app chat, which launches the chat screen with type 1 for the given uid and name,
	 * plus a phone call and an SMS. Unlike the other dialog helpers, it does not check for an
	 * empty mobile number.
	 */
	public static void showClickMessageDialog(final Activity activity,final String uid,final String userName,final String mobile){
		new MenuFactory.Builder(activity)
			.addMenu(new Menu(1, R.string.internal_communication))
			.addMenu(new Menu(2, R.string.phone_communication))
			.addMenu(new Menu(3, R.string.send_short_message))
			.setOnMenuClickListener(new OnMenuClickListener() {
			
				@Override
				public void onMenuClicked(Dialog dialog, Menu menu) {
					int id = menu.getId();
					if(id == 1){
						ActivityType.launchChatActivity(activity, 1, uid, userName);
					}else if(id == 2){
						SystemUtils.callPhone(activity, mobile);
					}else if(id == 3){
						sendShortMessage(activity, mobile);
					}
				}
			}).build();
	}
	
    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
     * locationToMapValues sends both facts separately as wifi_open and wifi_connect.
     */
    public static boolean isWifiEnabled() {
        WifiManager mWifiManager = (WifiManager) WQApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return mWifiManager.isWifiEnabled();
    }
	
	/**
	 * Returns 0 when the "servertype" preference has never been stored.
	 */
	public static int getServerType(){
		return SharedPreferenceDefine.getIntValue("servertype", 0);
	}
	
	/**
	 * The time argument is in seconds, because the current time is also divided down to seconds. A
	 * month is taken as 30 days, or 2,592,000 seconds, and the result is true only when strictly
	 * more than that has elapsed.
	 */
	public static boolean isOverOneMonth(long time){
		long cantThreeMonth = 30 * 24 * 60 * 60L;		// 时间一个月
		long currentTime = System.currentTimeMillis()/1000;	//当前时间	
		return cantThreeMonth < currentTime - time;
	}
	
	public static void updateUnreadUI(TextView tvCount,View viewFlag,String timeLine){
		updateUnreadUI(tvCount, viewFlag, WQApplication.getFunctionUnread(timeLine));
	}
	
	/**
	 * The count uses an encoding. A positive value is shown as a number, capped at "99+". Zero
	 * hides both views. -1 shows only the flag view. Any other negative n shows |n|-1 as a number.
	 */
	public static void updateUnreadUI(TextView tvCount,View viewFlag,int count){
        if(count > 0){
        	tvCount.setVisibility(View.VISIBLE);
        	if(count > 99){
        		tvCount.setText("99+");
        	}else{
        		tvCount.setText(String.valueOf(count));
        	}
        	if(viewFlag != null)
        		viewFlag.setVisibility(View.GONE);
        }else if(count == 0){
        	tvCount.setVisibility(View.GONE);
        	if(viewFlag != null)
        		viewFlag.setVisibility(View.GONE);
        }else if(count == -1){
        	tvCount.setVisibility(View.GONE);
        	if(viewFlag != null)
        		viewFlag.setVisibility(View.VISIBLE);
        }else{
        	// For example, -5 shows "4" and -101 shows "99+", because 101-1=100 exceeds 99. A
        	// value of -2 shows "0".
        	tvCount.setVisibility(View.VISIBLE);
        	count = Math.abs(count) - 1;
        	if(count > 99){
        		tvCount.setText("99+");
        	}else{
        		tvCount.setText(String.valueOf(count));
        	}
        	if(viewFlag != null)
        		viewFlag.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Updates the tab's unread count from WQApplication, then notifies the adapter so that the tab
	 * row redraws. An unknown id leaves the adapter data unchanged, but the adapter is still
	 * notified.
	 */
	public static void updateUnreadUI(TabButtonAdapter adapter,String id,String funId){
		updateUnreadUI(adapter.findTabButtonInfo(id), funId);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the same info object (or null) so the caller can chain calls on it. A null info is
	 * skipped.
	 */
	public static TabButtonAdapter.TabButtonInfo updateUnreadUI(TabButtonAdapter.TabButtonInfo tbi,String funId){
		if(tbi != null){
			tbi.setmNureadUnbmer(WQApplication.getFunctionUnread(funId));
		}
		return tbi;
	}
	
	/**
	 * Location.distanceBetween writes the geodesic distance in meters into results[0]. It would
	 * also write bearings if the array were longer.
	 */
	public static float calculateLocationDistance(double lat1,double lon1,double lat2,double lon2){
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
	
	/**
	 * Straight-line Euclidean distance in pixels, e.g. (0,0) to (3,4) gives 5.0.
	 */
	public static double calculatePointDistance(Point p1,Point p2){
		return Math.sqrt(Math.pow((p1.x-p2.x), 2) + Math.pow((p1.y-p2.y), 2));
	}
	
	public static double calculatePointDistance(PointF p1,PointF p2){
		return Math.sqrt(Math.pow((p1.x-p2.x), 2) + Math.pow((p1.y-p2.y), 2));
	}
	
	/**
	 * Only an XHttpException whose server error id is 11000 counts. The instanceof check already
	 * rejects null, so the explicit null test is redundant.
	 */
	public static boolean isDeleteError(Exception e){
		return e != null && e instanceof XHttpException && ((XHttpException) e).getErrorId() == 11000;
	}
	
	/**
	 * For a mock fix, the returned text starts with the localized mock label and a colon, colored
	 * red. The span covers only that prefix, because it is set before the address is appended and
	 * SPAN_EXCLUSIVE_EXCLUSIVE does not grow over text appended at its end.
	 */
	public static SpannableStringBuilder getLocationDescCheckMock(XLocation location){
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		if(XLocationManager.isMockLocation(location)){
			spannable.append(WUtils.getString(R.string.sham_location)).append(":");
			ForegroundColorSpan fspan = new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red));
			spannable.setSpan(fspan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		String desc = XLocationManager.getLocationDesc(location);
		if(!TextUtils.isEmpty(desc)){
			spannable.append(desc);
		}
		return spannable;
	}
	
	/**
	 * Copies the same fourteen keys that locationToMapValues produces, reading them from a stored
	 * Propertys record. Keys missing in p are put with whatever getStringValue returns for them.
	 */
	public static void putLocationValues(HashMap<String, String> values,Propertys p) {
		values.put("lng", p.getStringValue("lng"));
		values.put("lat", p.getStringValue("lat"));
		values.put("location", p.getStringValue("location"));
		values.put("location_type", p.getStringValue("location_type"));
		values.put("acc", p.getStringValue("acc"));
		values.put("bear", p.getStringValue("bear"));
		values.put("loc_time", p.getStringValue("loc_time"));
		values.put("speed", p.getStringValue("speed"));
		values.put("altitude", p.getStringValue("altitude"));
		values.put("wifi_open", p.getStringValue("wifi_open"));
		values.put("wifi_connect", p.getStringValue("wifi_connect"));
		values.put("gps_open", p.getStringValue("gps_open"));
		values.put("data_open", p.getStringValue("data_open"));
		values.put("power", p.getStringValue("power"));
	}
	
	/**
	 * A null map is replaced by a new one. A null location returns the map untouched, so callers
	 * can always use the result.
	 */
	public static HashMap<String, String> locationToMapValues(XLocation location,HashMap<String, String> values){
		if(values == null)
			values = new HashMap<String, String>();
		if(location == null)
			return values;
		values.put("lng", String.valueOf(location.getLongitude()));
		values.put("lat", String.valueOf(location.getLatitude()));
		values.put("location",XLocationManager.getLocationDesc(location));
		String locType = getLocationTypeHttpParam(location);
		values.put("location_type", locType);
		values.put("acc", String.valueOf(location.getAccuracy()));
		values.put("bear", String.valueOf(location.getBearing()));
		// loc_time is stored in seconds, not the milliseconds that location.getTime returns.
		values.put("loc_time", String.valueOf(location.getTime()/1000));
		values.put("speed", String.valueOf(location.getSpeed()));
		values.put("altitude", String.valueOf(location.getAltitude()));
		values.put("wifi_open", WUtils.isWifiEnabled()?"1":"0");
		values.put("wifi_connect", SystemUtils.isWifi(XApplication.getApplication())?"1":"0");
		values.put("gps_open", SystemUtils.isGPSEnable(XApplication.getApplication())?"1":"0");
		values.put("data_open", SystemUtils.isDataOpen(XApplication.getApplication())?"1":"0");
		// Device state is sampled now, at conversion time, not when the fix was taken.
		values.put("power",String.valueOf(BatteryManager.getCurrentBatteryLevel()));
		return values;
	}
	
	/**
	 * This is the reverse of locationToMapValues. Only location_type "3" restores the GPS
	 * provider, and every other code, including mock "5", becomes "lbs", so the provider detail
	 * does not survive a round trip. Missing or unparseable numbers become 0 through the safeParse
	 * helpers. The map itself must not be null.
	 */
	public static XLocation mapValuesToLocation(HashMap<String, String> values){
		String provider = "lbs";
		String locationtype = values.get("location_type");
		if(String.valueOf(3).equals(locationtype)){
			provider = LocationManager.GPS_PROVIDER;
		}
		XLocation location = XMap.getLocateCreator().createLocation(provider);
		location.setLatitude(safeParseDouble(values.get("lat")));
		location.setLongitude(safeParseDouble(values.get("lng")));
		XLocationManager.addLocationDesc(location, values.get("location"));
		location.setAccuracy(safeParseFloat(values.get("acc")));
		location.setBearing(safeParseFloat(values.get("bear")));
		// loc_time is in seconds, as locationToMapValues writes it, so it is converted to the
		// milliseconds that setTime expects.
		location.setTime(SystemUtils.safeParseLong(values.get("loc_time")) * 1000L);
		location.setSpeed(safeParseFloat(values.get("speed")));
		location.setAltitude(safeParseFloat(values.get("altitude")));
		return location;
	}
	
	/**
	 * Any failure, including a null input or text like "12a", yields 0 instead of an exception, so
	 * 0 cannot tell "absent" apart from a real zero.
	 */
	public static Integer safeParseInteger(String value){
		Integer integer = 0;
		try {
			integer = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return integer;
	}
	
	public static double safeParseDouble(String value) {
		double result = 0;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Falls back to transparent. Because the result is 0, a failed parse draws nothing rather than
	 * throwing.
	 */
	public static int safeParseColor(String value){
		return safeParseColor(value, Color.TRANSPARENT);
	}
	
	/**
	 * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a fixed set of color names. Anything
	 * else, including null, is printed and replaced by defaultColor.
	 */
	public static int safeParseColor(String value,int defaultColor){
		try{
			return Color.parseColor(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultColor;
	}
	
	public static float safeParseFloat(String value){
		float f = 0;
		try {
			f = Float.parseFloat(value);
		} catch (Exception e) {
		}
		return f;
	}
	
	/**
	 * 将IDObject的集合转换为形如1,2,3的字符串
	 * @param object
	 */
	public static <T extends IDObject> String buildHttpIdsParam(Collection<T> object){
		// Appends each id followed by a comma, then cuts the final comma. For example, ids 1, 2
		// and 3 give "1,2,3", and an empty collection gives "". A null id appears as the text
		// "null".
		StringBuffer sb = new StringBuffer();
		for(T data : object){
			sb.append(data.getId()).append(",");
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * Uses the same joining rule as buildHttpIdsParam, but for plain strings.
	 */
	public static String buildHttpParam(Collection<String> collection){
		StringBuffer sb = new StringBuffer();
		for(String str : collection){
			sb.append(str).append(",");
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * Builds a parallel id list and name list in one pass, so position k in both strings belongs
	 * to the same element. For example, {(1,"A"),(2,"B")} gives DataContext("1,2","A,B"). A name
	 * that contains a comma shifts that alignment.
	 */
	public static <T extends IDProtocol & NameProtocol> DataContext buildIdAndNameFindResult(Collection<T> collection){
		StringBuffer sbId = new StringBuffer();
		StringBuffer sbName = new StringBuffer();
		for(T t : collection){
    		sbId.append(t.getId()).append(",");
    		sbName.append(t.getName()).append(",");
    	}
    	return new DataContext(sbId.length() > 0 ? sbId.substring(0, sbId.length() - 1):"", 
    			sbName.length() > 0 ? sbName.substring(0, sbName.length() - 1):"");
	}
	
	public static void logd(String tag,String content){
		Log.d(tag, content);
	}
	
	public static void loge(String tag,String content){
		Log.e(tag, content);
	}
	
	/**
	 * Returns true when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, which
	 * is the same filter startActivity applies to implicit intents.
	 */
	public static boolean queryAppInfo(Intent intent,Context context) {  
	    PackageManager pm = context.getPackageManager();  
	    List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(intent,  
	            PackageManager.MATCH_DEFAULT_ONLY);  
	    if (resolveinfoList.size() == 0) {  
	        return false;  
	    }  
	    return true;  
	}  

	/**
	 * 获取0点秒数,传来的time可以是毫秒or秒
	 * @param timeSecond
	 * @return
	 */
	public static long getDayZeroClockSecond(long timeSecond){
		// Guesses the unit from the digit count. More than 10 decimal digits is treated as
		// milliseconds (a 13-digit value), and anything else as seconds. Either way the result is
		// the local midnight of that day, in seconds.
		if(String.valueOf(timeSecond).length() > 10){
			// The Calendar comes from a per-thread holder in DateUtils and is reused. Every call
			// overwrites its time, so nothing may keep a reference to it across calls on the same
			// thread.
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(timeSecond);
			setZeroClock(calendar);
			return calendar.getTimeInMillis() / 1000L;
		}else{
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(timeSecond * 1000L);
			setZeroClock(calendar);
			return calendar.getTimeInMillis() / 1000L;
		}
	}
	
	/**
	 * Same as the millisecond branch of getDayZeroClockSecond, but the input must be milliseconds
	 * and the result stays in milliseconds.
	 */
	public static long getDayZeroClockMillis(long time){
		Calendar calendar = DateUtils.ThreadLocalCalendar.get();
		calendar.setTimeInMillis(time);
		setZeroClock(calendar);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Mutates the given Calendar in place to 00:00:00.000 of its current day in the Calendar's own
	 * time zone.
	 */
	public static void setZeroClock(Calendar calendar){
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * A time of 0 is a sentinel and returns 0 instead of the last second of the epoch day.
	 * Otherwise it returns 23:59:59 local time of the given day, in seconds, with the 999 ms
	 * truncated by the division.
	 */
	public static long getDayLastSecond(long time){
		if(time == 0)
			return 0;
		// Uses a fresh Calendar, not the shared per-thread one, so its result does not disturb a
		// Calendar held from getDayZeroClock*.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		setDayLast(calendar);
		return calendar.getTimeInMillis() / 1000L;
	}
	
	public static long getDayLastMillis(long time){
		if(time == 0)
			return 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		setDayLast(calendar);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Sets the last representable instant of the day, 23:59:59.999, so an inclusive range from
	 * setZeroClock to this point covers the whole day.
	 */
	public static void setDayLast(Calendar calendar){
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}
	
	/**
	 * Negative input returns "". The seconds are truncated to whole minutes first. For example,
	 * 3720 s gives 62 min, which shows 1 hour and 2 minutes, with a line break between the parts
	 * when newLine is set.
	 */
	public static String getDisTimeShow(long seconds,boolean newLine, boolean longDesc) {
		if (seconds < 0) {
			return "";
		}
		seconds /= 60;// 转化为分钟
		if (seconds >= 60L) {
			long hour = seconds / 60;
			long min = seconds % 60;
			// Exact hours drop the minute part, e.g. 7200 s shows only "2" plus the hour label.
			if (min > 0) {
				return new StringBuilder().append(hour).append(getString(R.string.hour))
						.append(newLine?"\n":"").append(min)
						.append(getString(longDesc?R.string.fenzhong:R.string.fen)).toString();
			}
			return hour + getString(R.string.hour);
		}
		// Anything under a minute, including 0 s, is shown as one minute, so the display never
		// reads zero.
		if(seconds == 0)
			seconds = 1;
		return new StringBuilder().append(seconds).append(getString(longDesc?R.string.fenzhong:R.string.fen)).toString();
	}
	
	/**
	 * A coordinate that is exactly 0 is treated as missing and gives "". Otherwise the distance in
	 * meters is rounded to a whole number and returned as text.
	 */
	public static String getLocationOffset(double srcLat,double srcLng,double disLat,double disLng){
		if(srcLat == 0 || srcLng == 0 || disLat == 0 || disLng == 0)
			return "";
		return String.valueOf(Math.round(calculateLocationDistance(srcLat, srcLng, disLat, disLng)));
	}
	
	/**
	 * The event must carry an IMNotice parameter, or notice is null and reading mType throws. The
	 * result is the notice when its type equals intentType, else null.
	 */
	public static IMNotice filterIMNoticeEvent(String intentType,Event event){
		IMNotice notice = event.findParam(IMNotice.class);
		if(intentType.equals(notice.mType)){
			return notice;
		}
		return null;
	}
	
	public static View addTextButtonInTitleLeft(RelativeLayout layoutTitle, int titleRes){
		return addTextButtonInTitleLeft(layoutTitle, getString(titleRes));
	}
	
	public static void install(Context context,File apk){
		SystemUtils.install(context, apk);
	}
	
	/**
	 * A null title layout returns null and adds nothing. The button is pinned left with a 7dp
	 * margin and 8dp horizontal padding, and the layout inflated is the one used for right-side
	 * title text.
	 */
	public static View addTextButtonInTitleLeft(RelativeLayout layoutTitle,String title){
		if(layoutTitle != null){
			Context context = layoutTitle.getContext();
			RelativeLayout.LayoutParams lp;
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = 0;
			lp.leftMargin = SystemUtils.dipToPixel(context, 7);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			TextView tvLeft = (TextView) SystemUtils.inflate(context, R.layout.xlibrary_textview_titleright);
			tvLeft.setText(title);
			tvLeft.setBackgroundResource(R.drawable.selector_nav_btn_60h);
			tvLeft.setPadding(SystemUtils.dipToPixel(context, 8), 0, SystemUtils.dipToPixel(context, 8), 0);
			layoutTitle.addView(tvLeft, lp);
			return tvLeft;
		}
		return null;
	}
	
	/**
	 * Unparseable text is formatted as 0, so "abc" with the default pattern gives "0.00".
	 */
	public static String formatPrice(String money,String pattern){
		return formatPrice(WUtils.safeParseDouble(money), pattern);
	}
	
	/**
	 * DecimalFormat rounds half-even by default, so with "0.00" the value 3.456 gives "3.46" and
	 * 2.345 gives "2.34". The decimal separator follows the default locale.
	 */
	public static String formatPrice(double money,String pattern){
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(money);
	}
	
	public static String formatPrice(double money){
		return formatPrice(money, "0.00");
	}
	
	public static String formatPrice(String money){
		return formatPrice(money, "0.00");
	}
	
	/**
	 * Empty or null counts as zero. Any text made only of '0' and '.' characters also counts, e.g.
	 * "0.00", "00" or ".". A sign or any other digit makes it non-zero, so "-0" returns false.
	 */
	public static boolean isZero(String number){
		if(TextUtils.isEmpty(number))
			return true;
		final int length = number.length();
		char c;
		for(int i = 0;i < length;i++){
			c = number.charAt(i);
			if(c != '0' && c != '.')
				return false;
		}
		return true;
	}
	
	/**
	 * Server booleans are encoded as "1" or "0". A null Boolean takes defaultValue before
	 * encoding.
	 */
	public static String booleanToHttpValue(Boolean b,boolean defaultValue){
		if(b == null)
			b = defaultValue;
		return b ? "1" : "0" ;
	}
	
	/**
	 * Only the exact string "1" is true, so "true", " 1" and null are all false.
	 */
	public static boolean httpValueToBoolean(String v){
		return "1".equals(v);
	}
	
	/**
	 * Appends the localized offline marker in parentheses to whatever the title currently shows.
	 * Calling it twice appends the marker twice.
	 */
	public static void setOfflineTitle(TextView titleTextView){
		Context context = titleTextView.getContext();
		titleTextView.setText(titleTextView.getText() + "(" + context.getString(R.string.offline)+ ")");
	}
	
	/**
	 * Null or malformed input yields an empty array, so callers can iterate without a null check.
	 */
	public static JSONArray safeToJsonArray(String json){
		JSONArray jsonArray = null;
		try{
			jsonArray = new JSONArray(json);
		}catch(Exception e){
		}
		if(jsonArray == null){
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}
	
	/**
	 * Null or malformed input yields an empty object instead of an exception.
	 */
	public static JSONObject safeToJsonObject(String json){
		JSONObject jsonObject = null;
		try{
			jsonObject = new JSONObject(json);
		}catch(Exception e){
		}
		if(jsonObject == null){
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	public static JSONObject safePutMapToJsonObject(JSONObject jsonObject,HashMap<String, String> values){
		return JsonParseUtils.safePutMapToJsonObject(jsonObject, values);
	}
	
	/**
	 * Existing keys win, because an entry is skipped when the object already has its key. Values
	 * that are the literal text "null" are skipped too. The try wraps the whole loop, so the first
	 * exception silently stops further copying while keeping the entries already put.
	 */
	public static void safePutMapToJsonObjectFilter(JSONObject jsonObject,HashMap<String, String> values){
		try{
			for(Map.Entry<String, String> entry : values.entrySet()){
				if(!"null".equals(entry.getValue()) && !jsonObject.has(entry.getKey())){
					jsonObject.put(entry.getKey(), entry.getValue());
				}
			}
		}catch(Exception e){
		}
	}
	
	public static HashMap<String, String> safePutJsonObjectToMap(HashMap<String, String> values,JSONObject jsonObject){
		return JsonParseUtils.safePutJsonObjectToMap(values, jsonObject);
	}
	
	/**
	 * A missing key or a JSON null both return null. getString coerces numbers and booleans to
	 * text, e.g. 5 becomes "5".
	 */
	public static String safeGetString(JSONObject jsonObject,String name){
		try {
			if(jsonObject.isNull(name))
				return null;
			return jsonObject.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Tries the names in order and returns the first non-empty value. This lets one call read a
	 * field the server may send under alternative keys, e.g. safeGetString(o, "name",
	 * "user_name"). It returns null when none has a value.
	 */
	public static String safeGetString(JSONObject jsonObject,String... names) {
		for(String name : names){
			try {
				String value = jsonObject.optString(name);
				if(!TextUtils.isEmpty(value)){
					return value;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Missing or JSON-null keys give 0. getInt also accepts numeric strings such as "12", and any
	 * value it cannot coerce is printed and gives 0.
	 */
	public static int safeGetInt(JSONObject jsonObject,String name){
		try {
			if(jsonObject.isNull(name))
				return 0;
			return jsonObject.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static double safeGetDouble(JSONObject jsonObject,String name){
		try {
			if(jsonObject.isNull(name))
				return 0;
			return jsonObject.getDouble(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static boolean safeGetBoolean(JSONObject jsonObject,String name){
		return safeGetBoolean(jsonObject, name, false);
	}

	/**
	 * Accepts only the text forms "1" and "true" after getString coercion. A JSON true becomes
	 * "true" and the number 1 becomes "1", while "TRUE" or "yes" give false. A missing or
	 * JSON-null key gives defaultValue.
	 */
	public static boolean safeGetBoolean(JSONObject jsonObject,String name,boolean defaultValue){
		try {
			if(jsonObject.isNull(name))
				return defaultValue;
			String value = jsonObject.getString(name);
			return "1".equals(value) || "true".equals(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Any failure from JsonParseUtils falls back to a new empty array, so the caller never gets
	 * null from this path.
	 */
	public static JSONArray safeGetJsonArray(JSONObject jsonObject,String name){
		try{
			return JsonParseUtils.getJSONArray(jsonObject, name);
		}catch(Exception e){
			e.printStackTrace();
		}
		return new JSONArray();
	}
	
	/**
	 * Missing, JSON-null or non-numeric values give 0.
	 */
	public static long safeGetLong(JSONObject jsonObject,String name){
		try {
			if(jsonObject.isNull(name))
				return 0;
			return jsonObject.getLong(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the same object so puts can be chained. A failing put, such as a non-finite double,
	 * is printed and skipped.
	 */
	public static JSONObject safePut(JSONObject jsonObject,String name,Object value){
		try {
			jsonObject.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Wrapping the map in a JSONObject makes every field arrive as a string, so buildObject must
	 * coerce strings into typed fields.
	 */
	public static <T> T valuesToItem(HashMap<String, String> values,Class<T> clazz){
		return jsonToItem(new JSONObject(values),clazz);
	}
	
	/**
	 * Returns null when JsonParseUtils cannot build the object. The cast is unchecked, so a wrong
	 * class only fails later at the caller's assignment.
	 */
	public static <T> T jsonToItem(JSONObject jsonObject,Class<T> clazz){
		try {
			return JsonParseUtils.buildObject(clazz, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static boolean getBooleanValue(Boolean b){
		return getBooleanValue(b, false);
	}
	
	public static boolean getBooleanValue(Boolean b,boolean defaultValue){
		return b != null ? b : defaultValue;
	}
	
	/**
	 * The following getters read the intent extras of the launching screen. Each uses a fixed
	 * default when the extra is absent: false for the flags and 3 for view_type and plan_type.
	 */
	public static boolean isOfflineMode(Activity act){
		return act.getIntent().getBooleanExtra("offline", false);
	}
	
	public static boolean isMultiChoose(Activity act){
		return act.getIntent().getBooleanExtra("multichoose", false);
	}
	
	public static boolean isChoose(Activity act){
		return act.getIntent().getBooleanExtra("choose", false);
	}
	
	public static boolean isFromFind(Activity act){
		return act.getIntent().getBooleanExtra("find", false);
	}
	
	public static int getViewType(Activity act){
		return act.getIntent().getIntExtra("view_type", 3);
	}
	
	public static int getPlanType(Activity act){
		return act.getIntent().getIntExtra("plan_type", 3);
	}
	
	/**
	 * Returns null when "data" is absent or is some other Serializable, so callers must handle
	 * null. This is the read side of buildDetailBundle.
	 */
	public static DataContext getInputFindResult(Activity act){
		Serializable ser = act.getIntent().getSerializableExtra("data");
		DataContext result = null;
		if(ser != null && ser instanceof DataContext)
			result = (DataContext)ser;
		return result;
	}
	
	public static DataContext getInputDataContext(Activity act){
		Serializable ser = act.getIntent().getSerializableExtra("data");
		DataContext result = null;
		if(ser != null && ser instanceof DataContext)
			result = (DataContext)ser;
		return result;
	}
	
	/**
	 * Reads the "result" extra from an activity result. The cast throws ClassCastException if
	 * another type was stored under that key.
	 */
	public static DataContext getReturnDataContext(Intent intent){
		return (DataContext) intent.getSerializableExtra("result");
	}
	
	public static DataContext getReturnFindResult(Intent intent){
		return (DataContext) intent.getSerializableExtra("result");
	}
	
	public static String buildNoResultTextByTitle(TextView tvTitle){
		return getString(R.string.no_result_prefix) + tvTitle.getText();
	}
	
	public static String buildNoResult(String result){
		return getString(R.string.no_result_prefix) + result;
	}
	
	/**
	 * Falls back to the screen's own fun id when no parent id was passed, so child screens and
	 * top-level screens use the same call.
	 */
	public static String getParentFunId(Activity act){
		String funId = act.getIntent().getStringExtra("parent_fun_id");
		if(TextUtils.isEmpty(funId))
			funId = getFunId(act);
		return funId;
	}
	
	public static String getPartId(Activity act){
		String funId = null;
		Intent intent = act.getIntent();
		if(intent != null)
			funId = intent.getStringExtra("part_id");
		return funId;
	}
	
	/**
	 * When the intent has no fun_id, the id is derived from the activity class through
	 * WQApplication and written back into the intent. Later calls and re-deliveries then reuse it
	 * without the lookup.
	 */
	public static String getFunId(Activity act){
		String funId = null;
		Intent intent = act.getIntent();
		if(intent != null)
			funId = intent.getStringExtra("fun_id");
		if(TextUtils.isEmpty(funId)){
			funId = WQApplication.getFunIdByPackage(act.getClass());
			if(intent != null){
				intent.putExtra("fun_id", funId);
			}
		}
		return funId;
	}
	
	public static boolean isFilterItemUseCustomFields(Activity act){
		return act.getIntent().getBooleanExtra("find_use_custom", false);
	}
	
	public static String getTemplateId(Activity act){
		return act.getIntent().getStringExtra("templateId");
	}
	
	/**
	 * Walks the class and every superclass up to Object, putting each non-static field (private
	 * ones too, via setAccessible) under its Java field name.
	 */
	public static JSONObject itemToJsonObject(Object item){
		JSONObject jsonObject = new JSONObject();
		Class<?> clazz = item.getClass();
		while(clazz != null && clazz != Object.class){
			Field[] fields = clazz.getDeclaredFields();
			for(Field field : fields){
				if(!Modifier.isStatic(field.getModifiers())){
					try{
						field.setAccessible(true);
						// If a subclass and a superclass declare fields with the same name, the
						// superclass value is put later and replaces the earlier entry. A field
						// that cannot be put is printed and skipped.
						jsonObject.put(field.getName(), field.get(item));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			clazz = clazz.getSuperclass();
		}
		return jsonObject;
	}
	
	public static String getActivityId(Intent intent){
		return getActivityId(intent, true);
	}
	
	/**
	 * An intent with an action is identified by that action. Otherwise, allra=true uses the target
	 * class name, so every launch of the same screen shares one id. This needs an explicit
	 * component, or getComponent() is null.
	 */
	public static String getActivityId(Intent intent, boolean allra){
		if(TextUtils.isEmpty(intent.getAction())){
			if(allra){
				return intent.getComponent().getClassName();
			}else{
				String activityId = intent.getStringExtra("activity_id");
				if(!TextUtils.isEmpty(activityId)){
					return activityId;
				}else{
					// Hashes the class name together with every extra, so launches with different
					// arguments get different ids. The id is stored back as "activity_id" so that
					// later calls return it directly instead of rehashing extras that now include
					// it.
					String clsName = intent.getComponent().getClassName();
					Bundle extras = intent.getExtras();
					HashMap<String, Object> keys = new HashMap<String, Object>();
					keys.put("clsName", clsName);
					if(extras != null){
						Set<String> kes = extras.keySet();
						for(String key : kes){
							keys.put(key, extras.get(key));
						}
					}
					activityId = String.valueOf(keys.hashCode());
					intent.putExtra("activity_id", activityId);
					return activityId;
				}
			}
		}else{
			return intent.getAction();
		}
	}
	
	/**
	 * Compares the manufacturer string with the exact, case-sensitive value in the code.
	 */
	public static boolean isXiaoMi(){
		return Build.MANUFACTURER.equals("Xiaomi");
	}
	
	/**
	 * Version 6 from getMIUIVersiion opens a vendor auto-start screen through a custom action.
	 * Every other value opens this app's system details page. The hint dialog is posted to the
	 * main thread after either launch. If the launch throws, for example because nothing handles
	 * the custom action, the catch skips the dialog too.
	 */
	public static void launchXiaoMiAutoStart(Activity activity){
		try{
			if (getMIUIVersiion() == 6) {
		        Intent intent = new Intent();
		        intent.setAction("miui.intent.action.OP_AUTO_START");
		        activity.startActivity(intent);
		    } else {
		        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
		        activity.startActivity(localIntent);
		    }
			XApplication.getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					DialogActivity.show(getString(R.string.home_common_miui_dialog_title), 
							getString(R.string.home_common_miui_dialog_content), getString(R.string.ok), null);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the system build.prop file directly. An absent version property or any unrecognized
	 * value returns 5, "V6"/"v6" returns 6, and an unreadable file returns 0. The 0 means
	 * launchXiaoMiAutoStart takes the details-page branch.
	 */
	public static int getMIUIVersiion(){
		Properties prop = new Properties();
        try {
			FileInputStream in = new FileInputStream(new File(Environment
			    .getRootDirectory(), "build.prop"));
			try {
				prop.load(in);
			} finally {
				in.close();
			}
			String miui5 = prop.getProperty("ro.miui.ui.version.name", null);
			if(miui5 == null){
				return 5;
			}else{
				if(miui5.equals("V5") || miui5.equals("v5")){
					return 5;
				}else if(miui5.equals("V6") || miui5.equals("v6")){
					return 6;
				}else{
					return 5;
				}
			}
		} catch (IOException e) {
			return 0;
		}
	}
	
	/**
	 * On devices from other manufacturers only the boot receiver's enabled state is checked. On a
	 * matching manufacturer the vendor permission check must also pass first.
	 */
	public static boolean canAutoStart(){
		if(!isXiaoMi()){
			return canAutoStartCheckComponent();
		}
		if(!canAutoStartCheckXiaoMi())
			return false;
		return canAutoStartCheckComponent();
	}
	
	/**
	 * Counts the receiver as usable in the default and explicitly enabled states. Any disabled
	 * state, including disabled by the user, returns false.
	 */
	public static boolean canAutoStartCheckComponent(){
		ComponentName componentName = new ComponentName(XApplication.getApplication(), BootCompletedReceiver.class);
		int state = XApplication.getApplication().getPackageManager().getComponentEnabledSetting(componentName);
		return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT 
				|| PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state;
	}
	
	/**
	 * 检测小米自启动权限,只对小米机型检测有效
	 * @return
	 */
	public static boolean canAutoStartCheckXiaoMi() {    
	    boolean isallowed;  
	    Object ao;  
	    Object ops;  
	    ApplicationInfo info;  
	    Context context=XApplication.getApplication();
	    info = context.getApplicationInfo();  
	    // When this flag bit is set in the application info, the method returns false without
	    // querying app ops.
	    if ((info.flags & 0x40000000) == 0) {  
	        isallowed = true;  
	    } else {  
	        isallowed = false;  
	    }
	    if (isallowed) {
	        try {  
	            ao = context.getSystemService("appops");  
	            Class<?> spClz = Class.forName("android.app.AppOpsManager");  
	            Method method = spClz.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);  
	            // Calls the hidden checkOpNoThrow through reflection with op code 50 for this
	            // app's uid and package. Any non-zero mode means the op is not allowed. If
	            // reflection fails, the exception is printed and the result stays true.
	            ops = method.invoke(ao, 50, info.uid, context.getPackageName());  
	            // 0 表示允许
	            if (((Integer)ops).intValue() != 0) {
	                return false;
	            }
	        } catch (Exception e) {  
	            e.printStackTrace();
	        }
	    }
	    return isallowed;  
	}


	public static TabButtonAdapter initBottomTabUI(Activity activity){
		return TabButtonAdapter.initBottomTabUI(activity);
	}
	
	public static void setTextViewBold(TextView tvName){
		TextPaint paint = tvName.getPaint();
		paint.setFakeBoldText(true);
	}
	
	/**
	 * Returns null when the read fails, e.g. on a SecurityException without phone-state
	 * permission. A successful read may still return null or an empty string if the SIM does not
	 * expose the number.
	 */
	public static String getPhoneNumber(){
		try {
			TelephonyManager tele = (TelephonyManager) XApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			return tele.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Null and empty lists both give null, so a null result cannot tell "no list" apart from
	 * "first element is null".
	 */
	public static <T> T getFirstItem(List<T> list){
		if(list == null)
			return null;
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public static <T> T getLastItem(List<T> list){
		if(list == null)
			return null;
		int size = list.size();
		if(size > 0){
			return list.get(size - 1);
		}
		return null;
	}
	
	public static boolean isCollectionEmpty(Collection<?> collection){
		return collection == null || collection.isEmpty();
	}
	
	/**
	 * Out-of-range indexes, including negative ones, return null instead of throwing.
	 */
	public static <T> T getItem(int index,List<T> list){
		if(list == null)
			return null;
		if(index >= 0 && index < list.size()){
			return list.get(index);
		}
		return null;
	}
	
	/**
	 * The list must not be null. An empty list is left unchanged.
	 */
	public static void removeLastItem(List<?> list) {
    	if(list.size() > 0){
    		list.remove(list.size() - 1);
    	}
    }
	
	/**
	 * Null-safe equality in which two nulls are equal.
	 */
	public static boolean equals(Object obj1,Object obj2){
		if(obj1 == null){
			return obj2 == null;
		}else{
			return obj1.equals(obj2);
		}
	}
	
	/**
	 * Empty text returns null and shows nothing. Inside a BaseActivity the dialog uses its dialog
	 * context. The single item (index 0) copies the text and shows a toast. If show() fails, for
	 * example on a finishing activity, the dialog is still returned.
	 */
	public static Dialog showLongClickCopyDialog(Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (context instanceof BaseActivity) {
            context = ((BaseActivity) context).getDialogContext();
        }

        final Context dialogContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new String[]{context.getString(R.string.copy)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        SystemUtils.copyToClipBoard(dialogContext, text);
                        ToastManager.getInstance(dialogContext).show(R.string.copy_success);
                    }
                    break;
                }
            }
        });

        Dialog d = builder.create();
        try {
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

	/**
	 * Sets the physical right padding, not the layout-direction-aware end padding.
	 */
	public static void setPaddingRight(View v,int paddingEnd) {
		v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), paddingEnd, v.getPaddingBottom());
	}

	public static void setPaddingTop(View v,int paddingTop) {
		v.setPadding(v.getPaddingLeft(), paddingTop, v.getPaddingRight(), v.getPaddingBottom());
	}
	
	/**
	 * Catches Throwable, so a missing permission or telephony service gives null instead of a
	 * crash.
	 */
	public static String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) 
					XApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True only when the installed application carries FLAG_EXTERNAL_STORAGE. A lookup failure
	 * gives false.
	 */
	public static boolean isAppInstallInSDCard() {
		PackageManager pManager = XApplication.getApplication().getPackageManager();
		ApplicationInfo pInfo;
		try {
			pInfo = pManager.getApplicationInfo(XApplication.getApplication()
					.getPackageName(), 0);
			int installLocation = pInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			if (installLocation != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Draws an icon before text. A placeholder "x" is appended and covered by an ImageSpan at
	 * baseline alignment, so the builder's text still contains that character at index 0.
	 */
	public static SpannableStringBuilder genPreSpannableText(int imageResourceId,Context context,CharSequence text){
		SpannableStringBuilder sdb = new SpannableStringBuilder();
		sdb.append("x");
		sdb.setSpan(new ImageSpan(context, imageResourceId, ImageSpan.ALIGN_BASELINE){}, 0, "x".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sdb.append(text);
		return sdb;
	}
	
	/**
	 * Null or empty photos hide the view. Otherwise the adapter is created once, cached under the
	 * R.id.lvPhotos tag and reused on every later bind, which suits recycled list rows.
	 */
	public static void updatePhotosHListView(HListView lv,List<String> photos){
		if(photos != null && photos.size() > 0){
			lv.setVisibility(View.VISIBLE);
			ListItemPhotoAdapter adapter = (ListItemPhotoAdapter) lv.getTag(R.id.lvPhotos);
    		if(adapter == null){
    			adapter = new ListItemPhotoAdapter();
        		lv.setAdapter(adapter);
        		lv.setTag(R.id.lvPhotos, adapter);
        		lv.setOnItemClickListener(new ListPhotoHListViewItemClickListener());
    		}
    		adapter.replaceAll(photos);
    		// The plain tag keeps the current photo list. launchPhotosHListView reads it back and
    		// casts it to ArrayList, so callers should pass an ArrayList.
    		lv.setTag(photos);
		}else{
			lv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The first bind wraps a square-photo adapter in a 3-column grid with 10dp spacing and 1dp
	 * padding. Later binds only replace the data in the cached adapter.
	 */
	public static void updateListPhoto(LinearListView lv,List<String> photos){
		if(photos != null && photos.size() > 0){
			lv.setVisibility(View.VISIBLE);
			SquarePhotoAdapter adapter = (SquarePhotoAdapter) lv.getTag(R.id.lvPhotos);
    		if(adapter == null){
    			adapter = new SquarePhotoAdapter();
    			GridAdapterWrapper gawp = new GridAdapterWrapper(adapter,3);
    			lv.setAdapter(gawp.setHorizontalSpace(dipToPixel(10)).setVerticalSpace(dipToPixel(10))
    					.setPadding(dipToPixel(1))
    					.setOnGridItemClickListener(new ListPhotoGridItemClickListener()));
    			lv.setTag(R.id.lvPhotos, adapter);
    		}
    		adapter.replaceAll(photos);
    		lv.setTag(photos);
		}else{
			lv.setVisibility(View.GONE);
		}
	}
	
	public static void updateListPhoto(ListView lv,List<String> photos){
		updateListPhoto(lv, photos, 3);
	}
	
	/**
	 * The column count takes effect only when the adapter is first created. Later calls with a
	 * different colum reuse the cached grid and keep the original column count.
	 */
	public static void updateListPhoto(ListView lv,List<String> photos,int colum){
		if(photos != null && photos.size() > 0){
			lv.setVisibility(View.VISIBLE);
			SquarePhotoAdapter adapter = (SquarePhotoAdapter) lv.getTag(R.id.lvPhotos);
    		if(adapter == null){
    			adapter = new SquarePhotoAdapter();
    			GridAdapterWrapper gawp = new GridAdapterWrapper(adapter,colum);
    			lv.setAdapter(gawp.setHorizontalSpace(dipToPixel(10)).setVerticalSpace(dipToPixel(10))
    					.setPadding(dipToPixel(1))
    					.setOnGridItemClickListener(new ListPhotoGridItemClickListener()));
    			lv.setTag(R.id.lvPhotos, adapter);
    		}
    		adapter.replaceAll(photos);
    		lv.setTag(photos);
		}else{
			lv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the photo viewer at the clicked URL with the whole list from the view's plain tag.
	 * Non-string items and a missing tag do nothing.
	 */
	public static void launchPhotosHListView(AdapterView<?> adapter,int position,Activity activity){
		Object obj = adapter.getItemAtPosition(position);
		if(obj != null && obj instanceof String){
			String url = (String) obj;
			@SuppressWarnings("unchecked")
    		ArrayList<String> list = (ArrayList<String>) adapter.getTag();
    		if(list != null){
    			LookPhotosActivity.launch(activity, url, list);
    		}
		}
	}
	
	/**
	 * Sets a transparent selector and cache color hint, so rows show no default pressed highlight
	 * and no opaque fill while scrolling.
	 */
	public static void initAbsListView(AbsListView listView){
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
	
	public static void initListView(ListView listView){
		initAbsListView(listView);
		listView.setDivider(null);
	}
	
	/**
	 * Finds the first "name=" at the start of the URL or right after '?' or '&', and takes the text
	 * up to the next '&' or the end, then URL-decodes it. For example, name "q" in "a=1&q=x%20y&b=2"
	 * gives "x y". It returns null when the key is absent.
	 */
	public static String getUrlParam(String url, String name) {
		String prefix = name+"=";
		int start = url.indexOf(prefix);
		while (start > 0 && url.charAt(start - 1) != '?' && url.charAt(start - 1) != '&') {
			start = url.indexOf(prefix, start + 1);
		}
		if (start >= 0) {
			int end = url.indexOf("&", start+1);
			int valueStart = start+prefix.length();
			// If no '&' follows, indexOf returns -1, which is below valueStart, so the value runs
			// to the end of the string.
			if (end < valueStart) {
				end = url.length();
			}
			return URLDecoder.decode(url.substring(valueStart, end));
		} else {
			return null;
		}
	}
	
	/**
	 * Each button takes the other's id and text color, so code that later looks up R.id.btnOK on
	 * this dialog finds the former cancel button.
	 */
	public static Dialog showBtnReverseDialog(BaseActivity activity,int msgResId,
			int okResId,int cancelResId,DialogInterface.OnClickListener listener){
		Dialog d = activity.getBaseScreen().showYesNoDialog(msgResId, okResId, cancelResId, listener);
		TextView btn = d.findViewById(R.id.btnOK);
		TextView btnCancel = d.findViewById(R.id.btnCancel);
		btn.setText(okResId);
		btn.setTextColor(activity.getResources().getColorStateList(R.color.selector_dialog_cancel_btn_text));
		btn.setId(R.id.btnCancel);
		btnCancel.setText(cancelResId);
		btnCancel.setTextColor(activity.getResources().getColorStateList(R.color.selector_dialog_ok_btn_text));
		btnCancel.setId(R.id.btnOK);
		return d;
	}
	
	/**
	 * An empty key hides only the divider view. The text view is not cleared, so it keeps its
	 * previous text.
	 */
	public static void setTextEmptyGone(TextView textView,CharSequence key,View divider){
		if(TextUtils.isEmpty(key)){
			divider.setVisibility(View.GONE);
		}else{
			divider.setVisibility(View.VISIBLE);
			textView.setText(key);
		}
	}
	
	public static void safeAppendSpan(SpannableStringBuilder spannable,CharSequence span){
		if(!TextUtils.isEmpty(span)){
			spannable.append(span);
		}
	}
	
	public static void showDeleteDraftDialog(BaseActivity activity,DialogInterface.OnClickListener listener){
		activity.showYesNoDialog(R.string.draft_dialog_delete, listener);
	}
	
	/**
	 * 检测数字输入框中是否第一位为0或者小数点
	 * @param s
	 */
	public static void checkNumberDecimalValid(Editable s){
		// Strips one invalid leading character per call. ".5" becomes "5" and "05" becomes "5",
		// while "0.5" and a lone "0" are kept.
		if(TextUtils.isEmpty(s))
			return;
		if(s.charAt(0) == '.'){
			s.replace(0, 1, "");
		}else if(s.charAt(0) == '0' && s.length() > 1){
			if(s.charAt(1) != '.')
				s.replace(0, 1, "");
		}
	}
	
	/**
	 * Trims everything past `digit` places after the decimal point. For "12.3456" with digit 2,
	 * the point is at 2 and index becomes 4, which is below length-1=6, so chars 5..7 are removed,
	 * giving "12.34". "12.3" is left as is.
	 */
	public static void checkNumberDecimalDigit(Editable s,int digit){
		int index = s.toString().indexOf('.');
		if(index != -1){
			index += digit;
			if(index < s.length() - 1){
				s.replace(index + 1, s.length(), "");
			}
		}
	}
	
	/**
	 * Keys are the resolved text of resId, so the key depends on the current locale's string.
	 */
	public static void put(HashMap<String, DataContext> hashMap,int resId,DataContext dataContext){
		hashMap.put(getString(resId), dataContext);
	}
	
	public static void put(HashMap<String, DataContext> hashMap,String paramId,DataContext dataContext){
		hashMap.put(paramId, dataContext);
	}
	
	/**
	 * When no filter was passed in the "choose_user_filter" extra, every user can be chosen.
	 */
	public static boolean checkChooseUserFilter(Activity activity,BaseUser user){
		ChooseUserFilter filter = (ChooseUserFilter) activity.getIntent().getSerializableExtra("choose_user_filter");
		if(filter == null)
			return true;
		return filter.canChoose(user);
	}
	
	/**
	 * 获取最上层启动App包名
	 * @return
	 */
	public static String getTopActivityPackageName() {
        ActivityManager manager = (ActivityManager) XApplication.getApplication().getSystemService(
                Activity.ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task. An empty task list or a null entry
        // throws inside the try, which returns "".
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        try {
            return runningTasks.get(0).topActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
	
	/**
	 * 获取Home包名
	 * @return
	 */
	public static List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = XApplication.getApplication().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
	
	/**
	 * For an http(s) string, keeps the text from the second-to-last '/' onward. For example,
	 * ".../img/a.png" gives "/img/a.png". Other strings are returned unchanged.
	 */
	public static String getSubUrl(String resource){
		if(resource.startsWith("http")){
			int index = resource.lastIndexOf("/");
			index = resource.lastIndexOf("/", index -1);
			resource = resource.substring(index);
		}
		return resource;
	}
	
	/**
	 * 输入框弹出时让内容可见,并重新布局
	 * @param act
	 */
	public static void setSoftInputVisibleAndResize(Activity act){
		act.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * 输入框弹出时平移内容
	 * @param act
	 */
	public static void setSoftInputAdjustPan(Activity act){
		act.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	/**
	 * Calls the hidden collapsePanels through reflection. Any failure, such as a missing method or
	 * permission, is only printed.
	 */
	public static void collapseStatusBar() {
		try {
			Object statusBarManager = XApplication.getApplication().getSystemService("statusbar");
			Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
			
			if (statusBarManager != null) {
				Method collapse = statusBarManagerClass
						.getMethod("collapsePanels");
				collapse.setAccessible(true);
				collapse.invoke(statusBarManager);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws ActivityNotFoundException when no app can view the URI, because the launch is not
	 * guarded.
	 */
	public static void openViewUrl(Activity activity,String url){
		Intent intent= new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}
	
	/**
	 * Only field groups flagged for custom use contribute items, appended in list order to the
	 * caller's list.
	 */
	public static void buildInfoItemsByCustomFields(BaseActivity activity,List<CustomFields> cfsList,List<InfoItemAdapter.InfoItem> infoItems,ItemUIType itemUIType){
		for(CustomFields cf : cfsList){
			if(cf.isCustomUse()){
				infoItems.addAll(CustomFieldsManager.getInstance().buildInfoItems(activity, cf, itemUIType));
			}
		}
	}
	
	/**
	 * Null or empty lists return false.
	 */
	public static boolean hasCustomUse(List<CustomFields> cfsList){
		if(cfsList != null){
			for(CustomFields cf : cfsList){
				if(cf.isCustomUse()){
					return true;
				}
			}
		}
		return false;
	}
	
	public static String buildByString(String name){
		return getString(R.string.by) + name;
	}
	
	public static int dipToPixel(int dip){
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}
	
	public static float dipToPixel(float dip){
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}
	
	/**
	 * Creates the ring drawable on the first call and reuses it afterwards, so the colors and
	 * width from the first call persist. Progress is count/total as a float, e.g. 3 of 4 gives 0.75. The
	 * count text is gray when count is 0 and green otherwise.
	 */
	public static void setCircleProgress(ImageView ivProgress,TextView tvProgress,int progressWidth,int count,int total){
		Drawable drawable = ivProgress.getDrawable();
		if(drawable == null){
			drawable = new CircularProgressDrawable.Builder()
					.setOutlineColor(0xffebebeb)
		            .setRingColor(ivProgress.getResources().getColor(R.color.workreport_green))
		            .setRingWidth(progressWidth)
		            .create();
			((CircularProgressDrawable)drawable).setOutlineWidth(progressWidth);
			ivProgress.setImageDrawable(drawable);
		}
		((CircularProgressDrawable)drawable).setProgress((float)count / total);
		if(count == 0){
			SystemUtils.setTextColorResId(tvProgress, R.color.gray);
		}else{
			SystemUtils.setTextColorResId(tvProgress, R.color.workreport_green);
		}
		tvProgress.setText(String.valueOf(count));
	}

	/**
	 * Assumes the parent is a ViewGroup. A detached view is left as is.
	 */
	public static void removeViewFromParent(View view) {
		ViewParent vp = view.getParent();
		if (vp != null) {
			((ViewGroup) vp).removeView(view);
		}
	}
	
	/**
	 * The click handler casts the button's context to Activity, so the screen's button must be
	 * created with an activity context.
	 */
	public static View addBackView(BaseScreen screen, FrameLayout layout) {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
    			Gravity.LEFT|Gravity.CENTER_VERTICAL);
		
		View view = screen.onCreateTitleBackButton();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)v.getContext()).onBackPressed();
			}
		});
		layout.addView(view, flp);
		return view;
	}
	
	/**
	 * Places the button at the right, vertically centered, using margins supplied by the screen so
	 * it lines up with other title buttons.
	 */
	public static View addImageButtonInRight(BaseScreen screen,int imageResId, FrameLayout layout) {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
		flp.rightMargin = screen.getTitleRightImageButtonRightMargin();
		flp.topMargin = screen.getTitleRightImageButtonTopMargin();
		View view = screen.createTitleRightImageButton(imageResId);
		layout.addView(view, flp);
		return view;
	}
	
	public static View addTextButtonInRight(BaseScreen screen,int textResId, FrameLayout layout) {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
		flp.rightMargin = screen.getTitleRightTextButtonRightMargin();
		flp.topMargin = screen.getTitleRightTextButtonTopMargin();
		View view = screen.createTitleRightTextButton(textResId);
		layout.addView(view, flp);
		return view;
	}
	
	/**
	 * Adds the text button to the screen's title view with RelativeLayout rules. The title view
	 * must therefore be a RelativeLayout.
	 */
	public static View addTextButtonInRight(BaseScreen screen,int textResId) {
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
						);
		flp.rightMargin = screen.getTitleRightTextButtonRightMargin();
		flp.topMargin = screen.getTitleRightTextButtonTopMargin();
		flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		flp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tvRight = (TextView) SystemUtils.inflate(screen.getDialogContext(), R.layout.xlibrary_textview_titleright);
		tvRight.setText(textResId);
		screen.getViewTitle().addView(tvRight, flp);
		return tvRight;
	}
	
	/**
	 * True for the same reference, or for two objects of exactly the same runtime class. A
	 * subclass instance does not match its superclass.
	 */
	public static boolean equalsCheckClass(Object a,Object b){
		if(a == b)
			return true;
		return a != null && b != null && b.getClass().equals(a.getClass());
	}
	
	/**
	 * The following self-profile getters read the local user's cached vcard. The phone and
	 * department getters call loadVCard with false and cast the result to UserDetail. A missing
	 * vcard gives null.
	 */
	public static String getSelfName(){
		return VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser());
	}
	
	public static String getSelfAvatar(){
		PicUrlObject p = VCardProvider.getInstance().getCache(IMKernel.getLocalUser());
		return p == null ? null : p.getPicUrl();
	}
	
	public static String getSelfPhone(){
		UserDetail u = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		return u == null ? null : u.phone;
	}
	
	public static String getSelfDeptName(){
		UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		return user == null ? null : user.dept_name;
	}
	
	/**
	 * Disabled views are shown at half opacity. A null view is ignored.
	 */
	public static void setViewEnable(View view,boolean enable){
		if(view != null){
			if(enable){
				view.setEnabled(true);
				ViewHelper.setAlpha(view, 1);
			}else{
				view.setEnabled(false);
				ViewHelper.setAlpha(view, 0.5f);
			}
		}
	}
	
	public static void setViewBackground(View view,Drawable background){
		view.setBackground(background);
	}
	
	/**
	 * Returns the animator's current fraction, in the range 0 to 1 unless an interpolator
	 * overshoots.
	 */
	public static float getValueAnimatorStartPercetage(ValueAnimator valueAnimator){
		return valueAnimator.getAnimatedFraction();
	}
	
	public static HashMap<String, String> buildHttpValuesByPlugin(BaseActivity activity){
		return buildHttpValuesByPlugin(activity, null);
	}
	
	/**
	 * Every HttpParamActivityPlugin attached to the activity adds its parameters in the order
	 * getPlugins returns them, so later plugins can overwrite earlier keys. A null map is replaced
	 * by a new one.
	 */
	public static HashMap<String, String> buildHttpValuesByPlugin(BaseActivity activity,HashMap<String, String> httpValues){
		if(httpValues == null){
			httpValues = new HashMap<String, String>();
		}
		List<HttpParamActivityPlugin> plugins = activity.getPlugins(HttpParamActivityPlugin.class);
		for(HttpParamActivityPlugin plugin : plugins){
			plugin.onAddHttpParam(httpValues);
		}
		return httpValues;
	}
	
	/**
	 * Only the bracketed label is red. The span is set before the trailing space is appended and
	 * is exclusive at its end, so text appended later stays uncolored.
	 */
	public static SpannableStringBuilder buildDraftShowString(){
		SpannableStringBuilder span = new SpannableStringBuilder();
		span.append("[").append(getString(R.string.draft)).append("]");
		int length = span.length();
		ForegroundColorSpan fcs = new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red));
		span.setSpan(fcs, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.append(" ");
		return span;
	}
	
	public static SpannableStringBuilder buildMakeUpShowString(){
		SpannableStringBuilder span = new SpannableStringBuilder();
		span.append("[").append(getString(R.string.is_make_up)).append("]");
		int length = span.length();
		ForegroundColorSpan fcs = new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red));
		span.setSpan(fcs, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.append(" ");
		return span;
	}
	
	public static boolean isNotify(String id){
		return IMConfigManager.getInstance().isNotify(id,true);
	}
	
	/**
	 * Returns only the natural width from an unconstrained measure. The height is measured but
	 * discarded.
	 */
	public static int measureView(View view){
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return view.getMeasuredWidth();
	}
	
	public static InputFilter[] buildLengthInputFilter(int maxLength){
		return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
	}
	
	/**
	 * Returns the first plugin of that type, or null when none is attached.
	 */
	public static <T extends ActivityBasePlugin> T getSinglePlugin(BaseActivity activity,Class<T> clazz) {
		List<T> list = activity.getPlugins(clazz);
		for(T t : list){
			return t;
		}
		return null;
	}
	
	/**
	 * Measures each name with the given paint and keeps the widest, e.g. to size a column to its
	 * longest label. An empty collection gives 0.
	 */
	public static <T extends NameProtocol> float calculateMaxWidth(Collection<T> names,TextPaint paint){
		float result = 0;
		float width;
		for(T sxp : names){
			width = paint.measureText(sxp.getName());
			if(width > result)
				result = width;
		}
		return result;
	}
	
	public static Bundle buildChooseBundle(boolean multichoose){
		return buildChooseBundle(null, multichoose);
	}
	
	/**
	 * Writes the "choose" and "multichoose" extras that isChoose and isMultiChoose read on the
	 * launched screen.
	 */
	public static Bundle buildChooseBundle(Bundle bundle,boolean multichoose){
		if(bundle == null)
			bundle = new Bundle();
		bundle.putBoolean("choose", true);
		bundle.putBoolean("multichoose", multichoose);
		return bundle;
	}

	public static void addTextWatchers(TextView textView,Collection<TextWatcher> textWatchers){
		if(textWatchers != null){
			for(TextWatcher tw : textWatchers){
				textView.addTextChangedListener(tw);
			}
		}
	}
	
	public static void removeTextWatchers(TextView textView,Collection<TextWatcher> textWatchers){
		if(textWatchers != null){
			for(TextWatcher tw : textWatchers){
				textView.removeTextChangedListener(tw);
			}
		}
	}
	
	public static Bundle buildDetailBundle(Serializable data){
		return buildDetailBundle(null, data);
	}
	
	/**
	 * Writes the "data" extra that getInputDataContext reads. That reader returns the value only
	 * when it is a DataContext.
	 */
	public static Bundle buildDetailBundle(Bundle bundle,Serializable data){
		if(bundle == null)
			bundle = new Bundle();
		bundle.putSerializable("data", data);
		return bundle;
	}
	
	public static ForegroundColorSpan buildForegroundColorSpan(int colorResId){
		return new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(colorResId));
	}
	
	/**
	 * Falls back to the "id" extra when no title extra was passed.
	 */
	public static String getInputTitle(Activity activity){
		String title = activity.getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title))
			title = activity.getIntent().getStringExtra("id");
		return title;
	}
	
	/**
	 * An empty child name returns just the parent name. Otherwise both are joined with '-'.
	 */
	public static String getDeptShow(String pName,String name){
		return TextUtils.isEmpty(name) ? pName : (pName + "-" + name); 
	}
	
	public static void buildUserAndDeptHttpValues(Collection<BaseUser> baseUsers,HashMap<String, String> httpValues){
		StringBuffer sbUser = new StringBuffer();
		StringBuffer sbDept = new StringBuffer();
		StringBuilder sbCompany = new StringBuilder();
		// Companies are checked before departments, so an entry flagged as both goes into com_str.
		for(BaseUser su : baseUsers){
			if(su.isCompany()){
				sbCompany.append(su.getId()).append(",");  
			}else if(su.isDept()){
				sbDept.append(su.getId()).append(",");
			}else{
				sbUser.append(su.getId()).append(",");
			}
		}
		
		if(sbUser.length() > 0){
			// Users are written under both "user_ids" and "uid_str". A category with no entries
			// leaves its key untouched instead of removing a stale value.
			httpValues.put("user_ids", sbUser.substring(0, sbUser.length() - 1));
			httpValues.put("uid_str", sbUser.substring(0, sbUser.length() - 1));
		}
		
		if(sbDept.length() > 0){
			httpValues.put("dept_str", sbDept.substring(0, sbDept.length() - 1));
		}
		
		if(sbCompany.length() > 0){
			httpValues.put("com_str", sbCompany.substring(0, sbCompany.length() - 1));
		}
	}
	
	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own padding, for
	 * example from a nine-patch. The old values are saved first and restored after.
	 */
	public static void setBackgroundSavePadding(View view,int resId){
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	public static void updateHttpVoiceUI(SimplePlayVoiceActivityPlugin svp,View containerView,Voice voice){
		if(voice == null){
			svp.updateUIHttpPath(containerView, null, 0);
		}else{
			svp.updateUIHttpPath(containerView, voice.url, voice.time);
		}
	}
	
	/**
	 * Hides the keyboard using the content root's window token, so it works whichever view has
	 * focus.
	 */
	public static void hideInputSoft(Activity activity){
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }
	
	public static void hideInputSoft(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
	
	/**
	 * The event must carry a HashMap parameter, or get() throws on null.
	 */
	public static boolean containHttpValue(Event event,String key){
		HashMap<String, String> values = event.findParam(HashMap.class);
		return !TextUtils.isEmpty(values.get(key));
	}
	
	/**
	 * A non-null root attaches the inflated layout to it and returns the root, not the new child.
	 */
	public static View inflate(Context context,int resId,ViewGroup root){
		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(resId, root);
	}
	
	/**
	 * Picks a background by list position. A single item uses singleBackground. For size 3,
	 * position 0 gets first, 1 gets middle and 2 gets last.
	 */
	public static void setBackground(View view,int size,int position,
			int firstBackground,int middleBackground,int lastBackground,int singleBackground) {
		if(size == 1){
			view.setBackgroundResource(singleBackground);
		}else{
			if(position == 0){
				view.setBackgroundResource(firstBackground);
			}else if(position == size - 1){
				view.setBackgroundResource(lastBackground);
			}else{
				view.setBackgroundResource(middleBackground);
			}
		}
	}
	
	/**
	 * Returning false from the callback stops the iteration early.
	 */
	public interface ForeachCallback<T>{
		public boolean onForeachCallback(T t,int position);
	}
	
	/**
	 * Positions count from 0 in iteration order. The element whose callback returns false is the
	 * last one visited.
	 */
	public static <T> void foreach(Iterator<T> iterator,ForeachCallback<T> callback){
		int position = 0;
		while(iterator.hasNext()){
			if(!callback.onForeachCallback(iterator.next(),position++)){
				break;
			}
		}
	}
	
	/**
	 * Enables JavaScript, fixes text zoom at 100% so system font scaling does not enlarge page
	 * text, and turns on wide viewport with overview mode so pages scale to the view width.
	 */
	@SuppressLint({"SetJavaScriptEnabled"})
	public static void initWebView(WebView dynamicWeb){
		dynamicWeb.setBackgroundColor(Color.TRANSPARENT); 
        try {
			dynamicWeb.getSettings().setJavaScriptEnabled(true); 
		} catch (Exception e) {
			e.printStackTrace();
		}
        dynamicWeb.getSettings().setTextZoom(100);
        dynamicWeb.getSettings().setUseWideViewPort(true);
        dynamicWeb.getSettings().setLoadWithOverviewMode(true);
        dynamicWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	}
	
	public static String getWoFixNames(List<IdAndName> sxpList){
		return getFixNames(sxpList, getString(R.string.ning));
	}
	
	/**
	 * Joins names with commas, substituting `me` for the local user. For example, [self, Bob]
	 * gives "<me>,Bob". A null or empty list returns null.
	 */
	public static String getFixNames(List<IdAndName> sxpList,String me){
		String names = null;
		if(sxpList != null && sxpList.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(IdAndName sxp : sxpList){
				if(IMKernel.isLocalUser(sxp.getId())){
					sb.append(me);
				}else{
					sb.append(sxp.name);
				}
				sb.append(",");
			}
			int length = sb.length();
			names = sb.substring(0, length - 1).toString();
		}
		return names;
	}
	
	/**
	 * Raw event coordinates are screen coordinates. The visible rectangle keeps its size but is
	 * moved to the view's on-screen origin so that both use the same frame.
	 */
	public static boolean isViewInMotionEvent(View view,MotionEvent event){
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		Rect rect = new Rect();
		int[] of = new int[2];
		view.getGlobalVisibleRect(rect);
		view.getLocationOnScreen(of);
		
		rect.offsetTo(of[0], of[1]);
		return rect.contains(x, y);
	}
	
	/**
	 * Exactly one child is selected. An index out of range leaves every child unselected.
	 */
	public static void changeChildSelected(ViewGroup vg,int index){
		int childCount = vg.getChildCount();
		for(int i = 0;i < childCount;i++){
			View v = vg.getChildAt(i);
			if(i == index){
				v.setSelected(true);
			}else{
				v.setSelected(false);
			}
		}
	}
	
	/**
	 * The 50dp right margin keeps the added view clear of the existing right-hand title button.
	 */
	public static void addSecondTitleRightView(RelativeLayout layoutTitleRight,View secondRight){
		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = WUtils.dipToPixel(50);
		layoutTitleRight.addView(secondRight, lp);
	}
	
	/**
	 * Reads the request parameters that the event returned under "http_return_param" and looks up
	 * the adapter item whose id equals the value at key. An empty value gives null.
	 */
	public static <T> T findItemByHttpParamKey(SetBaseAdapter<T> adapter,Event event,String key){
		RequestParams httpValues = (RequestParams) event.getMapReturnParam("http_return_param");
		String id = httpValues.get(key);
		if(!TextUtils.isEmpty(id)){
			return (T) adapter.getItemById(id);
		}
		return null;
	}
	
	/**
	 * The input is bytes, shown in K below 1024 K and in M above, with at most two decimals. For
	 * example, 1536 gives "1.5K" and 5,242,880 gives "5M". NumberFormat applies the locale's
	 * grouping and decimal marks.
	 */
	public static String formatDataOfFlow(long B) {
		float K = B / 1024f;
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		if (K < 1024) {
			return nf.format(K) + "K";
		} else {
			float M = K / 1024f;
			return nf.format(M) + "M";
		}
	}
	
	public static void requestRoutePlanning(final BaseActivity activity,final XLocation srcLocation,
			final XLatLng disLatLng,final String disName){
		// The two lists stay in step, so index k of listData describes the intent at index k of
		// listIntent. The chooser relies on this mapping.
		final ArrayList<Intent> listIntent = new ArrayList<Intent>();
		final List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		try {
			//百度地图
			StringBuffer sbBaidu = new StringBuffer("intent://map/direction?");
			if(srcLocation != null){
				sbBaidu.append("origin=latlng:").append(srcLocation.getLatitude()).append(",")
				.append(srcLocation.getLongitude()).append("|name:").append(XLocationManager.getLocationDesc(srcLocation))
				.append("&");
			}
			
			sbBaidu.append("destination=latlng:").append(disLatLng.getLat()).append(",")
			.append(disLatLng.getLng()).append("|name:").append(disName)
			.append("&mode=transit&coord_type=gcj02&src=ExampleCorp|ExampleApp")
			.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			
			// Parses the bdapp-scheme intent URI. Its package and scheme come from the #Intent
			// fragment, so it resolves only when that app is installed.
			Intent intent = Intent.parseUri(sbBaidu.toString(), 0);
			
			
			//高德地图
			StringBuffer sbAMap = new StringBuffer("androidamap://route?sourceApplication=ExampleCorp");
			
			if(srcLocation != null){
				sbAMap.append("&slat=").append(srcLocation.getLatitude()).append("&slon=").append(srcLocation.getLongitude())
				.append("&sname=").append(XLocationManager.getLocationDesc(srcLocation));
			}
			
			sbAMap.append("&dlat=").append(disLatLng.getLat()).append("&dlon=").append(disLatLng.getLng())
			.append("&dname=").append(disName)
			.append("&dev=0&m=0&t=1&showType=1");
			Intent amap_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sbAMap.toString()));
			amap_intent.setPackage("com.autonavi.minimap");
			
			// The androidamap-scheme intent is checked first, so when both apps exist it appears
			// first in the chooser.
			if(queryAppInfo(amap_intent, activity)){
				listIntent.add(amap_intent);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pic", R.drawable.tour_app_gaode);
				map.put("name", getString(R.string.map_amap));
				listData.add(map);
			}
			
			if(queryAppInfo(intent, activity)){
				listIntent.add(intent);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pic", R.drawable.tour_app_baidu);
				map.put("name", getString(R.string.map_baidu));
				listData.add(map);
			}
			
			switch(listIntent.size()){
				// With neither app installed, a generic geo: URI is tried. If nothing handles it
				// either, a dialog offers download pages for both apps.
				case 0:
					Uri mUri = Uri.parse("geo:"+disLatLng.getLat()+","+disLatLng.getLng());
					Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
					if (queryAppInfo(mIntent, activity)){
						activity.startActivity(mIntent);
					} else{
						final Dialog d=new Dialog(activity, R.style.dialog);
						OnClickListener o=new OnClickListener() {
							public void onClick(View v) {
								if (v.getId()==R.id.btnOK) {
									d.cancel();
								}
								else if(v.getId()==R.id.layout_amap){
									openViewUrl(activity, "http://mobile.amap.com/");
								}else if(v.getId()==R.id.layout_baidu){
									openViewUrl(activity, "http://map.baidu.com/zt/client/index/");
								}
							}
						};
						d.setContentView(R.layout.dialog_mapapp);
						d.findViewById(R.id.btnOK).setOnClickListener(o);
						d.findViewById(R.id.layout_amap).setOnClickListener(o);
						d.findViewById(R.id.layout_baidu).setOnClickListener(o);
						d.show();
						d.setCanceledOnTouchOutside(false);
					}
					break;
				case 1:
					activity.startActivity(listIntent.get(0));
					break;
				// Two or more apps show a list dialog, and a tap launches the intent at the same
				// index as the tapped row.
				default:
					if(listIntent.size() > 1 && listData.size() > 1){
						final Dialog d=new Dialog(activity, R.style.dialog);
						d.setContentView(R.layout.dialog_mapchoose);
						d.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								d.cancel();
							}
						});
						ListView listView = d.findViewById(R.id.list_map);
						SimpleAdapter adapter = new SimpleAdapter(activity, listData, R.layout.dialog_adapter_map_item, new String[]{"pic","name"}, new int[]{R.id.map_pic,R.id.map_name});
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(android.widget.AdapterView<?> parent,
									View view, int position, long id) {
								activity.startActivity(listIntent.get(position));
								d.dismiss();
							}
						});
						d.show();
						d.setCanceledOnTouchOutside(false);
					}
					break;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns defaultValue both when the key is missing and when it maps to null.
	 */
	public static <K,V> V getValue(HashMap<K, V> map,K key,V defaultValue){
		V value = map.get(key);
		if(value == null){
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * A coordinate that is exactly 0 on either axis counts as no fix.
	 */
	public static boolean isLocationEffective(double lat,double lng){
		return lat != 0 && lng != 0;
	}

	/**
	 * Uses the URL's cache file when it already exists. Otherwise it downloads to that path and
	 * opens the viewer on success. If the directory cannot be created, the method does nothing.
	 */
	public static void lookLargeImage(final BaseActivity activity,String url) {
		final String filePath = FilePaths.getUrlFileCachePath(url);
		if (FileHelper.isFileExists(filePath)) {
			LookLargeImageActivity.launch(activity, filePath);
			return;
		}
		if (FileHelper.checkOrCreateDirectory(filePath)) {
			// Drops everything from the last '@', so the download fetches the base image rather
			// than a variant marked by that suffix.
			if(url.contains("@")){
				url = url.substring(0, url.lastIndexOf("@"));
			}
			activity.showXProgressDialog();
			AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_Download, new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					activity.dismissXProgressDialog();
					if (event.isSuccess()) {
						LookLargeImageActivity.launch(activity, filePath);
						try {
							// Also inserts the downloaded file into the media store. A missing
							// file at that point is only printed.
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath, "title", "waiqing");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						ToastManager.getInstance().show(R.string.toast_look_largeimage_fail);
					}
				}
			}, url,filePath);
		}
	}
	
	/**
	 * Downloads to a new picture path when its directory can be created. Otherwise it falls back
	 * to the image loader and saves the decoded bitmap to the media store.
	 */
	public static void savePictureToLocal(final BaseActivity activity,String url) {
		final String filePath = CameraFile.generatePictureFilePath("xbcx");
		if (FileHelper.checkOrCreateDirectory(filePath)) {
			if(url.contains("@")){
				url = url.substring(0, url.lastIndexOf("@"));
			}
			activity.showXProgressDialog();
			AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_Download, new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					activity.dismissXProgressDialog();
					if (event.isSuccess()) {
						ToastManager.getInstance().show(R.string.save_success);
						try {
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath, "title", "waiqing");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}, url,filePath);
		} else {
			activity.showXProgressDialog();
			XApplication.getImageLoader().loadImage(url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					activity.dismissXProgressDialog();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						final Bitmap loadedImage) {
					// The media-store insert runs on a new thread. The toast and dialog dismissal
					// are then posted back to the main thread, because they touch UI.
					Thread thread=new Thread() {
						public void run() {
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), loadedImage, "title", "waiqing");
							XApplication.getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
									ToastManager.getInstance().show(R.string.save_success);
									activity.dismissXProgressDialog();
								}
							});
						};
					};
					thread.start();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					activity.dismissXProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Type 0 marks a real filter.
	 */
	public static boolean isRealFilter(FilterItem filterItem){
		return filterItem.getType() == 0;
	}
	
	public static boolean isRealFilter(FilterItemInfo filterItemInfo){
		return filterItemInfo.getType() == 0;
	}

	/**
	 * Joins the values with commas, e.g. [a,b] gives "a,b". An empty list gives "", and a null
	 * list throws.
	 */
	public static String arrayToHttpValue(List<String> values) {
		if (values.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String v : values) {
			sb.append(v).append(",");
		}
		return sb.toString().substring(0, sb.length()-1);
	}

	/**
	 * On API 23 and later the alarm is set twice with the same operation: once as an alarm clock
	 * and once as an exact alarm allowed while idle. Below that only the alarm-clock call is made.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setAlarmClock(AlarmManager am, long triggerAtTime, PendingIntent operation) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			AlarmManagerCompat.setAlarmClock(am, triggerAtTime, operation, operation);
			setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
		} else {
			AlarmManagerCompat.setAlarmClock(am, triggerAtTime, operation, operation);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setExactAndAllowWhileIdle(AlarmManager am, int type, long triggerAtTime, PendingIntent operation) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			try {
				am.setExactAndAllowWhileIdle(type, triggerAtTime, operation);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Method setExactAndAllowWhileIdle = Class.forName("android.app.AlarmManager").getDeclaredMethod
							("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class);
					setExactAndAllowWhileIdle.setAccessible(true);
					setExactAndAllowWhileIdle.invoke(am, type, triggerAtTime, operation);
				} catch (Exception e1) {
					e1.printStackTrace();
					FileLogger.getInstance("locate").log("am setExactAndAllowWhileIdle");
					am.set(type, triggerAtTime, operation);
				}
			}
		} else {
			// Before API 23 it uses setExact, with the same reflection and inexact fallbacks.
			try {
				am.setExact(type, triggerAtTime, operation);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Method setExact = Class.forName("android.app.AlarmManager").getDeclaredMethod
							("setExact", int.class, long.class, PendingIntent.class);
					setExact.setAccessible(true);
					setExact.invoke(am, type, triggerAtTime, operation);
				} catch (Exception e1) {
					e1.printStackTrace();
					FileLogger.getInstance("locate").log("am setExact");
					am.set(type, triggerAtTime, operation);
				}
			}
		}
	}

	/**
	 * 去掉首个尾部引号
	 * "\"xxxxx\""
	 * @param s 字符串
	 * */
	public static String quotationMarks(String s){
		try {
			if (s.contains("\"")) {
				s = s.substring(1, s.length()-1);
			}
		}catch (Exception e){
		}
		return s;
	}

	/**
	 * Null, or a context whose id, text, object, values, start and end are all unset, counts as
	 * empty. getValues() must not return null.
	 */
	public static boolean isEmptyDataContext(DataContext dc){
		if (dc==null) {
			return true;
		}
		return TextUtils.isEmpty(dc.getId()) && TextUtils.isEmpty(dc.showString)
				&& dc.getObject()==null && dc.getValues().isEmpty()
				&& dc.getStartTime()==0 && dc.getEndTime()==0;
	}
	/**
	 * notifyType is used as the notification id, so a new notification of the same type replaces
	 * the previous one. Tapping it opens MainActivity with CLEAR_TOP in a new task, and it cancels
	 * itself when tapped.
	 */
	public static void newNotification(int notifyType, String content) {
		NotificationManager nm = (NotificationManager) XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(XApplication.getApplication(),MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = NotificationCompat.buildNotification(content, R.drawable.ic_launcher, content, null, pi);
		n.flags = Notification.FLAG_AUTO_CANCEL;
		IMConfigManager.initNotificationSoundAndVibrate(n);
		nm.notify(notifyType, n);
	}

	public static View markerText(Context context,int stringRes,int backgourndRes){
		return markerText(context, context.getResources().getString(stringRes), backgourndRes);
	}

	/**
	 * Builds an unattached white 14sp label with 8dp padding on the given background, e.g. for use
	 * as a map marker view.
	 */
	public static View markerText(Context context,String text,int backgourndRes){
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		int px8 = SystemUtils.dipToPixel(context, 8);
		textView.setPadding(px8, px8, px8, px8);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(backgourndRes);
		return textView;
	}

	public static void showMockLocationDialog(final BaseActivity activity) {
		activity.showYesNoDialog(R.string.go_setup, R.string.ok,R.string.dialog_mock_location_msg
				,R.string.dialog_mock_location_title,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only the positive button opens developer settings.
				if (which==DialogInterface.BUTTON_POSITIVE) {
					launchDevelopmentSetttings(activity);
				}
			}
		});
	}

	/**
	 * Tries the developer-options screen first and falls back to the general settings screen. If
	 * both launches fail, nothing is shown.
	 */
	public static void launchDevelopmentSetttings(Activity activity) {
		Intent intent = new Intent();
		intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				activity.startActivity(intent);
			} catch (Exception e2) {
			}
		} catch (Exception e) {
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				activity.startActivity(intent);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Uses the icon both as the small icon and, decoded to a bitmap, as the large icon. Reusing an
	 * id replaces the earlier notification.
	 */
	public static void notify(Context context,int id, String title, String content,PendingIntent pendingIntent,int icon) {
		Notification notification = new Notification.Builder(context).setAutoCancel(true).setContentTitle(title)
				.setContentText(content).setContentIntent(pendingIntent)
				.setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
				.setWhen(System.currentTimeMillis()).build();
		IMConfigManager.initNotificationSoundAndVibrate(notification);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id,notification);
	}

	/**
	 * Walks up getParent to the outermost activity, because an embedded child activity cannot move
	 * the task itself. It then broadcasts the finish action and sends the whole task to the back.
	 */
	public static void moveTaskToBack(Activity context) {
		Activity parent=context;
		while (parent!=null) {
			context=parent;
			parent=parent.getParent();
		}
		Intent in=new Intent("com.garbenor.waiqing_application.finish");
		// Excludes packages in the stopped state from receiving the broadcast.
		in.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(in);
		context.moveTaskToBack(true);
	}

	public static void updateListFile(LinearListView lv,List<FileInfo> files){
		updateListFile(lv, files, 3,new FileViewClickListener());
	}

	public static void updateListFile(LinearListView lv,List<FileInfo> files,int colum){
		updateListFile(lv, files, colum,new FileViewClickListener());
	}

	/**
	 * Works like updateListPhoto, but for files. The adapter is cached under the R.id.lv tag, the
	 * column count and listener are fixed at first creation, and the plain tag holds the current
	 * file list.
	 */
	public static void updateListFile(LinearListView lv,List<FileInfo> files,int colum,FileViewClickListener listener){
		if(files != null && files.size() > 0){
			lv.setVisibility(View.VISIBLE);
			FileAdapter adapter = (FileAdapter) lv.getTag(R.id.lv);
			if(adapter == null){
				adapter = new FileAdapter();
				GridAdapterWrapper gawp = new GridAdapterWrapper(adapter,colum);
				lv.setAdapter(gawp.setHorizontalSpace(dipToPixel(10)).setVerticalSpace(dipToPixel(10)).setTopPadding(dipToPixel(6))
						.setPadding(1)
						.setOnGridItemClickListener(listener));
				lv.setTag(R.id.lv, adapter);
			}
			adapter.replaceAll(files);
			lv.setTag(files);
		}else{
			lv.setVisibility(View.GONE);
		}
	}

	public static String formatTime(String time){
		return formatTime(time, DateFormatUtils.getBarsYMdHm());
	}

	/**
	 * Expects a numeric timestamp string. Non-numeric input is printed and returned unchanged, so
	 * callers still have something to display.
	 */
	public static String formatTime(String time,SimpleDateFormat format){
		try {
			return DateFormatUtils.format(Long.valueOf(time), format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static void updateListFile(ListView lv,List<FileInfo> files){
		updateListFile(lv, files, 3,new FileViewClickListener());
	}

	public static void updateListFile(ListView lv,List<FileInfo> files,int colum){
		updateListFile(lv, files, colum,new FileViewClickListener());
	}

	public static void updateListFile(ListView lv,List<FileInfo> files,FileViewClickListener listener){
		updateListFile(lv, files, 3,listener);
	}

	/**
	 * This is the ListView counterpart of the LinearListView version above, with the same caching
	 * and column rules.
	 */
	public static void updateListFile(ListView lv,List<FileInfo> files,int colum,FileViewClickListener listener){
		if(files != null && files.size() > 0){
			lv.setVisibility(View.VISIBLE);
			FileAdapter adapter = (FileAdapter) lv.getTag(R.id.lv);
			if(adapter == null){
				adapter = new FileAdapter();
				GridAdapterWrapper gawp = new GridAdapterWrapper(adapter,colum);
				lv.setAdapter(gawp.setHorizontalSpace(dipToPixel(10)).setVerticalSpace(dipToPixel(10)).setTopPadding(dipToPixel(6))
						.setPadding(1)
						.setOnGridItemClickListener(listener));
				lv.setTag(R.id.lv, adapter);
			}
			adapter.replaceAll(files);
			lv.setTag(files);
		}else{
			lv.setVisibility(View.GONE);
		}
	}

	/**
	 * Only an empty string or exactly "[]" counts as empty, so "[ ]" or "null" do not.
	 */
	public static boolean isEmptyJsonArray(String json){
		return TextUtils.isEmpty(json) || "[]".equals(json);
	}

	/**
	 * If opening the stream fails and the parent directory is missing, it creates the directories
	 * and retries once. The bitmap is written as JPEG at the given quality. The result is true
	 * only when compress, flush and close all ran without an exception.
	 */
	public static boolean saveBitmapToFile(String pathName, Bitmap bm, int quality) {
		boolean result=false;
		FileOutputStream fileOutputStream=null;
		try {
			File file = new File(pathName);
			try {
				fileOutputStream=new FileOutputStream(file);
			} catch (Exception e) {
				final File parent=file.getParentFile();
				if (!parent.exists()) {
					if (parent.mkdirs()) {
						fileOutputStream=new FileOutputStream(file);
					}
				}
			}
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (fileOutputStream!=null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Requires at least 8 characters and at least two of three classes: digit, letter and symbol.
	 * "abcdefgh" fails with only letters, while "abcd1234" passes.
	 */
	public static boolean checkPwd(String pwd){
		if (pwd.length() < 8) {
			return false;
		}
		return checkPwd2(pwd);
	}
	/**
	 * Counts the classes with whole-string regex matches. Spaces and characters outside the symbol
	 * set add nothing, so "abc def" counts one class.
	 */
	public static boolean checkPwd2(String pwd){
		int numType=0;
		if(pwd.matches(WUtils.REG_NUMBER)){
			numType++;
		}
		if(pwd.matches(WUtils.REG_UPPERCASE)){
			numType++;
		}
		if(pwd.matches(WUtils.REG_SYMBOL)){
			numType++;
		}
		return numType>=2;
	}

	/**
	 * Replaces any icon with text, prefixing two spaces for a gap. A non-TextView is ignored.
	 */
	public static void setTitleBackText(View tvBack,int titleResId){
		if (tvBack instanceof TextView) {
			TextView tb= (TextView) tvBack;
			tb.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			tb.setText("  "+tb.getContext().getString(titleResId));
		}
	}

	/**
	 * Clears the text and shows the image as a left drawable.
	 */
	public static void setTitleBackImage(View tvBack,int imageId){
		if (tvBack instanceof TextView) {
			TextView tv=(TextView) tvBack;
			tv.setText("");
			tv.setCompoundDrawablesWithIntrinsicBounds(imageId,0,0,0);
		}
	}

	/**
	 * An IDObject also puts its id under "id", so the target can read either the id or the full
	 * object from "data".
	 */
	public static void launchDetailActivity(Activity activity, Class<?> clazz, Serializable detailData){
		Intent intent = new Intent(activity, clazz);
		if(detailData != null){
			if(detailData instanceof IDObject){
				intent.putExtra("id", ((IDObject)detailData).getId());
			}
			intent.putExtra("data", detailData);
		}
		activity.startActivity(intent);
	}
	public static boolean isRootAvailable(boolean retry){
		return RootTools.isRootAvailable(retry);
	}

	/**
	 * Compares the stored "open_company_name" preference with one fixed value. An unset preference
	 * gives "" and therefore false.
	 */
	public static boolean isGuanDuProject(){
		return "guandu_chengguanju".equals(WQSharedPreferenceDefine.getStringValue("open_company_name", ""));
	}
	
	/**
	 * Splits users into user ids and department ids as comma lists. Each list is written only when
	 * it has entries and its key is non-empty. JSONException from put is passed on to the caller.
	 */
	public static void buildUserHttpValues(Collection<BaseUser> baseUsers,JSONObject httpValues,String userkey,String deptKey) throws Exception{
		StringBuffer sbUser = new StringBuffer();
		StringBuffer sbDept = new StringBuffer();
		for(BaseUser su : baseUsers){
			if(su.isDept()){
				sbDept.append(su.getId()).append(",");
			}else{
				sbUser.append(su.getId()).append(",");
			}
		}
		
		if(sbUser.length() > 0 && !TextUtils.isEmpty(userkey)){
			String data = sbUser.substring(0, sbUser.length() - 1);
			httpValues.put(userkey, data);
		}
		
		if(sbDept.length() > 0 && !TextUtils.isEmpty(deptKey)){
			String data = sbDept.substring(0, sbDept.length() - 1);
			httpValues.put(deptKey, data);
		}
	}
	
	/**
	 * 将瓦片地址中的{x}、{y}、{z}替换为%s
	 * @param mapResource
	 * @return
	 */
	public static String convertMapResourceUrl(String mapResource){
		if(TextUtils.isEmpty(mapResource))
			return "";
		if(mapResource.contains("{x}")){
			mapResource = mapResource.replace("{x}", "%s");
		}
		if(mapResource.contains("{y}")){
			mapResource = mapResource.replace("{y}", "%s");
		}
		if(mapResource.contains("{z}")){
			mapResource = mapResource.replace("{z}", "%s");
		}
		return mapResource;
	}
	
	/**
	 * Prefixes the localized "choose" word to the resource's text.
	 */
	public static String formatChooseTitle(int resId){
		return String.format("%s%s", getString(R.string.choose),getString(resId));
	}
	
	public static CharSequence getChooseCharSequence(int resId){
		return getChooseCharSequence(getString(resId));
	}
	
	public static CharSequence getChooseCharSequence(String tip){
		return getString(R.string.choose) + tip;
	}
	
	/**
	 * Scans at most 200 running services for an exact class-name match. Any error gives false.
	 */
	public static boolean isServiceRunning(Context context,String className){
		try{
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(200);
			if (serviceList.size() <= 0) {
				return false;
			}
			for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
				ComponentName serviceName = serviceInfo.service;
				if (serviceName.getClassName().equals(className)) {
					return true;
				}
			}
			return false;
		}catch(Throwable e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loads the full installed-package list and scans it linearly. Any failure gives false.
	 */
	public static boolean isInstalledApp(String packageName){
		try{
			PackageManager pManager = XApplication.getApplication().getPackageManager();
			List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
			if(packageInfos != null){
				for(PackageInfo info : packageInfos){
					if(info.packageName.equals(packageName)){
						return true;
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static String booleanToHttpValue(boolean b){
		return b ? "1" : "0";
	}
	
	public static final String MONEY_FLAG = "¥";

	public static void checkGPS(BaseActivity activity) {
	}
}
