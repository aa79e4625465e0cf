/*
 * Runs a foreground service that requests GPS fixes every 5 seconds or 5 meters and reports the
 * best recent fix over the IM connection. startService passes a lifetime in seconds; each start
 * command reschedules stopSelf on the main thread, so repeated starts extend the run. Fixes flow
 * from XBLocationListener to LocationProcessorImpl, which buffers them and, when the time and
 * accuracy rules allow, picks the lowest nonzero accuracy in the buffer and sends it as a
 * LocationDataEvent extension in a Message. Updates are removed in onDestroy.
 */
package com.garbenor.duijiang.service.locate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.compat.FocegroundService;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerProxy;
import com.garbenor.map.XLocation;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

import me.telmevan.meet.LocationDataEvent;
import me.telmevan.meet.MeetManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;

public class LocateService extends FocegroundService {
    private LocationManagerProxy mAmapLocationManager;
    private LocationListener mAmapLocationListener;
  
    private XBLocationProcessor mLocationProcessor;
    /**
     * Snapshot of one fix plus the current uid and company id, which are read when the object is
     * built, not when it is sent.
     */
    public static class LocationInfo {
        public LocationInfo(XLocation location,long loc_time) {
            lng = location.getLongitude();
            lat = location.getLatitude();
            this.loc_time = loc_time;
            accuracy=location.getAccuracy();
        }

        public String uid = QavsdkApplication.getUid();
        public String comid=QavsdkApplication.getCompanyID();
        public double lng;
        public double lat;
        public long loc_time;
        public float accuracy;
    }
    /**
     * Posted with a delay to end the service once its requested lifetime passes.
     */
    private Runnable topLocateService=new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };
    /**
     * Example: startService(ctx, 60) stops the service about 60000 ms after this start command
     * unless another start arrives first.
     */
    public static void startService(Context context,int time){
        Intent intent=new Intent(context,LocateService.class);
        intent.putExtra("time",time);
        ServiceCompat.startForegroundService(context,intent);
    }
    public void onCreate() {
        super.onCreate();
        mAmapLocationManager = LocationManagerProxy.getInstance(this);
        mAmapLocationListener = new XBLocationListener();
        mLocationProcessor = new LocationProcessorImpl();
        // Starts GPS updates at a 5000 ms interval and 5 meter minimum distance.
        requestLocationUpdates("gps",5000,5);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        XApplication.getMainThreadHandler().removeCallbacks(topLocateService);
        mAmapLocationManager.removeUpdates(mAmapLocationListener);
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            // A missing extra defaults to 30 seconds; removing the pending stop first makes each
            // start restart the countdown rather than stack stops.
            int time=intent.getIntExtra("time", 30);
            XApplication.getMainThreadHandler().removeCallbacks(topLocateService);
            XApplication.getMainThreadHandler().postDelayed(topLocateService,time*1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    private void requestLocationUpdates(String locationProvider, long millisTime, float minDistance) {
        if (SystemUtils.isNetworkAvailable(this)) {
            mAmapLocationManager.setGpsEnable(true);
            mAmapLocationManager.requestLocationData(locationProvider, millisTime, minDistance, mAmapLocationListener);
        } else {
            mAmapLocationManager.setGpsEnable(true);
            mAmapLocationManager.requestLocationData(locationProvider, millisTime, minDistance, mAmapLocationListener);
        }
    }

    private class XBLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(XLocation location) {
            // Only fixes carrying an exception object are forwarded, since the processor reads its
            // error code.
            if (location != null && location.getException() != null) {
                mLocationProcessor.onLocationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    private interface XBLocationProcessor {
        void onLocationChanged(XLocation location);
    }

    private class LocationProcessorImpl implements XBLocationProcessor {

        public LocationProcessorImpl() {
        }

        /**
         * Set by error code 31.
         */
        private boolean mIsPermissionDeny;
        /**
         * Starts at 0, so the very first good fix always passes the time checks.
         */
        private long lastsavetime=0;
        private ArrayList<LocationInfo> mLocations=new ArrayList<>();
        @Override
        public void onLocationChanged(XLocation location) {
            // The stored timestamp comes from getFixSystemTime, while the save throttle below uses
            // System.currentTimeMillis.
            long time= XApplication.getFixSystemTime();
            // Only error code 0 adds the fix to the buffer.
            if (location.getException().getErrorCode() == 0) {
                mLocations.add(new LocationInfo(location,time));
                /*距上次保存超过三秒，且本次精度不超过50或距上次保存超过十秒*/
                if(System.currentTimeMillis()-lastsavetime>3*1000L
                    &&(location.getAccuracy()<=50||System.currentTimeMillis()-lastsavetime>10*1000L)){
                    // Example: 4 s after a save, accuracy 80 only buffers (80 > 50, 4 s < 10 s);
                    // at 11 s any accuracy triggers a selection.
                    selectBestLocationFix();
                }
            } else if (location.getException().getErrorCode() == 31) {
                mIsPermissionDeny = true;
            }
        }

        private void selectBestLocationFix(){
            // Linear scan keeps the smallest accuracy; with buffered values 0, 30 and 20 it
            // selects 20.
            float selecteAccuracy = Float.MAX_VALUE;
            LocationInfo  selectedLocaiton=null;
            for(LocationInfo temp:mLocations){
                float accuracy=temp.accuracy;
                if(accuracy!=0){   //0不知道是什么精度
                    if(accuracy < selecteAccuracy){
                        selectedLocaiton=temp;
                        selecteAccuracy=accuracy;
                    }
                }
            }
            if(selectedLocaiton!=null){
                saveLocationInfo(selectedLocaiton);
            }
            // The buffer is always emptied, even when nothing was sent; if all accuracies were 0,
            // no fix is saved and lastsavetime stays unchanged.
            mLocations.clear();
        }

        protected void saveLocationInfo(LocationInfo pInfo) {
            // Set before the connection check, so a fix dropped for lack of a connection still
            // restarts the 3 and 10 second windows.
            lastsavetime=System.currentTimeMillis();
            Connection connection = MeetManager.getInstance().getIMService().getConnection();
            if (connection == null) return;
            {
                Message message = new Message();
                message.setTo("data.im.example");
                message.setFrom(MeetManager.getInstance().getIMService().getConnection().getUser());
                message.addExtension(new LocationDataEvent(pInfo));
                // Send failures are logged and swallowed; the fix is not retried and the buffer
                // was already cleared.
                try {
                    connection.sendPacket(message);
                } catch (Exception e) {
                    VedioLiveDebugLog.write("up location:" + e.getMessage());
                }
            }
        }
    }
}
