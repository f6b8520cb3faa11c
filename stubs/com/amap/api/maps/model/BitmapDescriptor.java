// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptor (the served 3dmap
// jar renders through native code that cannot load here): a marker image. Nothing is drawn here,
// so it carries nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
