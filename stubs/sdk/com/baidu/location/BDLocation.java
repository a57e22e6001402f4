// Stand-in for the Baidu location SDK (com.baidu.location): not the real SDK; see com/baidu/location/LocationClient.java.
package com.baidu.location;

/** One location fix: its kind, coordinates and, when asked for, its address. */
public class BDLocation {
    /** A fix from the device's last known location. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix: the device knows no location (or the app may not read it). */
    public static final int TypeServerError = 167;

    int locType;
    double latitude, longitude;
    String province, city, district, street, streetNumber;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
