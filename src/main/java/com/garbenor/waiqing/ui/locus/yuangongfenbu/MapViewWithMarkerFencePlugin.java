/*
 * Draws geofences on a map activity. A fence list is fetched through the GetFenceRunner event, and
 * each item becomes a filled polygon plus a dotted outline polyline. Requests start from refresh,
 * which is driven by a FenceInterface or by GlobalSetting.UnifedFence, or from a click on a marker
 * cluster holding one user. onActivityEventEnd filters the response, releases any waiting
 * CountDownLatch and hands the list to handlFence. Drawn shapes stay in currentPolygon and edge
 * until clearFences removes them. Outline points collect in mPoints so onBuildLatLngBounds can fit
 * the camera, and per-user results are cached in uidToFence until a loading animation starts.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.CountDownLatchActivityPlugin;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LatLngBoundsBuildPlugin;
import com.garbenor.waiqing.ui.locus.LocusManager;
import com.garbenor.waiqing.ui.locus.LocusShowPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewWithMarkerFencePlugin extends ActivityPlugin<XMapActivity>
									implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,BaseActivity.OnActivityEventEndPlugin,
									XMapActivity.OnMarkerClickPlugin,LocusShowPlugin,CountDownLatchActivityPlugin,
									LatLngBoundsBuildPlugin{
	
	private String getUserFenceEventCode;
	/**
	 * Map shapes drawn for the current fences, kept so clearFences can remove them from the map.
	 */
	private List<XPolygon> currentPolygon = new ArrayList<XPolygon>();
	private List<XPolyline> edge = new ArrayList<XPolyline>();
	
	/**
	 * These values are copied into the GetFenceRunner when the activity is attached, so their
	 * setters only take effect if called before attaching.
	 */
	private String httpIdParam = "uid";
	private String listKeyName = "fence_list";
	
	/**
	 * Every outline point of the drawn fences, used for camera bounds; addFences resets it,
	 * clearFences does not.
	 */
	private List<XLatLng> mPoints = new ArrayList<XLatLng>();
	
	boolean whetherShowCurrentFence = false;
	
	/**
	 * When true, filterFence drops every item whose isFilter returns true.
	 */
	private boolean mIsFilterFence = false; 
	
	public MapViewWithMarkerFencePlugin setIsFilterFence(boolean isFilterFence){
		mIsFilterFence = isFilterFence;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin setwhetherShowCurrentFence(boolean isShow){
		whetherShowCurrentFence = isShow;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin setFenceInterface(FenceInterface fenceInterface){
		mFenceInterface = fenceInterface;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin sethttpIdName(String idName){
		httpIdParam = idName;
		return this;
	} 
	
	public MapViewWithMarkerFencePlugin setlistKeyName(String keyName){
		listKeyName = keyName;
		return this;
	} 
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		getUserFenceEventCode = URLUtils.LocusGetFence;
		// The runner is registered under the same code that getUserFenceEventCode holds, so
		// pushEvent calls in this class reach it.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.LocusGetFence, new GetFenceRunner(httpIdParam,listKeyName));
		
		// In unified mode all fences load at once, without a user id.
		if (GlobalSetting.UnifedFence) {
			refresh();
		}
	}
	
	public void hideMarkerFencePlugin(){
		clearFences();
		mActivity.dismissXProgressDialog();
	}
	
	private void clearFences(){
		for(XPolygon polygon:currentPolygon )
			polygon.remove();
		for(XPolyline poly:edge)
			poly.remove();
		
		currentPolygon.clear();
		edge.clear();
		
		// Clearing waiteUid means a response still in flight for the previous user is cached by
		// handlFence but not drawn.
		waiteUid = null;
		mActivity.dismissXProgressDialog();
	}

	protected int getFillColor(FenceItem item) {
		return item.getFillColor();
	}
	
	protected int getDottedLineColor(FenceItem item){
		return item.getLineColor();
	}
	
	/**
	 * The polygon has no stroke; its border comes from a separate dotted polyline.
	 */
	protected void addPolygonOption(FenceItem fenceItem) {
		XPolygonOptions area = null;
		if(fenceItem.getPoints().size() <= 0){
			return;
		}
		
		area = new XPolygonOptions();
		area.strokeWidth(0);
		area.fillColor(getFillColor(fenceItem));
		List<XLatLng> list = new ArrayList<XLatLng>(fenceItem.getPoints());
		area.addAll(list);
		currentPolygon.add(mActivity.getMap().addPolygon(area));
		// The outline copy is closed by putting the last vertex first: for vertices A,B,C the
		// polyline is C,A,B,C, so all three edges are drawn.
		List<XLatLng> edgePoints = new ArrayList<XLatLng>(list);
		int size = edgePoints.size();
		if(size > 1){
			edgePoints.add(0, edgePoints.get(size-1));
		}
		addDottedLine(edgePoints, fenceItem);
	}
	
	protected void addCircleOption(FenceItem fenceItem) {
		// Number of vertices used to approximate the circle.
		final int RES = 430;
    	//每米对应的经纬度跨度
    	final double DELTA = 1e-6;
    	XLatLng center = new XLatLng(fenceItem.getLat(), fenceItem.getLng());
    	// reallity1 and reallity2 are the ground distances of a DELTA step in longitude and in
    	// latitude at the fence centre.
    	double reallity1 = MapUtils.calculateLocationDistance(center, new XLatLng(fenceItem.getLat(), fenceItem.getLng()+DELTA));
    	double reallity2 = MapUtils.calculateLocationDistance(center, new XLatLng(fenceItem.getLat()+DELTA, fenceItem.getLng()));
    	
    	// Dividing by those distances gives degrees per metre on each axis, for example 1e-5
    	// degrees per metre if the step measures 0.1 m, so a 100 m radius spans 0.001 degrees.
    	double deltaLng = DELTA/reallity1;
    	double deltaLat = DELTA/reallity2;
    	
		List<XLatLng> mxlatlngs = new LinkedList<XLatLng>();
    	// Each vertex sits at angle 2πi/RES, and its metre offsets are scaled per axis so the
    	// shape stays round on the ground even though a degree of longitude shrinks with latitude.
    	for(int i=0;i<RES;i++) {
    		double sin = Math.sin(2 * Math.PI * i / (double)RES);
    		double cos = Math.cos(2 * Math.PI * i / (double)RES);
    		double y = sin * fenceItem.getRadius();
    		double x = cos * fenceItem.getRadius();
    		double newY = y * deltaLat;
    		double newX = x * deltaLng;
    		XLatLng xlatlng = new XLatLng(fenceItem.getLat() + newY, fenceItem.getLng() + newX);
    		mxlatlngs.add(xlatlng);
    	}
    	
    	//首尾闭合
		mxlatlngs.add(mxlatlngs.get(0));
		
		XPolygonOptions fence = new XPolygonOptions();
		fence.strokeWidth(0);
		fence.fillColor(getFillColor(fenceItem));
		
		fence.addAll(mxlatlngs);
		currentPolygon.add(mActivity.getMap().addPolygon(fence));
		
		addDottedLine(mxlatlngs,fenceItem);
    }
	
	/**
	 * The outline points also feed mPoints, so every drawn fence counts toward the camera bounds;
	 * the line width is 2dp converted to pixels.
	 */
	protected void addDottedLine(List<XLatLng> list,FenceItem item){
		mPoints.addAll(list);
		XPolylineOptions edgeAndVertex = new XPolylineOptions();
		edgeAndVertex.setDottedLine(true);
		edgeAndVertex.color(getDottedLineColor(item));
		edgeAndVertex.width(SystemUtils.dipToPixel(mActivity, 2));
		edgeAndVertex.addAll(list);
		
		edge.add(mActivity.getMap().addPolyline(edgeAndVertex));
	}
	
	/**
	 * Model of one fence. addFences reads getType: "2" draws getPoints as a polygon, and "1" draws
	 * a circle from getLat, getLng and getRadius.
	 */
	public interface FenceItem{
		public List<XLatLng> getPoints();
		public double getLat();
		public double getLng();
		public int getRadius();
		public String getType();
		public int getFillColor();
		public int getLineColor();
		public boolean isFilter();
	}
	
	/**
	 * Supplies the user id and day that refresh sends with the request.
	 */
	public interface FenceInterface{
		public long getDayTime();
		public String getUserId_2();
	}
	
	/**
	 * Default fence model. Its fill has the same hue as its line but an alpha of 25 of 255, and
	 * points start as an empty list so addPolygonOption skips a polygon without vertices.
	 */
	static class Fence implements FenceItem{
		public List<XLatLng> points = Collections.emptyList();
		public double lat;
		public double lng;
		public int radius;
		public String type;
		public long start_time;
		public long end_time;
		public Fence(JSONObject object){
			JsonParseUtils.parse(object, this);
			// For type "2" the vertices come from the "list" array of lat/lng objects; a
			// JSONException stops reading, keeping the points already added.
			if("2".equals(type)){
				if(object.has("list")){
					points = new ArrayList<XLatLng>();
					try {
						JSONArray array = object.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject oo = array.getJSONObject(i);
				    		points.add(new XLatLng(oo.getDouble("lat"), oo.getDouble("lng")));
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public List<XLatLng> getPoints() {
			return points;
		}
		@Override
		public double getLat() {
			return lat;
		}
		@Override
		public double getLng() {
			return lng;
		}
		@Override
		public int getRadius() {
			return radius;
		}
		@Override
		public String getType() {
			return type;
		}
		@Override
		public int getFillColor() {
			return Color.argb(25, 240, 74, 41);
		}
		@Override
		public int getLineColor() {
			return Color.argb(255, 240, 74, 41);
		}
		@Override
		public boolean isFilter() {
			return false;
		}
	}
	
	/**
	 * Posts the fence request and parses the response into a list of FenceItem objects.
	 */
	private static class GetFenceRunner extends XHttpRunner{

		private String httpIdNmame;
		private String listName;
		private String fence = "fence";
		
		public GetFenceRunner(String httpIdNmame,String listName){
			this.httpIdNmame = httpIdNmame;
			this.listName = listName; 
		}
		
		public void setFence(String value) {
			fence = value;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap httpValues = event.findParam(HashMap.class);
			if(httpValues == null){
				httpValues = new HashMap();
			}
			// Parameter 0 is the user id, sent under the configured name; parameter 1, when
			// present, is the day start sent as day_time.
			httpValues.put(httpIdNmame, event.getParamAtIndex(0));
			RequestParams params = new RequestParams(httpValues);
			Object obj = event.getParamAtIndex(1);
			if(obj != null){
				String day_time = obj.toString();
				params.put("day_time", day_time);
			}
			JSONObject object = doPost(event, URLUtils.LocusGetFence, params);
			// The item class registered with LocusManager is used when set; otherwise Fence.
			Class fenceClass = LocusManager.getInstance().getFenceItemClass();
			if(fenceClass == null){
				fenceClass = Fence.class;
			}
			List lFenceItems;
			// Without the list key, the whole response is parsed as one item, so the return value
			// is always a list.
			if(object.has(listName)){
				lFenceItems = JsonParseUtils.parseArrays(object.getJSONArray(listName), fenceClass);
			}else{
				lFenceItems = new ArrayList();
				lFenceItems.add(JsonParseUtils.buildObject(fenceClass, object));
			}
			event.addReturnParam(lFenceItems);
			event.setSuccess(true);
		}
		
	}

	/**
	 * Id of the user whose fences should be drawn when the response arrives; null when none is
	 * awaited.
	 */
	private String waiteUid;
	private HashMap<String, List<FenceItem>> uidToFence;
	@Override
	public boolean onMarkerClicked(XMarker marker){
		if(!GlobalSetting.UnifedFence){
			Object o = marker.getObject();
			if(o != null && o instanceof MarkerClusterManager.MarkerCluster){
				MarkerClusterManager.MarkerCluster mc = (MarkerClusterManager.MarkerCluster) o;
				if(mc.includeUsers.size() == 1){
					hideMarkerFencePlugin();
					LookSubordinatePlugin.SubordinateLocation sl = mc.showUser;
					showUserFence(sl);
					return true;
				}
			}
		}
		return false;
	}
	
	public void showUserFence(LookSubordinatePlugin.SubordinateLocation sl){
		if(!GlobalSetting.UnifedFence){
			if(uidToFence == null){
				uidToFence = new HashMap<String, List<FenceItem>>();
			}
			waiteUid = sl.subordinate.getId();
			// A cached user is drawn at once; otherwise the request is pushed with the uid as
			// parameter 0, which handlFence later matches.
			if(uidToFence.containsKey(waiteUid)){
				handlFence(waiteUid,uidToFence.get(waiteUid));
			}else{
				mActivity.pushEvent(getUserFenceEventCode,waiteUid);
			}
		}
	}
	
	private CountDownLatch mCountDownLatch;
	@Override
	public boolean onRequestCountDownLatch(CountDownLatch latch) {
		if(refresh()){
			mCountDownLatch = latch;
			return true;
		}
		return false;
	}
	
	private FenceInterface mFenceInterface;
	@Override
	public boolean onLocusShowRequest(CountDownLatch latch) {
		if (refresh()) {
			mCountDownLatch = latch;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only for the FenceInterface request, which sends uid, day start in seconds and
	 * the plugin http values; the unified request returns false, so callers do not wait on it.
	 */
	public boolean refresh(){
		if(mFenceInterface != null){
			waiteUid = mFenceInterface.getUserId_2();
			mActivity.pushEvent(getUserFenceEventCode,waiteUid, WUtils.getDayZeroClockSecond(mFenceInterface.getDayTime()),buildHttpValues());
			return true;
		}
		if(GlobalSetting.UnifedFence){
			mActivity.pushEvent(getUserFenceEventCode);
		}
		return false;
	}
	
	public HashMap<String, String> buildHttpValues() {
		return WUtils.buildHttpValuesByPlugin(mActivity);
	}
	
	/**
	 * An empty uid, as in unified mode, is drawn at once. Otherwise the list is drawn only if that
	 * uid is still awaited, so a late response for a user no longer selected is only cached.
	 */
	protected void handlFence(String uid,List<FenceItem> list){
		if(uidToFence == null){
			uidToFence = new HashMap<String, List<FenceItem>>();
		}
		if(TextUtils.isEmpty(uid)){
			addFences(list);
		}else{
			if(uid.equals(waiteUid)){
				addFences( list);
				waiteUid = null;
			}
			uidToFence.put(uid, list);
		}
	}
	
	/**
	 * Types other than "1" and "2" are skipped.
	 */
	private void addFences( List<FenceItem> list){
		clearFences();
		mPoints.clear();
		for(FenceItem fi:list){
			if("2".equals(fi.getType())){
				addPolygonOption(fi);
			}else if("1".equals(fi.getType())){
				addCircleOption(fi);
			}
		}
	}
	
	/**
	 * Always returns a new list, leaving the response list unchanged.
	 */
	private List<FenceItem> filterFence(List<FenceItem> list) {
		List<FenceItem> items = new ArrayList<FenceItem>();
		if (mIsFilterFence) {
			for(FenceItem fi : list){
				if (!fi.isFilter()) {
					items.add(fi);
				}
			}
		}else {
			items.addAll(list);
		}
		return items;
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode(getUserFenceEventCode)){
			// The latch is released whether or not the request succeeded, so a waiter is never
			// left blocked, and nulled so it is counted down once.
			if(mCountDownLatch != null){
				mCountDownLatch.countDown();
				mCountDownLatch = null;
			}
			if(event.isSuccess()){
				List<FenceItem> list = filterFence(event.findReturnParam(List.class));
				if (GlobalSetting.UnifedFence) {
					handlFence(null, list);
				} else {
					handlFence((String)event.getParamAtIndex(0),list);
				}
			}
		}
	}

	@Override
	public boolean onBuildLatLngBounds(XLatLngBounds.Builder builder) {
		if(mPoints != null && mPoints.size() > 0){
			for(XLatLng ll:mPoints)
				builder.include(ll);
			return true;
		}
		return false;
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		if(uidToFence != null)
			uidToFence.clear();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		
	}

}
