// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.MyLocationStyle (the served 3dmap jar
// renders through native code that cannot load here). It sets how the own-location dot is drawn;
// nothing is drawn here, so the setters keep nothing.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
