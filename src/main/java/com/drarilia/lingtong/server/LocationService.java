/*
 * Runs the Baidu location client inside an unbound Service. onCreate configures the client for
 * bd09ll coordinates, hourly scans and address lookup, registers the listener, then starts the
 * client and requests a fix. Each fix that is not a server error is copied into the public static
 * fields that other code reads. Latitude and longitude are also saved as strings in the "system"
 * preferences. onDestroy detaches the listener and stops the client.
 */
package com.drarilia.lingtong.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;

public class LocationService extends Service {

    /**
     * This reference is static and replaced on each onCreate, so it points at the most recently
     * created client.
     */
    public static LocationClient mLocationClient = null;
    public MyLocationListener myListener = new MyLocationListener();
    private SharedPreferencesHelper system;
    /**
     * The defaults (empty strings, and 0.0 below) stay in place until the first successful fix
     * arrives.
     */
    public static String province = "";
    public static String city = "";
    public static String district = "";
    public static String street = "";
    public static String streetNumber = "";
    public static double lat = 0.0;
    public static double lng = 0.0;
    /**
     * 3600000 ms is 60 × 60 × 1000, so a scan runs once an hour.
     */
    private final int LOCATION_REQUEST_TIME = 3600000;

    private GeoCoder mSearch = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    // 定位SDK监听函数
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int locType = location.getLocType();
                // On a server error the method returns before any field is written, so the
                // previous fix stays visible.
                if (BDLocation.TypeServerError == locType){
                    return;
                }
                lat = location.getLatitude();
                lng = location.getLongitude();
                // ""+lat stores the decimal text, so 39.915 becomes "39.915". Readers must parse
                // the string back into a number.
                system.putStringValue("lat", ""+lat);
                system.putStringValue("lng", ""+lng);
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                street = location.getStreet();
                streetNumber = location.getStreetNumber();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }
        }

        public void onConnectHotSpotMessage(String message, int state) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(this.getApplicationContext());
        // The helper is created before the listener is registered, because every fix writes
        // through it.
        system = new SharedPreferencesHelper(this, "system");
        LocationClientOption option = new LocationClientOption();
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位结果的时间间隔,单位毫秒
        option.setScanSpan(LOCATION_REQUEST_TIME);
        // 设置是否提供地址信息
        option.setIsNeedAddress(true);
        // 设置定位监听
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener); // 注冊监听函数
        if (mLocationClient != null)
            mLocationClient.start();

        // requestLocation is issued only once the client reports that it has started.
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // The listener is detached before stopping. The static client reference itself is left
            // set after destruction.
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }
}
