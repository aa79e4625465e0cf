/*
 * Smooths a stream of position fixes with a scalar Kalman filter that shares one variance across
 * latitude and longitude. The first fix seeds the state, and each later fix grows the variance by
 * Q² per second elapsed before blending toward the measurement. getProcessedLocation is the entry
 * point that feeds one Location in and returns a new one built from the filtered state. A variance
 * of -1 marks the filter as unseeded.
 */
package com.garbenor.locate;

import android.location.Location;

public class GeoKalmanFilter {  
    private double latitude_;  
    private double longitude_;  
    private float variance_; // P matrix.  Negative means object uninitialised.  NB: units irrelevant, as long as same units used throughout  
    private long time_; // in MS  
    private float Q_metres_per_second;  
    private final float MinAccuracy = 1; 
    public GeoKalmanFilter(float Q_metres_per_second) {  
    	this.Q_metres_per_second = Q_metres_per_second;  
        variance_ = -1; 
    }  
    private void process(double lat_measurement, double lng_measurement, float accuracy, long currentTime) {  
        // The floor keeps accuracy² at 1 or more, so the gain's denominator below is never zero.
        if (accuracy < MinAccuracy) accuracy = MinAccuracy;  
        if( variance_ < 0 ) { // if variance_ < 0, object is unitialised, so initialise with current values  
            time_= currentTime; latitude_ = lat_measurement; longitude_ = lng_measurement; variance_ = accuracy*accuracy;  
        }else { // else apply Kalman filter methodology  
            long TimeInc_milliseconds = currentTime - time_;  
            // Time only moves forward, so a fix that is older or has the same timestamp adds no
            // process noise and leaves time_ unchanged.
            if(TimeInc_milliseconds > 0) {
                // With Q=3 and 2000 ms elapsed, the variance grows by 2000*3*3/1000 = 18.
                variance_ += TimeInc_milliseconds * Q_metres_per_second * Q_metres_per_second / 1000;
                time_ = currentTime ;
            } 
            // For example, variance 16 plus 18 gives 34; a fix with accuracy 4 gives K =
            // 34/(34+16) = 0.68. Latitude and longitude move 68% of the way to the fix, and the
            // variance falls to 0.32*34 ≈ 10.9, an accuracy of about 3.3.
            float K = variance_ / (variance_ + accuracy*accuracy); // 放大系数 概率  
            latitude_  += K * (lat_measurement - latitude_);
            longitude_ += K * (lng_measurement - longitude_);
            variance_ = (1 - K) * variance_;  
        }  
    }  
    /**
     * Overwrites the whole state, and a non-negative accuracy² marks the filter as seeded.
     */
    public void SetState(double lat, double lng, float accuracy, long TimeStamp_milliseconds) {  
        this.latitude_ = lat; this.longitude_ = lng; variance_ = accuracy*accuracy; this.time_ = TimeStamp_milliseconds;    
    }  
    public float getAccuracy () { 
        // Returns NaN before the first fix, since the variance is then -1.
        return (float)Math.sqrt(variance_);  
    }  
    public double getLatitude() { 
        return latitude_;  
    }  
    public double getLongitude() {  
        return longitude_;  
    }  
    public Location getProcessedLocation (Location location) {  
        process(location.getLatitude(),location.getLongitude(),location.getAccuracy(),location.getTime());  
        // Only accuracy, latitude, longitude and the filter's own time_ are copied into the
        // result, under the provider name "hybrid".
        Location processedLocation = new Location("hybrid"); 
        processedLocation.setAccuracy(this.getAccuracy()); 
        processedLocation.setLongitude(this.getLongitude());
        processedLocation.setLatitude(this.getLatitude());
        processedLocation.setTime(this.getTime());
        return processedLocation;  
    }  
    public long getTime () {  
        return time_;  
    }
}
