// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker (the served 3dmap jar renders
// through native code that cannot load here): a marker the map holds in memory.
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

}
