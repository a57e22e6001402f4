// Stand-in for the Baidu location SDK (com.baidu.location): not the real SDK. A fix is the newest last
// known location of Android's LocationManager (so the host's settings decide it), in the device's own
// coordinates, and its address comes from Android's Geocoder; with no location the listener gets a
// TypeServerError fix. Fixes come every scan span after start(), and at once on requestLocation(), until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        if (option.scanSpan >= 1000) {
            main.postDelayed(periodic, option.scanSpan);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(periodic);
    }

    public boolean isStarted() {
        return started;
    }

    /** Locates now, off the main thread; the listeners hear of it on the main thread. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        new Thread(() -> {
            final BDLocation fix = locate();
            main.post(() -> {
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            });
        }).start();
    }

    private BDLocation locate() {
        BDLocation fix = new BDLocation();
        fix.locType = BDLocation.TypeServerError;
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return fix;
        }
        if (best == null) {
            return fix;
        }
        fix.locType = BDLocation.TypeNetWorkLocation;
        fix.latitude = best.getLatitude();
        fix.longitude = best.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.latitude, fix.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    fix.province = a.getAdminArea();
                    fix.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    fix.district = a.getSubLocality();
                    fix.street = a.getThoroughfare();
                    fix.streetNumber = a.getSubThoroughfare();
                }
            } catch (Exception e) {
                // no address: the fix keeps its coordinates only
            }
        }
        return fix;
    }
}
