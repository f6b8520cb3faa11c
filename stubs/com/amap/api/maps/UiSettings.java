// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings (the served 3dmap jar renders
// through native code that cannot load here). It switches the map's own controls; the stand-in
// map draws none, so the setters keep nothing.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
