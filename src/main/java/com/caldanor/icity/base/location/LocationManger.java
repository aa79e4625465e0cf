/*
 * Gets the device's position once and returns it as a JSONObject with fixed keys for city,
 * district, coordinates, city code, area code and address. It has two paths: getLocation2 uses the
 * AMap client and its reverse-geocoded fields, and getLocation uses the system network provider,
 * shifts the WGS84 fix with WGS84toGCJ02 and reverse-geocodes it with Geocoder. Both wrap a
 * callback in Observable.create, map the raw fix to JSON by throwing typed exceptions on failure,
 * and share the same retryWhen logic, which allows three attempts in total. The singleton keeps
 * the AMap client, its options and the provider flag in fields shared across calls, and both paths
 * also store the address string through SpHelper.
 */
package com.caldanor.icity.base.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 定位工具类
 */
public class LocationManger {
    private static final String TAG = "LocationManger";
    private static final LocationManger ourInstance = new LocationManger();
    /**
     * Set to true when getLocation is called and again on every retry, and never cleared here, so
     * the provider check in getLocation always ends up choosing NETWORK_PROVIDER.
     */
    private boolean isFixProvider;
    /**
     * JSON keys filled by both location methods; the system path writes empty strings for
     * KEY_CITY_CODE and KEY_AD_CODE because Geocoder gives no such codes.
     */
    public static final String KEY_CITY_NAME = "CITY_NAME";
    public static final String KEY_DISTRICT = "DISTRICT";
    public static final String KEY_LATITUDE = "LATITUDE";
    public static final String KEY_LONGITUDE = "LONGITUDE";
    public static final String KEY_CITY_CODE = "CITY_CODE";
    private static final String KEY_AD_CODE = "AD_CODE";
    public static final String KEY_ADDRESS = "ADDRESS";
    // 椭球偏心率平方
    public static double ee = 0.006693421622965943;
    // 椭球长半轴
    public static double a = 6378245.0;

    /**
     * Created lazily on the first subscription and destroyed and set to null after each successful
     * mapping, so the next call builds a fresh client; after an error code it is kept and a retry
     * reuses it.
     */
    private AMapLocationClient mapLocationClient;
    /**
     * Built once and kept for the life of the singleton; every new client gets this same
     * single-shot, high-accuracy, address-enabled option.
     */
    private AMapLocationClientOption option;

    public static LocationManger getInstance() {
        return ourInstance;
    }

    private LocationManger() {
    }

