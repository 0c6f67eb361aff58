/*
 * Stand-in for BDLocation of the Baidu location SDK (com.baidu.location): one fix, taken from the
 * platform's Location as it is (no change of coordinate system).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return location.getAccuracy();
    }
}
