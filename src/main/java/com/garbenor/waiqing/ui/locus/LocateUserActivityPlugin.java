/*
 * Lets a map activity ask for one user's real-time location and show where that user is. Tapping
 * the tab button pushes a LocusRealTimeLocate request, shows a locating bar, disables the tab and
 * starts a LocateTask timeout. A result can arrive as the HTTP reply or as IM notices of type
 * locatestart, locatefail or locatereply, and each one is checked against
 * mInterface.getUserId_2(). Every ending clears the task and restores the tab, then either places
 * the user's marker or shows a failure dialog. LocusUIActivityPlugin draws the marker's detail
 * popup and accuracy circle.
 */
package com.garbenor.waiqing.ui.locus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.im.IMNotice;
import com.garbenor.locate.LocateReply;
import com.garbenor.locate.LocateUrl;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.OnMarkerClickPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;

import org.json.JSONObject;

public class LocateUserActivityPlugin extends ActivityPlugin<XMapActivity> implements TabButtonClickActivityPlugin,
															ActivityEventHandler,MapUIActivityPlugin,OnMarkerClickPlugin,OnClickListener{

	/**
	 * Supplies the user to locate. Every incoming reply, notice and timeout is compared with
	 * getUserId_2(), so answers for any other id are dropped.
	 */
	public interface LocateUserInterface{
		String getUserId_2();
		String getUserName();
	}
	
	private LocateUserInterface mInterface;
	/**
	 * Only one marker exists at a time. Its object is always the LocateReply it was built from,
	 * and the other methods cast it back to that type.
	 */
	private XMarker mTaLocationMarker;
	
	private boolean mIsShowTabBtn = true;
	/**
	 * Non-null only while a request is pending. It blocks a second request from the tab, and
	 * locatestart and locatefail notices are handled only while it is set.
	 */
	private LocateTask mLocateTask;
	
	/**
	 * Built on the first request, then only shown or hidden.
	 */
	private View mLocatingView;

	public LocateUserActivityPlugin(LocateUserInterface userInterface){
		mInterface = userInterface;
	}
	
	/**
	 * Can be called before attach, because notifyTabButton returns early without an activity and
	 * onAttachActivity adds the button later.
	 */
	public LocateUserActivityPlugin setIsShowTabBtn(boolean show){
		mIsShowTabBtn = show;
		notifyTabButton();
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// The pushed event carries the user id as its one parameter, and this runner sends it
		// under the HTTP key "uid". onHandleEventEnd reads the same value back with
		// findParam(String.class).
		AndroidEventManager.getInstance().registerEventRunner(LocateUrl.LocusRealTimeLocate, 
				new SimpleIdRunner(LocateUrl.LocusRealTimeLocate).setIdHttpKey("uid"));
		if(mIsShowTabBtn){
			notifyTabButton();
		}
		// These three event codes are routed to onHandleEventEnd.
		activity.registerActivityEventHandlerEx(WQEventCode.IM_MessageNotice, this);
		activity.registerActivityEventHandlerEx(URLUtils.LocusTrack, this);
		activity.registerActivityEventHandlerEx(LocateUrl.LocusRealTimeLocate, this);
	}
	
	public void notifyTabButton(){
		if(null == mActivity){
			return;
		}
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if(null != tba){
			if(mIsShowTabBtn){
				// Tab items are looked up by their string id, and the item is added only when
				// absent, so repeated calls never add a duplicate button.
				if(null == tba.getItemById(WUtils.getString(R.string.locus_ta_location))){
					tba.addItem(R.string.locus_ta_location, R.drawable.tab_btn_target);
				}else{
					tba.notifyDataSetChanged();
				}
			}else{
				tba.removeItemById(WUtils.getString(R.string.locus_ta_location));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so it cannot fire after the activity is gone.
		clearLocateTask();
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tabAdapter, TabButtonInfo info) {
		if(info.getId().equals(WUtils.getString(R.string.locus_ta_location))){
			// While a request is pending the click is still consumed but does nothing, so repeated
			// taps send a single request.
			if(null == mLocateTask){
				setLocatingUI();
				startLocate();
			}
			return true;
		}
		return false;
	}

	private void startLocate() {
		// The same user id goes into the request and into the task, so the timeout can later check
		// that the interface still reports this user.
		mActivity.pushEventNoProgress(LocateUrl.LocusRealTimeLocate, new Object[]{mInterface.getUserId_2()});
		mLocateTask = new LocateTask(mInterface.getUserId_2(),mInterface.getUserName());
	}

	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object o = marker.getObject();
		// Only the located user's marker carries a LocateReply. The method returns false in every
		// case.
		if(null != o && o instanceof LocateReply){
			selectTaLocationMarker();
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onHandleEventEnd(Event event,BaseActivity activity) {
		if(event.isEventCode(LocateUrl.LocusRealTimeLocate)){
			if(event.isSuccess()){
				String uid = event.findParam(String.class);
				// A reply for a user other than the current one is ignored, and the locating state
				// stays as it is.
				if(TextUtils.equals(mInterface.getUserId_2(), uid)){
					JSONObject object = event.findReturnParam(JSONObject.class);
					// An error_code above 0 with an empty error_text changes nothing, and so does
					// a reply with no error and no "lat". In both cases the request keeps waiting
					// for a notice or the timeout.
					if(WUtils.safeGetInt(object, "error_code") > 0 ){
						String errorText = WUtils.safeGetString(object, "error_text");
						if(!TextUtils.isEmpty(errorText)){
							clearLocateTask();
							setLocateEndUI();
							showGetTaLocationFailByLocateInfoDialog(errorText);
						}
					}else if(object.has("lat")){
						try{
							// Adds the requested uid to the JSON before it is parsed into a
							// LocateReply.
							object.put("uid", uid);
							locateSuccess(new LocateReply(object));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}else if(event.getEventCode() == WQEventCode.IM_MessageNotice){
			IMNotice in = event.findParam(IMNotice.class);
			// locatestart only resets the timeout to 40 seconds and shows a toast.
			if("locatestart".equals(in.mType)){
				if(mLocateTask != null){
					String uid = in.mFromId;
					if(TextUtils.equals(mInterface.getUserId_2(), uid)){
						mLocateTask.setHasStartLocate();
						ToastManager.getInstance(mActivity).show(R.string.locus_ta_start_locating);
					}
				}
			}else if("locatefail".equals(in.mType)){
				if(mLocateTask != null){
					String uid = in.mFromId;
					if(TextUtils.equals(mInterface.getUserId_2(), uid)){
						clearLocateTask();
						setLocateEndUI();
						// With no marker yet, a subtype of "1" picks one message and any other
						// subtype picks a second. If an earlier location is already shown, a third
						// message is used.
						if(null == mTaLocationMarker){
							if("1".equals(in.mSubType)){
								showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_no_locate));
							}else{
								showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_fail));
							}
						}else{
							showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_newly,mInterface.getUserName()));
						}
					}
				}
			}else if("locatereply".equals(in.mType)){
				// Unlike the other notices, locatereply needs no pending task, so a reply that
				// arrives after the timeout still moves the marker. A parse failure is silently
				// dropped.
				try{
					LocateReply lr = new LocateReply(new JSONObject(in.mContent));
					if(TextUtils.equals(mInterface.getUserId_2(), lr.getId())){
						locateSuccess(lr);
					}
				}catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * The task is cleared first so its timeout cannot fire after success. Then the bar is hidden,
	 * the marker is replaced and its detail popup is opened.
	 */
	protected void locateSuccess(LocateReply lr){
		clearLocateTask();
		setLocateEndUI();
		setTaLocationMarker(lr);
		selectTaLocationMarker();
	}
	
	protected void showGetTaLocationFailByLocateInfoDialog(String text){
		mActivity.showYesNoDialog(mActivity.getString(R.string.ok), null,text, 0, mActivity.getString(R.string.locus_get_ta_location_fail), null);
	}
	
	protected void clearLocateTask(){
		if(mLocateTask != null){
			mLocateTask.clear();
			mLocateTask = null;
		}
	}
	
	@Override
	public void clearSelectStatus() {
		if(null != mTaLocationMarker){
			LocateReply lr = (LocateReply)mTaLocationMarker.getObject();
			mTaLocationMarker.setIcon(XBitmapDescriptorFactory.fromView(buildDotMarkerView(lr)));
		}
	}
	
	public void setTaLocationMarker(LocateReply lr){
		setTaLocationMarker(lr, false);
	}
	
	public void setTaLocationMarker(LocateReply lr,boolean isAnimate){
		// The previous marker is removed first, so at most one location marker stays on the map.
		if(null != mTaLocationMarker){
			mTaLocationMarker.remove();
		}
		
		mTaLocationMarker = mActivity.getMap().addMarker(new XMarkerOptions()
									.position(new XLatLng(lr.lat, lr.lng))
									.icon(XBitmapDescriptorFactory.fromView(buildDotMarkerView(lr))),isAnimate);
		mTaLocationMarker.setObject(lr);
		
		// Centres the map on the new point but keeps the current zoom.
		mActivity.getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lr.lat,lr.lng), mActivity.getMap().getCameraPosition().getZoom()));
		getLocusUIActivityPlugin().setDetailCircle(new XLatLng(lr.lat,lr.lng), lr.acc);
	}
	
	private View buildDotMarkerView(LocateReply lr){
		// A location_type of "5" switches to the "false" drawables, and any other value keeps the
		// layout's defaults. The selected icon in selectTaLocationMarker decides with lr.isMock()
		// instead.
		boolean isFalse = String.valueOf(5).equals(lr.location_type);
		View v = SystemUtils.inflate(mActivity, R.layout.locus_marker_ta_location);
		ImageView iv = v.findViewById(R.id.iv);
		ImageView ivDot = v.findViewById(R.id.ivDot);
		if(isFalse){
			iv.setImageResource(R.drawable.track_map_his_false);
			ivDot.setImageResource(R.drawable.track_map_dot_false);
		}
		return v;
	}
	
	/**
	 * Switches the marker to its selected icon, then builds the detail popup. The popup holds the
	 * address and accuracy text, a route button that is hidden for mock locations, and a close
	 * button.
	 */
	protected void selectTaLocationMarker(){
		if(null != mTaLocationMarker){
			LocateReply lr = (LocateReply)mTaLocationMarker.getObject();
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			ImageView iv = new ImageView(mActivity);
			boolean isFalse = lr.isMock();
			iv.setImageResource( isFalse ? R.drawable.track_map_his_false:R.drawable.track_map_his);
			ll.addView(iv);
			
			ImageView ivDot = new ImageView(mActivity);
			ivDot.setImageResource( isFalse ? R.drawable.track_map_dot_false:R.drawable.track_map_dot);
			ll.addView(ivDot);
			
			mTaLocationMarker.setIcon(XBitmapDescriptorFactory.fromView(ll));
			
			View vDetail = SystemUtils.inflate(mActivity, R.layout.locus_line_detail);
			TextView tvTime = vDetail.findViewById(R.id.tvTime);
			TextView tvGo = vDetail.findViewById(R.id.tvGo);

			View ivArrow = vDetail.findViewById(R.id.ivArrow);
			if(lr.isMock()){
				tvGo.setVisibility(View.GONE);
			}else{
				tvGo.setVisibility(View.VISIBLE);
				WUtils.setViewBackground(tvGo, new LeftLineDrawableWrapper(new ColorDrawable(Color.TRANSPARENT))
												.setPadding(WUtils.dipToPixel(4)));
				tvGo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Asks for a route from the activity's current position to the reply's
						// point, labelled with the reply's address.
						WUtils.requestRoutePlanning((BaseActivity)mActivity, 
								mActivity.getMyLocation(),
								new XLatLng(lr.lat,lr.lng),
								lr.location);
					}
				});
			}
			
			View vDetailClose = vDetail.findViewById(R.id.ivDetailClose);
			vDetailClose.setOnClickListener(this);
			tvTime.setText(getLocationDesc(lr.location, lr.acc));
			
			// A freshly built LinearLayout has a measured height of 0, so this branch always runs.
			// Measuring unconstrained gives the icon's natural height, which places the popup
			// above the marker.
			if(ll.getMeasuredHeight() == 0){
				ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						   MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				
			}
			getLocusUIActivityPlugin().setDetailView(vDetail, new XLatLng(lr.lat,lr.lng), ll.getMeasuredHeight(),this);
			getLocusUIActivityPlugin().animateShowDetailView(ivArrow.getPaddingLeft());
			
			getLocusUIActivityPlugin().setDetailCircle(new XLatLng(lr.lat,lr.lng), lr.acc);
		}
	}
	
	private LocusUIActivityPlugin getLocusUIActivityPlugin(){
		return LocusUIActivityPlugin.get(mActivity);
	}
	
	/**
	 * For example, an address A with acc 35.7 produces A as returned by
	 * modificationLocationDescNearby, followed by the locus_range text built from "35" in gray. An
	 * acc of 0 adds no range, and an empty address becomes the unknow string.
	 */
	protected SpannableStringBuilder getLocationDesc(String address,float acc){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(TextUtils.isEmpty(address)){
			ssb.append(WUtils.getString(R.string.unknow));
		}else{
			ssb.append(XLocationManager.modificationLocationDescNearby(address));
		}
		if(acc != 0f){
			int start = ssb.length();
			ssb.append(WUtils.getString(R.string.locus_range, String.valueOf((int)acc)));
			ssb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	@Override
	public void onClick(View v) {
		// Closing the popup also puts the plain dot icon back, as clearSelectStatus does.
		if(v.getId() == R.id.ivDetailClose){
			getLocusUIActivityPlugin().clearDetailView();
			if(null != mTaLocationMarker){
				LocateReply lr = (LocateReply)mTaLocationMarker.getObject();
				mTaLocationMarker.setIcon(XBitmapDescriptorFactory.fromView(buildDotMarkerView(lr)));
			}
		}
	}
	
	/**
	 * Shows a spinner and a text label in a bar centred at the bottom of the screen, and disables
	 * the tab until setLocateEndUI runs.
	 */
	public void setLocatingUI(){
		if(null == mLocatingView){
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setBackgroundResource(R.drawable.track_btn_locating_bg);
			ll.setGravity(Gravity.CENTER);
			
			ProgressBar pb = new ProgressBar(mActivity);
			pb.setIndeterminate(true);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(WUtils.dipToPixel(13),WUtils.dipToPixel(13));
			llp.rightMargin = WUtils.dipToPixel(2);
			ll.addView(pb, llp);

			TextView tv = new TextView(mActivity);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.locus_locating_bar);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			ll.addView(tv);

			// The bottom margin is the value WUtils.getViewBottom returns for the map view plus 10
			// dp.
			int bottom = WUtils.getViewBottom(mActivity, mActivity.getMapView());
			FrameLayout.LayoutParams lpLoading = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lpLoading.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			lpLoading.bottomMargin = bottom + WUtils.dipToPixel(10);
			
			mActivity.addContentView(ll, lpLoading);
			mLocatingView = ll;
		}else{
			mLocatingView.setVisibility(View.VISIBLE);
		}
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if(null != tba){
			tba.setEnableItem(R.string.locus_ta_location, false);
		}
	}
	
	/**
	 * Safe to call before the bar exists. It hides the bar and re-enables the tab.
	 */
	public void setLocateEndUI(){
		if(null != mLocatingView){
			mLocatingView.setVisibility(View.GONE);
		}
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if(null != tba){
			tba.setEnableItem(R.string.locus_ta_location, true);
		}
	}

	/**
	 * Timeout runnable on the main-thread handler. It fires 30 seconds after the request, or 40
	 * seconds after a locatestart notice restarts it.
	 */
	private class LocateTask implements Runnable{
		String mUserId;
		String mUserName;
		boolean mHasStartLocate;

		public LocateTask(String userId,String userName) {
			mUserId = userId;
			mUserName = userName;
			
			// Removing before posting means this runnable is queued at most once each time it is
			// started.
			XApplication.getMainThreadHandler().removeCallbacks(this);
			XApplication.getMainThreadHandler().postDelayed(this, 30 * 1000);
		}

		public void setHasStartLocate(){
			mHasStartLocate = true;
			XApplication.getMainThreadHandler().removeCallbacks(this);
			XApplication.getMainThreadHandler().postDelayed(this, 40 * 1000);
		}
		
		public void clear(){
			XApplication.getMainThreadHandler().removeCallbacks(this);
		}
		
		@Override
		public void run() {
			// The locating state always ends. If the interface now reports another user, no
			// message is shown. Otherwise the message depends on whether a marker is already shown
			// and, if not, on whether a locatestart notice came in.
			clearLocateTask();
			setLocateEndUI();
			if(mInterface.getUserId_2().equals(mUserId)){
				if(null == mTaLocationMarker){
					if(mHasStartLocate){
						showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location,mUserName));
					}else{
						showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_not_exist,mUserName));
					}
				}else{
					showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_newly,mInterface.getUserName()));
				}
			}
		}
		
	}
}
