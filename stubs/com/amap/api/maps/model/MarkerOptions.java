// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.MarkerOptions (the served 3dmap jar
// renders through native code that cannot load here).
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Markers cannot be dragged on a map that draws nothing. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
