/*
 * Builds and posts one location report from a LocateService.LocationInfo event parameter:
 * position, accuracy, bearing, speed, altitude, radio and power state, device model, auto-start
 * checks, and which packages from a fixed watch list are installed. The watch list is built lazily
 * and shared by the public lookup and the report.
 */
package com.garbenor.locate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.XUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadLocationRunner extends XHttpRunner{

    private static List<String> packages = null;
    /**
     * Built on first call and the same list returned afterwards, so callers must not modify it.
     */
    private static List<String> getSecuritySoftwares(){
        if(packages == null){
            packages = new ArrayList<String>();
            packages.add("com.lbe.security");
            packages.add("com.qihoo360.mobilesafe");
            packages.add("com.cleanmaster.mguard_cn");
            packages.add("com.tencent.qqpimsecure");
            packages.add("com.huawei.systemmanager");
            packages.add("com.ijinshan.mguard");
        }
        return packages;
    }
    /**
     * Returns the installed watched packages in the order the package manager lists them; the list
     * is empty when none match or the manager returns null.
     */
    public static List<PackageInfo> getInstallSecuritySoftwares(){
        PackageManager manager = XApplication.getApplication().getPackageManager();  
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        List<String> targets = getSecuritySoftwares();
        List<PackageInfo> ret = new ArrayList<PackageInfo>();
        if(infos != null){
            for(PackageInfo info : infos){
                if(targets.contains(info.packageName)){
                    ret.add(info);
                }
            }
        }
        return ret;
    }
	
    @Override
    public void onEventRun(Event event) throws Exception {
        event.addTag("thread", Thread.currentThread());
        // Used without a null check, so the event must carry a LocationInfo.
        LocateService.LocationInfo info = event.findParam(LocateService.LocationInfo.class);
        
        RequestParams params	=	new RequestParams();
        params.add("lng", String.valueOf(info.lng));
        params.add("lat", String.valueOf(info.lat));
        params.add("city", info.city);
        params.add("location", info.location);
        params.add("location_type", info.locationType);
        params.add("uptime", info.getId());
        params.add("phone_time", String.valueOf(info.phone_time));
        params.add("acc", String.valueOf(info.accuracy));
        params.add("bear", String.valueOf(info.bear));
        // Both timestamps are sent in whole seconds, loc_time_sdk from loc_time and loc_time from
        // get_time: 1,234,567 ms becomes 1234.
        params.add("loc_time_sdk", String.valueOf(info.loc_time / 1000));
        params.add("loc_time", String.valueOf(info.get_time / 1000));
        params.add("speed", String.valueOf(info.speed));
        params.add("altitude", String.valueOf(info.altitude));
        params.add("wifi_fingerprint", info.wifi_fingerprint);
        params.add("wifi_open", info.wifi_open ? "1" : "0");
        params.add("wifi_connect", info.wifi_connect ? "1" : "0");
        params.add("gps_open", info.gps_open ? "1" : "0");
        params.add("data_open", info.data_open ? "1" : "0");
        params.add("power", String.valueOf(info.power));
        params.add("phonemodel", SystemUtils.getPhoneModel());
        params.add("is_self_start", XUtils.canAutoStartCheckComponent() ? "1" : "0");
        params.add("miui_self_start",XUtils.canAutoStartCheckXiaoMi() ? "1" : "0");
        
        StringBuffer sp = new StringBuffer();
        PackageManager manager = XApplication.getApplication().getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        // Matches the same watch list as getInstallSecuritySoftwares, but on a copy, and collects
        // the names into a comma-separated string.
        List<String> targets = new ArrayList<String>(getSecuritySoftwares());
        if(infos != null){
            for(PackageInfo pi : infos){
                if(targets.contains(pi.packageName)){
                    sp.append(pi.packageName).append(",");
                }
            }
        }
        if(XUtils.isXiaoMi()){
            sp.append("MIUI,");
        }
        // Each name ends with a comma, so the last one is cut: "a,b," becomes "a,b". When nothing
        // matched, the parameter is left out entirely.
        if(sp.length() > 0){
            params.add("install_packet", sp.substring(0,sp.length() - 1));//去掉最后的逗号
        }
        params.add("install_path", XUtils.isAppInstallInSDCard() ? "1" : "0");
        
        doPost(event, LocateUrl.UploadLocation, params);
        // Reached only when doPost returns without throwing.
        event.setSuccess(true);
    }

}
