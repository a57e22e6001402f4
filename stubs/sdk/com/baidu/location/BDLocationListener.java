// Stand-in for the Baidu location SDK (com.baidu.location): not the real SDK; see com/baidu/location/LocationClient.java.
package com.baidu.location;

/** Told of each location fix, on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
