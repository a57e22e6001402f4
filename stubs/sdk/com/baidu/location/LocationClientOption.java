// Stand-in for the Baidu location SDK (com.baidu.location): not the real SDK; see com/baidu/location/LocationClient.java.
package com.baidu.location;

/** How the client locates: the period of its fixes and whether it looks up the address. */
public class LocationClientOption {
    int scanSpan;
    boolean isNeedAddress;

    /** The stand-in reports the device's own coordinates, whatever type is asked. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes after start(); under 1000, none come but those asked by requestLocation(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
