// Stand-in for the Baidu location SDK's BDLocation: one answer of LocationClient, a fix or a failure.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    // The SDK's result codes used here.
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * Only the four codes above ever occur here; the SDK also reports cached, offline and other
     * error results.
     */
    private final int locType;
    // Without a fix the SDK reports Double.MIN_VALUE (4.9E-324) as latitude and longitude.
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private float direction = -1;
    Address address;

    /** A failure: no position. */
    public BDLocation(int locType) {
        this.locType = locType;
    }

    /** A fix from Android's location service. */
    public BDLocation(Location fix, int locType) {
        this(locType);
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        if (fix.hasBearing()) {
            direction = fix.getBearing();
        }
    }

    /** 61 GPS fix, 161 network fix; 62 no fix to be had, 167 location refused (no permission). */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading of travel, clockwise 0-360; -1 when unknown. */
    public float getDirection() {
        return direction;
    }

    /** Null unless the option asked for an address and the geocoder gave one. */
    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    /** Android's geocoder gives no administrative division code, so there is none here. */
    public String getAdCode() {
        return null;
    }
}
