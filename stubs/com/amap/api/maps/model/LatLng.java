// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.LatLng (the served 3dmap jar renders
// through native code that cannot load here): a point in degrees.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