    /** 
    * @Description : 使用高德地图定位
    **/  
    public Observable<JSONObject> getLocation2(Context context) {
        // Nothing runs until someone subscribes, and each retry subscribes again, so this block
        // can run up to three times for one call.
        return Observable.create(new ObservableOnSubscribe<AMapLocation>() {
            @Override
            public void subscribe(final ObservableEmitter<AMapLocation> emitter) throws Exception {
                // With setOnceLocation(true) the client delivers a single result per
                // startLocation, which matches the single onNext followed by onComplete below.
                if (option == null){
                    option = new AMapLocationClientOption();
                    option.setNeedAddress(true);
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    option.setOnceLocation(true);
                }
                if (mapLocationClient == null) {
                    // Privacy consent is recorded before the client is constructed; keep these two
                    // calls ahead of the constructor.
                    AMapLocationClient.updatePrivacyAgree(context, true);
                    AMapLocationClient.updatePrivacyShow(context, true, true);
                    mapLocationClient = new AMapLocationClient(context.getApplicationContext());
                    mapLocationClient.setLocationOption(option);
                }
                // A new listener is set on every subscription, so on a retry the reused client
                // reports to the current emitter and not to the one from the failed attempt.
                mapLocationClient.setLocationListener(new AMapLocationListener() {

                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        LogProxy.i(TAG, "onLocationChanged: " + aMapLocation.toString());
                        // The raw address is stored before any error check, so it is written even
                        // when the result carries a non-zero error code.
                        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_ADDRESS, aMapLocation.getAddress());
                        emitter.onNext(aMapLocation);
                        emitter.onComplete();
                    }
                });
                mapLocationClient.startLocation();
            }
        }).map(new Function<AMapLocation, JSONObject>() {
            @Override
            public JSONObject apply(AMapLocation location) throws Exception {
                JSONObject obj = new JSONObject();
                // A non-zero error code becomes LocationCodeException carrying the code and
                // message, which goes into retryWhen and is passed on unchanged after the third
                // failure.
                if (location == null) {
                    throw new LocationFailedException();
                } else if (location.getErrorCode() != 0) {
                    throw new LocationCodeException(location.getErrorCode(), location.getErrorInfo());
                } else {
                    String cityName = location.getCity();
                    String district = location.getDistrict();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String adCode = location.getAdCode();
                    String address = location.getAddress();
                    // Every "市" is removed from the city and district names, e.g. "XX市" becomes
                    // "XX"; both values are assumed to be non-null here.
                    obj.put(KEY_CITY_NAME, cityName.replace("市", ""));
                    obj.put(KEY_DISTRICT, district.replace("市", ""));
                    obj.put(KEY_LATITUDE, latitude);
                    obj.put(KEY_LONGITUDE, longitude);
                    // The city code keeps the first four digits of the area code and appends "00",
                    // e.g. area code "123456" gives "123400"; the area code must have at least
                    // four characters.
                    obj.put(KEY_CITY_CODE, adCode.substring(0,4) + "00");
                    obj.put(KEY_AD_CODE, adCode);
                    obj.put(KEY_ADDRESS, address);
                    // The client is released only on success, after the JSON is built, so the next
                    // call starts again from a null client.
                    mapLocationClient.stopLocation();
                    mapLocationClient.onDestroy();
                    mapLocationClient = null;
                    return obj;
                }
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JSONObject>>() {
            @Override
            public ObservableSource<? extends JSONObject> apply(Throwable throwable) throws Exception {
                // Passes every error on as it is, so retryWhen receives the original exception.
                return Observable.error(throwable);
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> errorObservable) throws Exception {
                return errorObservable
                        .zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Throwable>() {
                            @Override
                            public Throwable apply(Throwable t, Integer integer) throws Exception {
                                if (integer == 3) {
                                    return new LocationRetryFailedException(t);
                                }
                                return t;
                            }
                        })
                        .flatMap(new Function<Throwable, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                                // Unwraps the third failure and emits its original cause as the
                                // final error, so subscribers never see
                                // LocationRetryFailedException itself.
                                if (throwable instanceof LocationRetryFailedException) {
                                    return Observable.error(throwable.getCause());
                                } else {
                                    //因为retryWhen操作符不能重试源发送的onError，其只会调用onCompleted或onNext方法。所以重试之前需调用onNext方法
                                    return Observable.just(1);
                                }
                            }
                    });
            }
        });
    }

    /** 
    * @Description : 系统定位（强制使用网络定位），结果经逆地理编码后返回，失败时最多尝试3次。
    **/  
    public Observable<JSONObject> getLocation(final Context context) {
        isFixProvider = true;
        LogProxy.i(TAG, "getLocation");
        // The chain waits at most 3 seconds for a first fix, so a TimeoutException then also
        // counts as one of the three attempts. After that the mapping and geocoding run on an I/O
        // thread and the result is delivered on the main thread.
        return Observable.create(new ObservableOnSubscribe<Location>() {
            @Override
            public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE); //高精度
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT); //无功耗要求
                // getBestProvider may return null or the passive provider, and either one is
                // replaced by the network provider, as is any result while isFixProvider is set.
                String provider = locationManager.getBestProvider(criteria, true);
                if (TextUtils.isEmpty(provider) || provider ==LocationManager.PASSIVE_PROVIDER || isFixProvider){
                    provider=LocationManager.NETWORK_PROVIDER;
                }
                LogProxy.i(TAG, "request: " + provider);
                // minTime 3 ms and minDistance 0 request the first update as soon as possible; the
                // listener then removes itself after one fix.
                final LocationListener listener = new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        LogProxy.i(TAG, "onLocationChanged：" + location.toString());
                        //只取一次定位结果
                        locationManager.removeUpdates(this);
                        emitter.onNext(location);
                        emitter.onComplete();
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        locationManager.removeUpdates(listener);
                    }
                });
                locationManager.requestLocationUpdates(provider, 3, 0, listener);
            }
        }).timeout(3, TimeUnit.SECONDS).observeOn(Schedulers.io()).map(new Function<Location, JSONObject>() {
            @Override
            public JSONObject apply(Location location) throws Exception {
                JSONObject obj = new JSONObject();
                if (location == null) {
                    throw new LocationFailedException();
                } else {
                    double latitude = location.getLatitude();
                    double lontitude = location.getLongitude();
                    // WGS84toGCJ02 takes longitude first but returns {latitude, longitude}, so
                    // index 0 is read back as latitude; the shifted coordinates are used for
                    // geocoding and are also the values returned.
                    double[] gcj02 = WGS84toGCJ02(lontitude, latitude);
                    latitude = gcj02[0];
                    lontitude = gcj02[1];
                    Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
                    try {
                        // Only the best match is requested; a missing geocoder backend, an I/O
                        // error or an empty list all end in LocationFailedException through the
                        // catch below.
                        List<Address> addressList = geoCoder.getFromLocation(latitude, lontitude, 1);
                        if (addressList == null || addressList.size() <= 0) {
                            throw new LocationFailedException();
                        }
                        Address nAddress = addressList.get(0);
                        LogProxy.i(TAG, "nAddress:" + nAddress.toString());
                        // The first address line is stored in the common store under
                        // SpHelper.KEY_ADDRESS before the JSON is filled.
                        String address = nAddress.getAddressLine(0);
                        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_ADDRESS, address);
                        String cityName = nAddress.getLocality();
                        String district = nAddress.getSubLocality();
                        obj.put(KEY_CITY_NAME, cityName.replace("市", ""));
                        obj.put(KEY_DISTRICT, district == null ? "" : district.replace("市", ""));
                        obj.put(KEY_LATITUDE, latitude);
                        obj.put(KEY_LONGITUDE, lontitude);
                        obj.put(KEY_CITY_CODE, "");
                        obj.put(KEY_AD_CODE, "");
                        obj.put(KEY_ADDRESS, address);
                        return obj;
                    } catch (Exception e) {
                        // Any failure inside the try, including a null locality during
                        // replace, is reported only as LocationFailedException and the
                        // original cause is dropped.
                        throw new LocationFailedException();
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JSONObject>>() {
            @Override
            public ObservableSource<? extends JSONObject> apply(Throwable throwable) throws Exception {
                return Observable.error(throwable);
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> errorObservable) throws Exception {
                return errorObservable
                        // 第3次失败时封装为 LocationRetryFailedException，最多尝试 3 次
                        .zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Throwable>() {
                            @Override
                            public Throwable apply(Throwable t, Integer integer) throws Exception {
                                // Sets the flag again before each retry so the resubscription
                                // keeps using the network provider.
                                isFixProvider = true;
                                if (integer == 3) {
                                    return new LocationRetryFailedException(t);
                                }
                                return t;
                            }
                        })
                        // 设置重试操作
                        .flatMap(new Function<Throwable, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                                if (throwable instanceof LocationRetryFailedException) {
                                    return Observable.error(throwable.getCause());
                                } else {
                                    //因为retryWhen操作符不能重试源发送的onError，其只会调用onCompleted或onNext方法。所以重试之前需调用onNext方法
                                    return Observable.just(1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * WGS84坐标转GCJ02坐标，返回 {纬度, 经度}
     */
    public double[] WGS84toGCJ02(double lng, double lat) {
        // Only points with longitude in (73.66, 135.05) and latitude in (3.86, 53.55) are shifted;
        // the bounds are exclusive.
        if (lng > 73.66D && lng < 135.05D && lat > 3.86D && lat < 53.55D) {
            double[] MGS2GCJdata = new double[2];
            // Both offsets are computed from coordinates relative to the point (105, 35), in
            // meters on the ellipsoid, before being turned into degrees below.
            double dLat = transformlat(lng - 105.0D, lat - 35.0D);
            double dLng = transformlng(lng - 105.0D, lat - 35.0D);
            // The offsets are converted to degrees with the ellipsoid's meridian radius of
            // curvature a(1−ee)/magic^1.5 for latitude and the parallel radius a/√magic·cos(lat)
            // for longitude, where magic is 1 − ee·sin²(lat).
            double radLat = lat / 180.0D * 3.141592653589793D;
            double magic = Math.sin(radLat);
            magic = 1.0D - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = dLat * 180.0D / (a * (1.0D - ee) / (magic * sqrtMagic) * 3.141592653589793D);
            dLng = dLng * 180.0D / (a / sqrtMagic * Math.cos(radLat) * 3.141592653589793D);
            MGS2GCJdata[0] = lat + dLat;
            MGS2GCJdata[1] = lng + dLng;
            return MGS2GCJdata;
        } else {
            // Outside the box the point is returned unchanged, but still in {lat, lng} order, so
            // callers read the result the same way in both cases.
            return new double[]{lat, lng};
        }
    }

    /**
     * A polynomial in the relative coordinates plus sine terms, giving the latitude offset in
     * meters; the longitude twin below uses different coefficients.
     */
    private static double transformlat(double lng, double lat) {
        double ret = -100.0D + 2.0D * lng + 3.0D * lat + 0.2D * lat * lat + 0.1D * lng * lat + 0.2D * Math.sqrt(Math.abs(lng));
        ret += (20.0D * Math.sin(6.0D * lng * 3.141592653589793D) + 20.0D * Math.sin(2.0D * lng * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(lat * 3.141592653589793D) + 40.0D * Math.sin(lat / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (160.0D * Math.sin(lat / 12.0D * 3.141592653589793D) + 320.0D * Math.sin(lat * 3.141592653589793D / 30.0D)) * 2.0D / 3.0D;
        return ret;
    }

    /**
     * The same structure gives the longitude offset; its sine terms depend on longitude only.
     */
    private static double transformlng(double lng, double lat) {
        double ret = 300.0D + lng + 2.0D * lat + 0.1D * lng * lng + 0.1D * lng * lat + 0.1D * Math.sqrt(Math.abs(lng));
        ret += (20.0D * Math.sin(6.0D * lng * 3.141592653589793D) + 20.0D * Math.sin(2.0D * lng * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (20.0D * Math.sin(lng * 3.141592653589793D) + 40.0D * Math.sin(lng / 3.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        ret += (150.0D * Math.sin(lng / 12.0D * 3.141592653589793D) + 300.0D * Math.sin(lng / 30.0D * 3.141592653589793D)) * 2.0D / 3.0D;
        return ret;
    }
}
