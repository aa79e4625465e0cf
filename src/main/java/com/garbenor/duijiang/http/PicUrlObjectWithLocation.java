/*
 * Models a group member parsed from JSON and adds a short queue of map positions used to replay
 * the member's movement. In cache mode, incoming positions are buffered up to a limit. Otherwise
 * each new position pushes out the oldest one, so oldlocation advances one step at a time. A
 * registered observer is told after every addition. release clears the queue and the observer when
 * a session starts or stops.
 */
package com.garbenor.duijiang.http;

import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.core.PicUrlObject;
import com.garbenor.map.XLatLng;
import com.garbenor.utils.JsonImplementation;

import java.util.LinkedList;

@JsonImplementation(idJsonKey="id,uid")
public class PicUrlObjectWithLocation extends PicUrlObject{

	public static interface LocationDataObserver{
		public void onDataAdd();
	}
	
	/**
	 * Adding stops only once the queue holds more than this, so it can reach 11 entries.
	 */
	private static final transient int maxCacheNumber = 10;
	private static final long serialVersionUID = 1L;
	private String name;
	private String avatar;
	private boolean is_car;
	private boolean is_online;
	private boolean is_command = false;
	
	private transient boolean cache;
	private transient XLatLng oldlocation;
	private transient LocationDataObserver observer;
	private transient LinkedList<XLatLng> locations = new LinkedList<XLatLng>();
	
	public PicUrlObjectWithLocation(String id) {
		super(id);
	}
	
	public boolean is_command() {
		return is_command;
	}

	public void set_command(boolean is_command) {
		this.is_command = is_command;
	}


	/**
	 * Shares the old member's queue instead of copying it, so both objects see the same positions
	 * afterwards.
	 */
	public void cloneLocationInfo(PicUrlObjectWithLocation poj){
		if(poj == null){
			return;
		}
		cache = poj.cache;
		locations = poj.locations;
		oldlocation = poj.oldlocation;
		observer = poj.observer;
	}
	
	/**
	 * The queue can be null, e.g. when the transient field was not restored, so every accessor
	 * calls this first.
	 */
	private void checklocations(){
		if(locations == null){
			locations = new LinkedList<XLatLng>();
		}
	}
	
	
	@Override
	public String getName() {
		if(TextUtils.isEmpty(name)){
			return super.getName();
		}
		return name;
	}

	@Override
	public String getPicUrl() {
		if(TextUtils.isEmpty(avatar)){
			return super.getPicUrl();
		}
		return avatar;
	}
	
	/**
	 * Leaving cache mode keeps only the newest buffered position, as oldlocation, and drops the
	 * rest.
	 */
	public void setCache(boolean cache){
		this.cache = cache;
		checklocations();
		VedioLiveDebugLog.write("send location setCache 1:"+oldlocation);
		if(!cache){
			if(locations.size() > 0){
				oldlocation = locations.getLast();
				VedioLiveDebugLog.write("send location setCache 2:"+oldlocation);
				locations.clear();
			}
		}
	}
	
	public void addLocation(XLatLng userlocation){
		XLatLng poi;
		checklocations();
		// Cached: appends unless the queue is full, and takes the first buffered point as
		// oldlocation if none exists yet.
		if(cache){
			VedioLiveDebugLog.write("send location addLocation 1");
			if(locations.size() > maxCacheNumber){
				System.out.println("send location addLocation 2");
			}else{
				locations.add(userlocation);
			}
			VedioLiveDebugLog.write("send location addLocation 3");
			if(oldlocation == null){
				VedioLiveDebugLog.write("send location addLocation 4");
				oldlocation = locations.get(0);
			}
		}else{
			// Live: moves the oldest queued point into oldlocation and appends the new one. With A
			// queued, adding B makes oldlocation A and leaves [B]. With an empty queue and no
			// earlier point, the new point becomes oldlocation.
			VedioLiveDebugLog.write("send location addLocation 5 a："+locations+" "+locations.size());
			try {
				poi = locations.remove();
			} catch (Exception e) {
				poi = null;
			}
			VedioLiveDebugLog.write("send location addLocation 5");
			if(poi != null){
				VedioLiveDebugLog.write("send location addLocation 6");
				oldlocation = poi;
			}else{
				if(oldlocation == null){
					oldlocation = userlocation;
				}
			}
			locations.add(userlocation);
			VedioLiveDebugLog.write("send location addLocation 7："+locations.size());
		}
		VedioLiveDebugLog.write("observer.onDataAdd():"+oldlocation);
		if(observer != null){
			observer.onDataAdd();
		}
	}
	
	/**
	 * Takes one buffered point per call; with an empty queue it keeps returning the last point, or
	 * null if none ever arrived.
	 */
	public XLatLng getCachedLocation(){
		XLatLng poi;
		checklocations();
		try {
			poi = locations.remove();
		} catch (Exception e) {
			poi = null;
		}
		if(poi != null){
			oldlocation = poi;
		}
		return oldlocation;
	}
	
	/**
	 * 上一次的位置
	 */
	public XLatLng getOldLocation(){
		return oldlocation;
	}
	
	public boolean hanNewLocation(){
		return getCachedLocationNumber() > 0;
	}
	
	public int getCachedLocationNumber(){
		checklocations();
		return locations.size();
	}
	
	/**
	 * Leaves oldlocation in place, so getOldLocation still returns the last known point.
	 */
	public void release(){
		checklocations();
		cache = false;
		locations.clear();
		cleanDataObserver();
	}
	
	public void registerDataObserver(LocationDataObserver observer){
		this.observer = observer;
	}
	
	public void cleanDataObserver(){
		observer = null;
	}

	public void setIs_car(boolean is_car) {
		this.is_car = is_car;
	}

	public void setIs_online(boolean is_online) {
		this.is_online = is_online;
	}

}
